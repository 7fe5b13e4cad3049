// Stand-in for org.melmetra.kernel.code1.jmi1.CodeValueEntry of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.code1.jmi1;

public interface CodeValueEntry
    extends org.melmetra.kernel.code1.cci2.CodeValueEntry,
        org.openmdx.base.jmi1.BasicObject {

}
