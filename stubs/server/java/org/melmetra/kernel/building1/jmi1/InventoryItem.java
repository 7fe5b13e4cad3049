// Stand-in for org.melmetra.kernel.building1.jmi1.InventoryItem of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.building1.jmi1;

public interface InventoryItem
    extends org.melmetra.kernel.building1.cci2.InventoryItem,
        org.openmdx.base.jmi1.BasicObject {

    java.lang.String getName();

}
