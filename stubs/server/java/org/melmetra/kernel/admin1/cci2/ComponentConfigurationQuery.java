// Stand-in for org.melmetra.kernel.admin1.cci2.ComponentConfigurationQuery of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.admin1.cci2;

public interface ComponentConfigurationQuery
    extends org.openmdx.base.cci2.BasicObjectQuery {

    org.w3c.cci2.StringTypePredicate name();

}
