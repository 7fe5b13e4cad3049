/*
 * Three location kinds: storage shelf, stable and storage group.
 */
package net.welvobex.model.interface1.cci;

public enum LocationType {

    STORAGE_SHELF,
    STABLE,
    STORAGE_GROUP

}
