package org.melmetra.lifestock.kernel.product1.cci2;

/**
 * The class Breed of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface Breed
    extends org.openmdx.base.cci2.BasicObject {

}
