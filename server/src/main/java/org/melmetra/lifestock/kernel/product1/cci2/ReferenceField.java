package org.melmetra.lifestock.kernel.product1.cci2;

/**
 * The class ReferenceField of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface ReferenceField
    extends org.openmdx.base.cci2.BasicObject {

}
