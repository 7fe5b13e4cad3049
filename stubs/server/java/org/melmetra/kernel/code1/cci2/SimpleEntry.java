// Stand-in for org.melmetra.kernel.code1.cci2.SimpleEntry of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.code1.cci2;

public interface SimpleEntry
    extends org.openmdx.base.cci2.BasicObject {

}
