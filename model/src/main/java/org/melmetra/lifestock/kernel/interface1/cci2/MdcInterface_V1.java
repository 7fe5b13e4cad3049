package org.melmetra.lifestock.kernel.interface1.cci2;

/**
 * The MDC interface.
 */
public interface MdcInterface_V1
	extends org.melmetra.lifestock.kernel.interface1.cci2.ExternalInterface {

	/**
	 * Add location trace.
	 * 
	 * @return
	 *     An object of type {@code org.openmdx.base.cci2.Void}.
	 */
	org.openmdx.base.cci2.Void addLocationTrace(
		org.melmetra.lifestock.kernel.interface1.cci2.AddLocationTraceParams params
	);

	/**
	 * Call beginUpdate.
	 * 
	 * @return
	 *     An object of type {@code org.melmetra.lifestock.kernel.interface1.cci2.BeginUpdateResult}.
	 */
	org.melmetra.lifestock.kernel.interface1.cci2.BeginUpdateResult beginUpdate(
		org.melmetra.lifestock.kernel.interface1.cci2.BeginUpdateParams params
	);

	/**
	 * Contract complete.
	 * 
	 * @return
	 *     An object of type {@code org.openmdx.base.cci2.Void}.
	 */
	org.openmdx.base.cci2.Void contractComplete(
		org.melmetra.lifestock.kernel.interface1.cci2.ContractCompleteParams params
	);

	/**
	 * Creates an order.
	 * 
	 * @return
	 *     An object of type {@code org.melmetra.lifestock.kernel.interface1.cci2.CreateOrderResult}.
	 */
	org.melmetra.lifestock.kernel.interface1.cci2.CreateOrderResult createOrder(
		org.melmetra.lifestock.kernel.interface1.cci2.CreateOrderParams params
	);

	/**
	 * Creates a product.
	 * 
	 * @return
	 *     An object of type {@code org.melmetra.lifestock.kernel.interface1.cci2.CreateProductResult}.
	 */
	org.melmetra.lifestock.kernel.interface1.cci2.CreateProductResult createProduct(
		org.melmetra.lifestock.kernel.interface1.cci2.CreateProductParams params
	);

	/**
	 * Call endUpdate.
	 * 
	 * @return
	 *     An object of type {@code org.melmetra.lifestock.kernel.interface1.cci2.EndUpdateResult}.
	 */
	org.melmetra.lifestock.kernel.interface1.cci2.EndUpdateResult endUpdate(
		org.melmetra.lifestock.kernel.interface1.cci2.EndUpdateParams params
	);

	/**
	 * Retrieve config.
	 * 
	 * @return
	 *     An object of type {@code org.melmetra.lifestock.kernel.interface1.cci2.GetConfigResult}.
	 */
	org.melmetra.lifestock.kernel.interface1.cci2.GetConfigResult getConfig(
		org.melmetra.lifestock.kernel.interface1.cci2.GetConfigParams params
	);

	/**
	 * Retrieve updates.
	 * 
	 * @return
	 *     An object of type {@code org.melmetra.lifestock.kernel.interface1.cci2.GetUpdatesResult}.
	 */
	org.melmetra.lifestock.kernel.interface1.cci2.GetUpdatesResult getUpdates(
		org.melmetra.lifestock.kernel.interface1.cci2.GetUpdatesParams params
	);

	/**
	 * Ping.
	 * 
	 * @return
	 *     An object of type {@code org.melmetra.lifestock.kernel.interface1.cci2.PingResult}.
	 */
	org.melmetra.lifestock.kernel.interface1.cci2.PingResult ping(
		org.melmetra.lifestock.kernel.interface1.cci2.PingParams params
	);

	/**
	 * Upload media.
	 * 
	 * @return
	 *     An object of type {@code org.openmdx.base.cci2.Void}.
	 */
	org.openmdx.base.cci2.Void putMedia(
		org.melmetra.lifestock.kernel.interface1.cci2.PutMediaParams params
	);

	/**
	 * Updates a contract.
	 * 
	 * @return
	 *     An object of type {@code org.melmetra.lifestock.kernel.interface1.cci2.UpdateContractResult}.
	 */
	org.melmetra.lifestock.kernel.interface1.cci2.UpdateContractResult updateContract(
		org.melmetra.lifestock.kernel.interface1.cci2.UpdateContractParams params
	);

}
