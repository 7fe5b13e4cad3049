// Stand-in for org.melmetra.kernel.address1.jmi1.PostalAddressable of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.address1.jmi1;

public interface PostalAddressable
    extends org.melmetra.kernel.address1.cci2.PostalAddressable,
        org.openmdx.base.jmi1.BasicObject {

    java.util.List<java.lang.String> getPostalAddressLine();

    java.lang.String getPostalCity();

    java.lang.String getPostalCode();

    short getPostalCountry();

    java.util.List<java.lang.String> getPostalStreet();

}
