// Stand-in for org.melmetra.kernel.activity1.jmi1.AbstractFilterActivity of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.activity1.jmi1;

public interface AbstractFilterActivity
    extends org.melmetra.kernel.activity1.cci2.AbstractFilterActivity,
        org.openmdx.base.jmi1.BasicObject {

}
