package org.melmetra.lifestock.kernel.product1.cci2;

/**
 * The class AcoProductFilterGlobal of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface AcoProductFilterGlobal
    extends org.openmdx.base.cci2.BasicObject {

}
