package org.melmetra.lifestock.kernel.product1.cci2;

/**
 * The class AbstractDecimalField of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface AbstractDecimalField
    extends org.openmdx.base.cci2.BasicObject {

    java.math.BigDecimal getDecimalValue();

    java.lang.String getEnum();

}
