package org.melmetra.lifestock.kernel.interface1.jmi1;

/**
 * Returns a page of updated data.
 * 
 */
public interface GetUpdatesResult
    extends org.openmdx.base.accessor.jmi.cci.RefStruct_1_0,
        org.melmetra.lifestock.kernel.interface1.cci2.GetUpdatesResult {

    /**
     * Locations.
     * 
     */
    public java.util.List<LocationT> getLocations(
    );

    /**
     * Next sequence number.
     * 
     */
    public Integer getNextSequenceNumber(
    );

    /**
     * Product filters.
     * 
     */
    public java.util.List<ProductFilterT> getProductFilters(
    );

    /**
     * Status.
     * 
     */
    public int getStatus(
    );

    /**
     * New generation.
     * 
     */
    public boolean isNewGeneration(
    );

}
