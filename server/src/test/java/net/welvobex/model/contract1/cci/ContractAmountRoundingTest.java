package net.welvobex.model.contract1.cci;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;

import org.junit.Test;

public class ContractAmountRoundingTest {

    private static void assertRounded(String original, String rounded, String difference) {
        ContractAmountRounding.RoundedAmount result = ContractAmountRounding.roundTo05(new BigDecimal(original));
        assertEquals(new BigDecimal(rounded), result.roundedAmount);
        assertEquals(new BigDecimal(difference), result.difference);
    }

    @Test
    public void roundsToFiveCentStepsTowardTheNearerStep() {
        assertRounded("12.37", "12.35", "-0.02");
        assertRounded("12.38", "12.40", "0.02");
        assertRounded("-12.38", "-12.40", "-0.02");
        // an exact 0.02 goes toward zero; trailing digits are first rounded to cents
        assertRounded("12.32", "12.30", "-0.02");
        assertRounded("12.374", "12.35", "-0.02");
        assertRounded("12.35", "12.35", "0.00");
    }
}
