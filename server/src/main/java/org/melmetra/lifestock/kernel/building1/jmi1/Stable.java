package org.melmetra.lifestock.kernel.building1.jmi1;

/**
 * The class Stable of the model package org.melmetra.lifestock.kernel.building1.
 */
public interface Stable
    extends org.melmetra.lifestock.kernel.building1.cci2.Stable,
        org.openmdx.base.jmi1.BasicObject {

}
