package org.melmetra.lifestock.kernel.base.jmi1;

/**
 * The class NoArg of the model package org.melmetra.lifestock.kernel.base.
 */
public interface NoArg
    extends org.melmetra.lifestock.kernel.base.cci2.NoArg,
        org.openmdx.base.jmi1.BasicObject {

}
