// Stand-in for org.melmetra.kernel.document1.jmi1.MediaContent of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.document1.jmi1;

public interface MediaContent
    extends org.melmetra.kernel.document1.cci2.MediaContent,
        org.openmdx.base.jmi1.BasicObject {

    java.lang.String getContentName();

    java.lang.String getVersion();

}
