package org.melmetra.lifestock.kernel.product1.cci2;

/**
 * The class AbstractIntegerField of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface AbstractIntegerField
    extends org.melmetra.lifestock.kernel.product1.cci2.AbstractCustomField {

    java.lang.String getEnum();

    java.lang.Integer getIntegerValue();

}
