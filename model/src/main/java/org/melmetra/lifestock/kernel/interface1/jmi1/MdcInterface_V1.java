package org.melmetra.lifestock.kernel.interface1.jmi1;

/**
 * External interface
 * 
 */
public interface MdcInterface_V1
    extends org.melmetra.lifestock.kernel.interface1.cci2.MdcInterface_V1,org.melmetra.lifestock.kernel.interface1.jmi1.ExternalInterface {

    /**
     * Add location traces.
     * 
     * @return Returns org::openmdx::base::Void
     * 
     */
    public org.openmdx.base.jmi1.Void addLocationTrace(
        org.melmetra.lifestock.kernel.interface1.jmi1.AddLocationTraceParams params
    );

    /**
     * Begin update.
     * 
     * @return Returns org::melmetra::lifestock::kernel::interface1::BeginUpdateResult
     * 
     */
    public org.melmetra.lifestock.kernel.interface1.jmi1.BeginUpdateResult beginUpdate(
        org.melmetra.lifestock.kernel.interface1.jmi1.BeginUpdateParams params
    );

    /**
     * Complete contract.
     * 
     * @return Returns org::openmdx::base::Void
     * 
     */
    public org.openmdx.base.jmi1.Void contractComplete(
        org.melmetra.lifestock.kernel.interface1.jmi1.ContractCompleteParams params
    );

    /**
     * Create order.
     * 
     * @return Returns org::melmetra::lifestock::kernel::interface1::CreateOrderResult
     * 
     */
    public org.melmetra.lifestock.kernel.interface1.jmi1.CreateOrderResult createOrder(
        org.melmetra.lifestock.kernel.interface1.jmi1.CreateOrderParams params
    );

    /**
     * Create a new product.
     * 
     * @return Returns org::melmetra::lifestock::kernel::interface1::CreateProductResult
     * 
     */
    public org.melmetra.lifestock.kernel.interface1.jmi1.CreateProductResult createProduct(
        org.melmetra.lifestock.kernel.interface1.jmi1.CreateProductParams params
    );

    /**
     * End update.
     * 
     * @return Returns org::melmetra::lifestock::kernel::interface1::EndUpdateResult
     * 
     */
    public org.melmetra.lifestock.kernel.interface1.jmi1.EndUpdateResult endUpdate(
        org.melmetra.lifestock.kernel.interface1.jmi1.EndUpdateParams params
    );

    /**
     * Get business configuration.
     * 
     * @return Returns org::melmetra::lifestock::kernel::interface1::GetConfigResult
     * 
     */
    public org.melmetra.lifestock.kernel.interface1.jmi1.GetConfigResult getConfig(
        org.melmetra.lifestock.kernel.interface1.jmi1.GetConfigParams params
    );

    /**
     * Get updates.
     * 
     * @return Returns org::melmetra::lifestock::kernel::interface1::GetUpdatesResult
     * 
     */
    public org.melmetra.lifestock.kernel.interface1.jmi1.GetUpdatesResult getUpdates(
        org.melmetra.lifestock.kernel.interface1.jmi1.GetUpdatesParams params
    );

    /**
     * Ping. Return status.
     * 
     * @return Returns org::melmetra::lifestock::kernel::interface1::PingResult
     * 
     */
    public org.melmetra.lifestock.kernel.interface1.jmi1.PingResult ping(
        org.melmetra.lifestock.kernel.interface1.jmi1.PingParams params
    );

    /**
     * Upload media.
     * 
     * @return Returns org::openmdx::base::Void
     * 
     */
    public org.openmdx.base.jmi1.Void putMedia(
        org.melmetra.lifestock.kernel.interface1.jmi1.PutMediaParams params
    );

    /**
     * Update contract.
     * 
     * @return Returns org::melmetra::lifestock::kernel::interface1::UpdateContractResult
     * 
     */
    public org.melmetra.lifestock.kernel.interface1.jmi1.UpdateContractResult updateContract(
        org.melmetra.lifestock.kernel.interface1.jmi1.UpdateContractParams params
    );

}
