// Stand-in for org.melmetra.kernel.generic.cci2.PropertySetQuery of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.generic.cci2;

public interface PropertySetQuery
    extends org.openmdx.base.cci2.BasicObjectQuery {

    org.w3c.cci2.StringTypePredicate name();

}
