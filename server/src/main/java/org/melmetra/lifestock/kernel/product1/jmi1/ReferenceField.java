package org.melmetra.lifestock.kernel.product1.jmi1;

/**
 * The class ReferenceField of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface ReferenceField
    extends org.melmetra.lifestock.kernel.product1.cci2.ReferenceField,
        org.openmdx.base.jmi1.BasicObject,
        org.melmetra.lifestock.kernel.product1.jmi1.CustomField,
        org.melmetra.lifestock.kernel.product1.jmi1.AbstractReferenceField {

    org.openmdx.base.jmi1.ContextCapable getReferenceValue();

}
