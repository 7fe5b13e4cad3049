package org.melmetra.lifestock.kernel.contract1.cci2;

/**
 * The structure DispoResourceBookTargetTimeParams of the model package org.melmetra.lifestock.kernel.contract1.
 */
public interface DispoResourceBookTargetTimeParams {

    java.util.Date getMonth();

    /**
     * One constant per member, named after it.
     */
    enum Member {
        month,
        ;
    }

}
