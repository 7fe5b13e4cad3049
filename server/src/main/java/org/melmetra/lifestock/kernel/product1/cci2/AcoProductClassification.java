package org.melmetra.lifestock.kernel.product1.cci2;

/**
 * The class AcoProductClassification of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface AcoProductClassification
    extends org.openmdx.base.cci2.BasicObject {

}
