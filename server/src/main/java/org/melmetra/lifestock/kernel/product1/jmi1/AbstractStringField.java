package org.melmetra.lifestock.kernel.product1.jmi1;

/**
 * The class AbstractStringField of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface AbstractStringField
    extends org.melmetra.lifestock.kernel.product1.cci2.AbstractStringField,
        org.openmdx.base.jmi1.BasicObject,
        org.melmetra.lifestock.kernel.product1.jmi1.AbstractCustomField {

    java.lang.String getStringValue();

}
