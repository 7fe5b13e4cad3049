/*
 * Three change operations: create, update and delete.
 */
package net.welvobex.model.interface1.cci;

public enum Operation {

    CREATE,
    UPDATE,
    DELETE

}
