package org.melmetra.lifestock.kernel.product1.cci2;

/**
 * The class Lot of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface Lot
    extends org.openmdx.base.cci2.BasicObject {

}
