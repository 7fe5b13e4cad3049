/*
 * Rounds sales-contract totals either to two decimals or to a 0.05 step. The 0.05 step applies
 * when the contract's last applied creator is an AcoSalesContractCreator that allows a rounding
 * difference on the document. Both paths return the rounded total together with the difference
 * applied, which is null on the two-decimal path.
 */
package net.welvobex.model.contract1.cci;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ContractAmountRounding {
    
    /**
     * Rounds the contract's own total including tax.
     */
    public static RoundedAmount roundedTotal(org.melmetra.kernel.contract1.jmi1.SalesContract contract) {
        return roundedTotal(contract, contract.getTotalAmountIncludingTax());
    }
    
    public static RoundedAmount roundedTotal(org.melmetra.kernel.contract1.jmi1.SalesContract contract, BigDecimal totalAmount) {
        if (contract.getLastAppliedCreator() != null
                && contract.getLastAppliedCreator() instanceof org.melmetra.lifestock.kernel.contract1.jmi1.AcoSalesContractCreator) {
        
            org.melmetra.lifestock.kernel.contract1.jmi1.AcoSalesContractCreator creator = (org.melmetra.lifestock.kernel.contract1.jmi1.AcoSalesContractCreator) contract.getLastAppliedCreator();
            if (creator.isAllowRoundingDifferenceOnDocument()) {
                return roundTo05(totalAmount);
            }
        }

        return new RoundedAmount(totalAmount.setScale(2, RoundingMode.HALF_UP), null);
    }

    public static final RoundedAmount roundTo05(BigDecimal original) {
        final BigDecimal one05 = new BigDecimal("0.05");
        final BigDecimal two02 = new BigDecimal("0.02");
        final BigDecimal minus_two02 = new BigDecimal("-0.02");
        final BigDecimal minusOne = new BigDecimal("-1");

        // only two places for monitary floating rounding, also accepts if the percentage calculation produced trash
        original = original.setScale(2, RoundingMode.HALF_UP);
        // After scaling to cents the remainder's size is at most 0.04, so a value always lies
        // strictly nearer one step and no tie can occur.
        BigDecimal quotientRemainder = original.remainder(one05);

        BigDecimal roundingAmount;
        // Example: 12.37 leaves remainder 0.02, within two cents, so the difference is -0.02 and
        // the result 12.35. 12.38 leaves 0.03, so the difference is (0.03 - 0.05) * -1 = 0.02 and
        // the result 12.40. BigDecimal.remainder keeps the dividend's sign, so -12.38 leaves -0.03
        // and becomes -12.40.
        if (quotientRemainder.compareTo(two02) <= 0 && quotientRemainder.compareTo(minus_two02) >= 0) {
            roundingAmount = quotientRemainder.multiply(minusOne);
        } else {
            // more than 2 cents off: round to the next 0.05 step away from zero
            if (original.compareTo(BigDecimal.ZERO) > 0) {
                roundingAmount = quotientRemainder.subtract(one05).multiply(minusOne);
            } else {
                roundingAmount = quotientRemainder.add(one05).multiply(minusOne);
            }
        }

        BigDecimal totalRoundedAmount = original.add(roundingAmount).setScale(2, RoundingMode.HALF_UP);
        return new RoundedAmount(totalRoundedAmount, roundingAmount);
    }
    
    public static class RoundedAmount {
        
        public final BigDecimal roundedAmount;
        /**
         * Amount added to the two-decimal original to reach roundedAmount; null when no 0.05
         * rounding was done.
         */
        public final BigDecimal difference;
        
        private RoundedAmount(BigDecimal roundedAmount, BigDecimal difference) {
            this.roundedAmount = roundedAmount;
            this.difference = difference;
        }
    }
}
