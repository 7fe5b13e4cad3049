/*
 * Three order group kinds: basic, transportation route or scheduled transportation.
 */
package net.welvobex.model.interface1.cci;

public enum OrderGroupType {

    BASIC,
    TRANSPORTATION_ROUTE,
    SCHEDULED_TRANSPORTATION

}
