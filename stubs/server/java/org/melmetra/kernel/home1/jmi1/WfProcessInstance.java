// Stand-in for org.melmetra.kernel.home1.jmi1.WfProcessInstance of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.home1.jmi1;

public interface WfProcessInstance
    extends org.melmetra.kernel.home1.cci2.WfProcessInstance,
        org.openmdx.base.jmi1.BasicObject {

}
