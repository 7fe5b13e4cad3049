package net.welvobex.model.contract1.cci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.openmdx.base.naming.Path;

public class CalculationRulesTest {

    @Test
    public void rulesAreFoundByTheirPathInEitherXriForm() {
        assertEquals(CalculationRules.TAX_INCLUDED_ROUNDED, CalculationRules.fromId(
            new Path("xri:@openmdx:org.melmetra.kernel.contract1/provider/TORSATEC/segment/Lifestock/calculationRule/TaxIncludedRounded")));
        for (CalculationRules rule : CalculationRules.values()) {
            assertEquals(rule, CalculationRules.fromId(rule.path()));
        }
        assertThrows(IllegalArgumentException.class, () -> CalculationRules.fromId(CalculationRules.TAX_INCLUDED.path().getParent()));
    }
}
