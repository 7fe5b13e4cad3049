// Stand-in for org.melmetra.kernel.activity1.jmi1.ActivityDoFollowUpParams of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.activity1.jmi1;

public interface ActivityDoFollowUpParams
    extends org.melmetra.kernel.activity1.cci2.ActivityDoFollowUpParams,
        org.openmdx.base.accessor.jmi.cci.RefStruct_1_0 {

    org.melmetra.kernel.account1.cci2.Contact getAssignTo();

    java.lang.String getFollowUpText();

    java.lang.String getFollowUpTitle();

    org.melmetra.kernel.home1.cci2.WfProcessInstance getParentProcessInstance();

    org.melmetra.kernel.activity1.cci2.ActivityProcessTransition getTransition();

    /**
     * One constant per member, named after it.
     */
    enum Member {
        assignTo,
        followUpText,
        followUpTitle,
        parentProcessInstance,
        transition,
        ;
    }

}
