package org.melmetra.lifestock.kernel.product1.jmi1;

/**
 * The class Breed of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface Breed
    extends org.melmetra.lifestock.kernel.product1.cci2.Breed,
        org.openmdx.base.jmi1.BasicObject {

    java.lang.String getName();

}
