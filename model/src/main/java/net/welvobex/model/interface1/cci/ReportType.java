/*
 * Eight report kinds, covering standard, transport load and unload, scheduled, route and animal
 * weighing.
 */
package net.welvobex.model.interface1.cci;

public enum ReportType {

    STANDARD,
    TRANSPORTATION_LOAD,
    TRANSPORTATION_UNLOAD,
    SCHEDULED,
    ROUTE_POSITION,
    ANIMAL_WEIGHTING,
    SCHEDULED_TRANSPORTATION_LOAD,
    SCHEDULED_TRANSPORTATION_UNLOAD

}
