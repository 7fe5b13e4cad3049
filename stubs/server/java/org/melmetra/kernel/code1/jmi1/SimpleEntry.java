// Stand-in for org.melmetra.kernel.code1.jmi1.SimpleEntry of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.code1.jmi1;

public interface SimpleEntry
    extends org.melmetra.kernel.code1.cci2.SimpleEntry,
        org.openmdx.base.jmi1.BasicObject {

    java.lang.String getEntryValue();

}
