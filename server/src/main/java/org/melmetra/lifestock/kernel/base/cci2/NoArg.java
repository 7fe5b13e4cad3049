package org.melmetra.lifestock.kernel.base.cci2;

/**
 * The class NoArg of the model package org.melmetra.lifestock.kernel.base.
 */
public interface NoArg
    extends org.openmdx.base.cci2.BasicObject {

    /**
     * One constant per member, named after it.
     */
    enum Member {
        nothing,
        ;
    }

}
