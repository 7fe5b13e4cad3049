package org.melmetra.lifestock.kernel.product1.jmi1;

/**
 * The class AbstractReferenceField of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface AbstractReferenceField
    extends org.melmetra.lifestock.kernel.product1.cci2.AbstractReferenceField,
        org.openmdx.base.jmi1.BasicObject,
        org.melmetra.lifestock.kernel.product1.jmi1.AbstractCustomField {

    org.openmdx.base.jmi1.ContextCapable getReferenceValue();

}
