// Stand-in for org.melmetra.kernel.base.cci2.BooleanPropertyQuery of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.base.cci2;

public interface BooleanPropertyQuery
    extends org.openmdx.base.cci2.BasicObjectQuery,
        org.melmetra.kernel.base.cci2.PropertyQuery {

    org.w3c.cci2.BooleanTypePredicate thereExistsBooleanValue();

}
