package org.melmetra.lifestock.kernel.contract1.cci2;

/**
 * The structure DispoResourceGetWorkingDayParams of the model package org.melmetra.lifestock.kernel.contract1.
 */
public interface DispoResourceGetWorkingDayParams {

    /**
     * One constant per member, named after it.
     */
    enum Member {
        when,
        ;
    }

}
