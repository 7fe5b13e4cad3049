package org.melmetra.lifestock.kernel.contract1.jmi1;

/**
 * The structure DispoResourceApplyDailyWorktimeRuleParams of the model package org.melmetra.lifestock.kernel.contract1.
 */
public interface DispoResourceApplyDailyWorktimeRuleParams
    extends org.melmetra.lifestock.kernel.contract1.cci2.DispoResourceApplyDailyWorktimeRuleParams,
        org.openmdx.base.accessor.jmi.cci.RefStruct_1_0 {

}
