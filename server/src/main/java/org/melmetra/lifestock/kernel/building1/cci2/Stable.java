package org.melmetra.lifestock.kernel.building1.cci2;

/**
 * The class Stable of the model package org.melmetra.lifestock.kernel.building1.
 */
public interface Stable
    extends org.openmdx.base.cci2.BasicObject {

}
