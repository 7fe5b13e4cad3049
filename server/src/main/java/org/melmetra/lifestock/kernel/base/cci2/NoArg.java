package org.melmetra.lifestock.kernel.base.cci2;

/**
 * The class NoArg of the model package org.melmetra.lifestock.kernel.base.
 */
public interface NoArg {

    java.lang.String getNothing();

    /**
     * One constant per member, named after it.
     */
    enum Member {
        nothing,
        ;
    }

}
