package org.melmetra.lifestock.kernel.product1.jmi1;

/**
 * The class AbstractDateTimeField of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface AbstractDateTimeField
    extends org.melmetra.lifestock.kernel.product1.cci2.AbstractDateTimeField,
        org.openmdx.base.jmi1.BasicObject,
        org.melmetra.lifestock.kernel.product1.jmi1.AbstractCustomField {

    java.util.Date getDateTimeValue();

}
