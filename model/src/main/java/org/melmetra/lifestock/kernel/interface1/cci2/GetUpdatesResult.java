package org.melmetra.lifestock.kernel.interface1.cci2;

/**
 * The result of the getUpdates operation of the MDC resource interface.
 */
public interface GetUpdatesResult {

	/**
	 * This enumeration defines all members as defined by this type.
	 */
	enum Member {

		/**
		 * The optional feature accounts (type org.melmetra.lifestock.kernel.interface1.cci2.AccountT; multiplicity *; modifiable).
		 */
		accounts,

		/**
		 * The mandatory feature isNewGeneration (type boolean; multiplicity 1; modifiable).
		 */
		isNewGeneration,

		/**
		 * The optional feature locations (type org.melmetra.lifestock.kernel.interface1.cci2.LocationT; multiplicity *; modifiable).
		 */
		locations,

		/**
		 * The optional feature nextSequenceNumber (type int; multiplicity 0..1; modifiable).
		 */
		nextSequenceNumber,

		/**
		 * The optional feature orderGroups (type org.melmetra.lifestock.kernel.interface1.cci2.OrderGroupT; multiplicity *; modifiable).
		 */
		orderGroups,

		/**
		 * The optional feature orders (type org.melmetra.lifestock.kernel.interface1.cci2.OrderT; multiplicity *; modifiable).
		 */
		orders,

		/**
		 * The optional feature productFilters (type org.melmetra.lifestock.kernel.interface1.cci2.ProductFilterT; multiplicity *; modifiable).
		 */
		productFilters,

		/**
		 * The optional feature products (type org.melmetra.lifestock.kernel.interface1.cci2.ProductT; multiplicity *; modifiable).
		 */
		products,

		/**
		 * The mandatory feature status (type int; multiplicity 1; modifiable).
		 */
		status,
	}

	/**
	 * Retrieve accounts.
	 * 
	 * @return
	 *     An object of type {@code <T extends org.melmetra.lifestock.kernel.interface1.cci2.AccountT>}.
	 */
	<T extends org.melmetra.lifestock.kernel.interface1.cci2.AccountT> java.util.List<T> getAccounts(
	);

	/**
	 * Determine whether a new generation has been reached or not.
	 * 
	 * @return
	 *     {@code true} if a new generation has been reached.
	 */
	boolean isNewGeneration(
	);

	/**
	 * Retrieve locations.
	 * 
	 * @return
	 *     An object of type {@code <T extends org.melmetra.lifestock.kernel.interface1.cci2.LocationT>}.
	 */
	<T extends org.melmetra.lifestock.kernel.interface1.cci2.LocationT> java.util.List<T> getLocations(
	);

	/**
	 * Retrieve nextSequenceNumber.
	 * 
	 * @return
	 *     An object of type int.
	 */
	Integer getNextSequenceNumber(
	);

	/**
	 * Retrieve orderGroups.
	 * 
	 * @return
	 *     An object of type {@code <T extends org.melmetra.lifestock.kernel.interface1.cci2.OrderGroupT>}.
	 */
	<T extends org.melmetra.lifestock.kernel.interface1.cci2.OrderGroupT> java.util.List<T> getOrderGroups(
	);

	/**
	 * Retrieve orders.
	 * 
	 * @return
	 *     An object of type {@code <T extends org.melmetra.lifestock.kernel.interface1.cci2.OrderT>}.
	 */
	<T extends org.melmetra.lifestock.kernel.interface1.cci2.OrderT> java.util.List<T> getOrders(
	);

	/**
	 * Retrieve productFilters.
	 * 
	 * @return
	 *     An object of type {@code <T extends org.melmetra.lifestock.kernel.interface1.cci2.ProductFilterT>}.
	 */
	<T extends org.melmetra.lifestock.kernel.interface1.cci2.ProductFilterT> java.util.List<T> getProductFilters(
	);

	/**
	 * Retrieve products.
	 * 
	 * @return
	 *     An object of type {@code <T extends org.melmetra.lifestock.kernel.interface1.cci2.ProductT>}.
	 */
	<T extends org.melmetra.lifestock.kernel.interface1.cci2.ProductT> java.util.List<T> getProducts(
	);

	/**
	 * Retrieve status.
	 * 
	 * @return
	 *     An object of type int.
	 */
	int getStatus(
	);

}
