// Stand-in for org.melmetra.kernel.base.jmi1.AuditEntry of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.base.jmi1;

public interface AuditEntry
    extends org.melmetra.kernel.base.cci2.AuditEntry,
        org.openmdx.base.jmi1.BasicObject {

}
