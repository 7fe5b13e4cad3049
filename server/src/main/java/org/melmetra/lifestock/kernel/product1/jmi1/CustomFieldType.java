package org.melmetra.lifestock.kernel.product1.jmi1;

/**
 * The class CustomFieldType of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface CustomFieldType
    extends org.melmetra.lifestock.kernel.product1.cci2.CustomFieldType,
        org.openmdx.base.jmi1.BasicObject {

    String getGroupOrdering();

    java.lang.String getName();

    Short getSortOrder();

}
