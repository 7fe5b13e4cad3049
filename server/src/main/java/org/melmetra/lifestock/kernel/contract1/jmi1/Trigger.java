package org.melmetra.lifestock.kernel.contract1.jmi1;

/**
 * The class Trigger of the model package org.melmetra.lifestock.kernel.contract1.
 */
public interface Trigger
    extends org.melmetra.lifestock.kernel.contract1.cci2.Trigger,
        org.openmdx.base.jmi1.BasicObject {

    java.lang.String getName();

}
