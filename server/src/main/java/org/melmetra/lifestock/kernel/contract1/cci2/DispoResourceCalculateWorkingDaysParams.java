package org.melmetra.lifestock.kernel.contract1.cci2;

/**
 * The structure DispoResourceCalculateWorkingDaysParams of the model package org.melmetra.lifestock.kernel.contract1.
 */
public interface DispoResourceCalculateWorkingDaysParams {

    /**
     * One constant per member, named after it.
     */
    enum Member {
        dateFrom,
        dateUntil,
        ;
    }

}
