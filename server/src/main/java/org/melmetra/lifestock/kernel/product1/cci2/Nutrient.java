package org.melmetra.lifestock.kernel.product1.cci2;

/**
 * The class Nutrient of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface Nutrient
    extends org.openmdx.base.cci2.BasicObject {

}
