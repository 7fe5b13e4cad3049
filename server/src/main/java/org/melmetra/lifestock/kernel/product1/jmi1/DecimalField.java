package org.melmetra.lifestock.kernel.product1.jmi1;

/**
 * The class DecimalField of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface DecimalField
    extends org.melmetra.lifestock.kernel.product1.cci2.DecimalField,
        org.openmdx.base.jmi1.BasicObject,
        org.melmetra.lifestock.kernel.product1.jmi1.CustomField {

    java.math.BigDecimal getDecimalValue();

}
