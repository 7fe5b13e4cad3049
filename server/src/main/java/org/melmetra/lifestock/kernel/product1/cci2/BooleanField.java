package org.melmetra.lifestock.kernel.product1.cci2;

/**
 * The class BooleanField of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface BooleanField
    extends org.openmdx.base.cci2.BasicObject {

}
