package org.melmetra.lifestock.kernel.product1.cci2;

/**
 * The class AbstractIntegerField of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface AbstractIntegerField
    extends org.openmdx.base.cci2.BasicObject {

    java.lang.String getEnum();

    java.lang.Integer getIntegerValue();

}
