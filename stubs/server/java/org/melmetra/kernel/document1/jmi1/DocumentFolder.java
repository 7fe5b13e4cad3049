// Stand-in for org.melmetra.kernel.document1.jmi1.DocumentFolder of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.document1.jmi1;

public interface DocumentFolder
    extends org.melmetra.kernel.document1.cci2.DocumentFolder,
        org.openmdx.base.jmi1.BasicObject {

    java.lang.String getName();

    org.openmdx.base.accessor.jmi.cci.RefObject_1_0 getParent();

}
