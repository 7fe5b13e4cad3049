// Stand-in for org.melmetra.kernel.product1.jmi1.ProductClassificationRelationship of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.product1.jmi1;

public interface ProductClassificationRelationship
    extends org.melmetra.kernel.product1.cci2.ProductClassificationRelationship,
        org.openmdx.base.jmi1.BasicObject {

    org.openmdx.base.jmi1.BasicObject getRelationshipTo();

}
