package org.melmetra.lifestock.kernel.product1.cci2;

/**
 * The class AbstractDateTimeField of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface AbstractDateTimeField
    extends org.melmetra.lifestock.kernel.product1.cci2.AbstractCustomField {

}
