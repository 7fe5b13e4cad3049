// Stand-in for org.melmetra.kernel.generic.jmi1.InvolvedObject of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.generic.jmi1;

public interface InvolvedObject
    extends org.melmetra.kernel.generic.cci2.InvolvedObject,
        org.openmdx.base.jmi1.BasicObject {

    org.openmdx.base.accessor.jmi.cci.RefObject_1_0 getInvolved();

}
