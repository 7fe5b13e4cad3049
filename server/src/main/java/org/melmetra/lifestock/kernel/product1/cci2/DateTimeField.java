package org.melmetra.lifestock.kernel.product1.cci2;

/**
 * The class DateTimeField of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface DateTimeField
    extends org.melmetra.lifestock.kernel.product1.cci2.CustomField,
        org.melmetra.lifestock.kernel.product1.cci2.AbstractDateTimeField {

}
