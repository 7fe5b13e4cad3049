package org.melmetra.lifestock.kernel.product1.cci2;

/**
 * The class AbstractCustomField of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface AbstractCustomField
    extends org.openmdx.base.cci2.BasicObject {

}
