// Stand-in for org.melmetra.kernel.account1.cci2.Member of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.account1.cci2;

public interface Member
    extends org.openmdx.base.cci2.BasicObject {

}
