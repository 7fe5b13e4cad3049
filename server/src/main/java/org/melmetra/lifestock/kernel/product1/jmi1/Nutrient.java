package org.melmetra.lifestock.kernel.product1.jmi1;

/**
 * The class Nutrient of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface Nutrient
    extends org.melmetra.lifestock.kernel.product1.cci2.Nutrient,
        org.openmdx.base.jmi1.BasicObject {

    java.lang.String getName();

}
