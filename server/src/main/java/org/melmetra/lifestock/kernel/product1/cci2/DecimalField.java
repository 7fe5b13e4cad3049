package org.melmetra.lifestock.kernel.product1.cci2;

/**
 * The class DecimalField of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface DecimalField
    extends org.openmdx.base.cci2.BasicObject {

}
