// Stand-in for org.melmetra.kernel.generic.jmi1.DocumentAttachment of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.generic.jmi1;

public interface DocumentAttachment
    extends org.melmetra.kernel.generic.cci2.DocumentAttachment,
        org.openmdx.base.jmi1.BasicObject {

    org.melmetra.kernel.document1.jmi1.Document getDocument();

    java.lang.String getName();

}
