package org.melmetra.lifestock.kernel.contract1.jmi1;

/**
 * The class AssignedTrigger of the model package org.melmetra.lifestock.kernel.contract1.
 */
public interface AssignedTrigger
    extends org.melmetra.lifestock.kernel.contract1.cci2.AssignedTrigger,
        org.openmdx.base.jmi1.BasicObject {

    org.melmetra.lifestock.kernel.contract1.jmi1.Trigger getTriggerRef();

}
