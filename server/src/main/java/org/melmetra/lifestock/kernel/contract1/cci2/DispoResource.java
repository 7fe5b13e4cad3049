package org.melmetra.lifestock.kernel.contract1.cci2;

/**
 * The class DispoResource of the model package org.melmetra.lifestock.kernel.contract1.
 */
public interface DispoResource
    extends org.openmdx.base.cci2.BasicObject {

}
