package org.melmetra.lifestock.kernel.contract1.cci2;

/**
 * The structure DispoResourceGetWorkingDayParams of the model package org.melmetra.lifestock.kernel.contract1.
 */
public interface DispoResourceGetWorkingDayParams {

    java.util.Date getWhen();

    /**
     * One constant per member, named after it.
     */
    enum Member {
        when,
        ;
    }

}
