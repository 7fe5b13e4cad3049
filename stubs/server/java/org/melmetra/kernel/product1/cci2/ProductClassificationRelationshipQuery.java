// Stand-in for org.melmetra.kernel.product1.cci2.ProductClassificationRelationshipQuery of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.product1.cci2;

public interface ProductClassificationRelationshipQuery
    extends org.openmdx.base.cci2.BasicObjectQuery {

    org.w3c.cci2.ComparableTypePredicate<java.lang.Short> relationshipType();

}
