// Stand-in for org.melmetra.kernel.account1.jmi1.LegalEntity of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.account1.jmi1;

public interface LegalEntity
    extends org.melmetra.kernel.account1.cci2.LegalEntity,
        org.openmdx.base.jmi1.BasicObject {

}
