// Stand-in for org.melmetra.kernel.activity1.jmi1.NewActivityParams of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.activity1.jmi1;

public interface NewActivityParams
    extends org.melmetra.kernel.activity1.cci2.NewActivityParams,
        org.openmdx.base.accessor.jmi.cci.RefStruct_1_0 {

    org.openmdx.base.cci2.ContextCapable getCreationContext();

    java.lang.String getDescription();

    java.lang.String getDetailedDescription();

    java.util.Date getDueBy();

    java.lang.Short getIcalType();

    java.lang.String getName();

    java.lang.Short getPriority();

    org.melmetra.kernel.account1.cci2.Contact getReportingContact();

    java.util.Date getScheduledEnd();

    java.util.Date getScheduledStart();

    /**
     * One constant per member, named after it.
     */
    enum Member {
        creationContext,
        description,
        detailedDescription,
        dueBy,
        icalType,
        name,
        priority,
        reportingContact,
        scheduledEnd,
        scheduledStart,
        ;
    }

}
