// Stand-in for org.melmetra.kernel.document1.jmi1.DocumentRevision of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.document1.jmi1;

public interface DocumentRevision
    extends org.melmetra.kernel.document1.cci2.DocumentRevision,
        org.openmdx.base.jmi1.BasicObject {

    java.lang.String getName();

}
