/*
 * Three pricing rules: none, or prices excluding or including VAT.
 */
package net.welvobex.model.interface1.cci;

public enum CalcRule {

    NO_RULE,
    PRICES_EXCL_VAT,
    PRICES_INCL_VAT

}
