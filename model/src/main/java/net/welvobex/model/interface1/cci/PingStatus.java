/*
 * Five ping outcomes; shares Status's names plus NOP1, but in different ordinal order.
 */
package net.welvobex.model.interface1.cci;

public enum PingStatus {

    OK,
    NOP,
    REJECTED,
    EXCEPTION,
    NOP1

}
