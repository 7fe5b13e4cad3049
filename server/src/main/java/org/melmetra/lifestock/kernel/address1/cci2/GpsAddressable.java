package org.melmetra.lifestock.kernel.address1.cci2;

/**
 * The class GpsAddressable of the model package org.melmetra.lifestock.kernel.address1.
 */
public interface GpsAddressable
    extends org.openmdx.base.cci2.BasicObject {

}
