package org.melmetra.lifestock.kernel.product1.cci2;

/**
 * The class IntegerField of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface IntegerField
    extends org.openmdx.base.cci2.BasicObject {

}
