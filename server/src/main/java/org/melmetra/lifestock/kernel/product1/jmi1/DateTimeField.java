package org.melmetra.lifestock.kernel.product1.jmi1;

/**
 * The class DateTimeField of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface DateTimeField
    extends org.melmetra.lifestock.kernel.product1.cci2.DateTimeField,
        org.openmdx.base.jmi1.BasicObject,
        org.melmetra.lifestock.kernel.product1.jmi1.CustomField,
        org.melmetra.lifestock.kernel.product1.jmi1.AbstractDateTimeField {

    java.util.Date getDateTimeValue();

}
