// Stand-in for org.melmetra.kernel.document1.cci2.Document of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.document1.cci2;

public interface Document
    extends org.openmdx.base.cci2.BasicObject {

}
