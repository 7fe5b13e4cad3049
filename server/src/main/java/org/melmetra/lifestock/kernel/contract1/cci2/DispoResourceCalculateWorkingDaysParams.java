package org.melmetra.lifestock.kernel.contract1.cci2;

/**
 * The structure DispoResourceCalculateWorkingDaysParams of the model package org.melmetra.lifestock.kernel.contract1.
 */
public interface DispoResourceCalculateWorkingDaysParams {

    java.util.Date getDateFrom();

    java.util.Date getDateUntil();

    /**
     * One constant per member, named after it.
     */
    enum Member {
        dateFrom,
        dateUntil,
        ;
    }

}
