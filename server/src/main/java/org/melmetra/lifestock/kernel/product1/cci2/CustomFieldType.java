package org.melmetra.lifestock.kernel.product1.cci2;

/**
 * The class CustomFieldType of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface CustomFieldType
    extends org.openmdx.base.cci2.BasicObject {

}
