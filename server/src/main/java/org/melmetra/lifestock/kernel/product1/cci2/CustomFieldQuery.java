package org.melmetra.lifestock.kernel.product1.cci2;

/**
 * The query CustomFieldQuery of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface CustomFieldQuery
    extends org.openmdx.base.cci2.BasicObjectQuery {

    org.w3c.cci2.ComparableTypePredicate<java.lang.Short> editor();

    org.w3c.cci2.StringTypePredicate name();

}
