package org.melmetra.lifestock.kernel.product1.cci2;

/**
 * The class DateTimeField of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface DateTimeField
    extends org.openmdx.base.cci2.BasicObject {

}
