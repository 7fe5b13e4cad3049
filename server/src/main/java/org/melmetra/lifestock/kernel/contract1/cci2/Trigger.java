package org.melmetra.lifestock.kernel.contract1.cci2;

/**
 * The class Trigger of the model package org.melmetra.lifestock.kernel.contract1.
 */
public interface Trigger
    extends org.openmdx.base.cci2.BasicObject {

}
