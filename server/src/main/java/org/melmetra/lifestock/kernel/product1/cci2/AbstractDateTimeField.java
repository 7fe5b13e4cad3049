package org.melmetra.lifestock.kernel.product1.cci2;

/**
 * The class AbstractDateTimeField of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface AbstractDateTimeField
    extends org.openmdx.base.cci2.BasicObject {

}
