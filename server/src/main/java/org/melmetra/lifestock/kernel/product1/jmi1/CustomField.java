package org.melmetra.lifestock.kernel.product1.jmi1;

/**
 * The class CustomField of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface CustomField
    extends org.melmetra.lifestock.kernel.product1.cci2.CustomField,
        org.openmdx.base.jmi1.BasicObject,
        org.melmetra.lifestock.kernel.product1.jmi1.AbstractCustomField {

    String getGroupOrdering();

    java.lang.String getName();

    java.lang.Short getNeed();

    java.lang.Short getNeedLoad();

    java.lang.Short getNeedUnload();

    Short getSortOrder();

}
