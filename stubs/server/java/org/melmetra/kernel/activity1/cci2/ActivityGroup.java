// Stand-in for org.melmetra.kernel.activity1.cci2.ActivityGroup of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.activity1.cci2;

public interface ActivityGroup
    extends org.openmdx.base.cci2.BasicObject {

}
