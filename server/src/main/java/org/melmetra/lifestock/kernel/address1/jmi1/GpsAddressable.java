package org.melmetra.lifestock.kernel.address1.jmi1;

/**
 * The class GpsAddressable of the model package org.melmetra.lifestock.kernel.address1.
 */
public interface GpsAddressable
    extends org.melmetra.lifestock.kernel.address1.cci2.GpsAddressable,
        org.openmdx.base.jmi1.BasicObject {

    java.util.List<String> getCoordinate();

}
