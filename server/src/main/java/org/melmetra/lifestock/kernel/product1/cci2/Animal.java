package org.melmetra.lifestock.kernel.product1.cci2;

/**
 * The class Animal of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface Animal
    extends org.openmdx.base.cci2.BasicObject {

}
