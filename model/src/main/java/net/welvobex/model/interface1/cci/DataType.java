/*
 * Six value data types, with NONE for a value without type.
 */
package net.welvobex.model.interface1.cci;

public enum DataType {

    STRING,
    INTEGER,
    BOOLEAN,
    DATETIME,
    DECIMAL,
    NONE

}
