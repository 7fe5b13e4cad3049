package org.melmetra.lifestock.kernel.product1.jmi1;

/**
 * The class Animal of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface Animal
    extends org.melmetra.lifestock.kernel.product1.cci2.Animal,
        org.openmdx.base.jmi1.BasicObject {

    org.melmetra.lifestock.kernel.product1.jmi1.Breed getBreed();

    java.lang.String getProductNumber();

}
