package org.melmetra.lifestock.kernel.interface1.jmi1;

/**
 * Segment
 * 
 */
public interface Segment
    extends org.melmetra.lifestock.kernel.interface1.cci2.Segment,org.openmdx.base.jmi1.Segment {

    /**
     * Returns the external interfaces matching the query.
     * 
     */
    public <T extends org.melmetra.lifestock.kernel.interface1.jmi1.ExternalInterface> java.util.List<T> getExternalInterface(
        org.melmetra.lifestock.kernel.interface1.cci2.ExternalInterfaceQuery query
    );

    /**
     * Returns the external interface with the given id.
     * 
     */
    public org.melmetra.lifestock.kernel.interface1.jmi1.ExternalInterface getExternalInterface(
        boolean idIsPersistent,
        java.lang.String id
    );

    /**
     * Returns the external interface with the given persistent id.
     * 
     */
    public org.melmetra.lifestock.kernel.interface1.jmi1.ExternalInterface getExternalInterface(
        java.lang.String id
    );

}
