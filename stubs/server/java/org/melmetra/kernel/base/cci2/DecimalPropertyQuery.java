// Stand-in for org.melmetra.kernel.base.cci2.DecimalPropertyQuery of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.base.cci2;

public interface DecimalPropertyQuery
    extends org.openmdx.base.cci2.BasicObjectQuery,
        org.melmetra.kernel.base.cci2.PropertyQuery {

}
