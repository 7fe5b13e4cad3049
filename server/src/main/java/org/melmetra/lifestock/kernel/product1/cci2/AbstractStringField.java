package org.melmetra.lifestock.kernel.product1.cci2;

/**
 * The class AbstractStringField of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface AbstractStringField
    extends org.openmdx.base.cci2.BasicObject {

}
