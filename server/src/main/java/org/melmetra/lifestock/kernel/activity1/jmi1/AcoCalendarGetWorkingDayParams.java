package org.melmetra.lifestock.kernel.activity1.jmi1;

/**
 * The structure AcoCalendarGetWorkingDayParams of the model package org.melmetra.lifestock.kernel.activity1.
 */
public interface AcoCalendarGetWorkingDayParams
    extends org.melmetra.lifestock.kernel.activity1.cci2.AcoCalendarGetWorkingDayParams,
        org.openmdx.base.accessor.jmi.cci.RefStruct_1_0 {

    java.util.Date getWhen();

    /**
     * One constant per member, named after it.
     */
    enum Member {
        when,
        ;
    }

}
