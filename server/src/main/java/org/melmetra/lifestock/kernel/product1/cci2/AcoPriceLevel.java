package org.melmetra.lifestock.kernel.product1.cci2;

/**
 * The class AcoPriceLevel of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface AcoPriceLevel
    extends org.openmdx.base.cci2.BasicObject {

}
