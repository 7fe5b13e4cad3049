// Stand-in for org.melmetra.kernel.base.cci2.PropertyQuery of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.base.cci2;

public interface PropertyQuery
    extends org.openmdx.base.cci2.BasicObjectQuery {

    org.w3c.cci2.StringTypePredicate name();

}
