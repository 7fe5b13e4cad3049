package org.melmetra.lifestock.kernel.product1.jmi1;

/**
 * The class Lot of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface Lot
    extends org.melmetra.lifestock.kernel.product1.cci2.Lot,
        org.openmdx.base.jmi1.BasicObject {

    java.lang.String getName();

}
