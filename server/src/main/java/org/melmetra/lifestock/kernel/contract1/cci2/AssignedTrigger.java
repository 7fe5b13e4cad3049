package org.melmetra.lifestock.kernel.contract1.cci2;

/**
 * The class AssignedTrigger of the model package org.melmetra.lifestock.kernel.contract1.
 */
public interface AssignedTrigger
    extends org.openmdx.base.cci2.BasicObject {

}
