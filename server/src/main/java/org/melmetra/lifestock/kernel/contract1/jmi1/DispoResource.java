package org.melmetra.lifestock.kernel.contract1.jmi1;

/**
 * The class DispoResource of the model package org.melmetra.lifestock.kernel.contract1.
 */
public interface DispoResource
    extends org.melmetra.lifestock.kernel.contract1.cci2.DispoResource,
        org.openmdx.base.jmi1.BasicObject {

}
