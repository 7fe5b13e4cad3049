// Stand-in for org.melmetra.kernel.home1.cci2.WfProcessInstance of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.home1.cci2;

public interface WfProcessInstance
    extends org.openmdx.base.cci2.BasicObject {

}
