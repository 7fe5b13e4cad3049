package org.melmetra.lifestock.kernel.product1.cci2;

/**
 * The class AbstractDecimalField of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface AbstractDecimalField
    extends org.melmetra.lifestock.kernel.product1.cci2.AbstractCustomField {

    java.math.BigDecimal getDecimalValue();

    java.lang.String getEnum();

}
