// Stand-in for org.melmetra.kernel.document1.jmi1.Document of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.document1.jmi1;

public interface Document
    extends org.melmetra.kernel.document1.cci2.Document,
        org.openmdx.base.jmi1.BasicObject {

    java.lang.String getDocumentNumber();

    java.lang.String getName();

    java.lang.String getQualifiedName();

}
