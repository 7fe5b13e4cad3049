package org.melmetra.lifestock.kernel.product1.jmi1;

/**
 * The class AcoProductFilterGlobal of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface AcoProductFilterGlobal
    extends org.melmetra.lifestock.kernel.product1.cci2.AcoProductFilterGlobal,
        org.openmdx.base.jmi1.BasicObject {

    java.lang.String getName();

}
