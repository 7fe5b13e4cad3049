/*
 * Four result codes; same names as PingStatus minus NOP1, ordered differently.
 */
package net.welvobex.model.interface1.cci;

public enum Status {

    OK,
    NOP,
    EXCEPTION,
    REJECTED

}
