package org.melmetra.lifestock.kernel.interface1.cci2;

/**
 * The type used when requesting a list of order positions (getUpdates)
 */
public interface OrderPositionT {

	/**
	 * This enumeration defines all members as defined by this type.
	 */
	enum Member {

		/**
		 * The optional feature maxQuantity (type java.math.BigDecimal; multiplicity 0..1; modifiable).
		 */
		maxQuantity,

		/**
		 * The optional feature minQuantity (type java.math.BigDecimal; multiplicity 0..1; modifiable).
		 */
		minQuantity,

		/**
		 * The mandatory feature name (type java.lang.String; multiplicity 1; modifiable).
		 */
		name,

		/**
		 * The mandatory feature positionId (type java.lang.String; multiplicity 1; modifiable).
		 * 
		 * The position's id.
		 */
		positionId,

		/**
		 * The mandatory feature productId (type java.lang.String; multiplicity 1; modifiable).
		 * 
		 * The product's id.
		 */
		productId,

		/**
		 * The optional feature quantity (type java.math.BigDecimal; multiplicity 0..1; modifiable).
		 */
		quantity,
	}

	/**
	 * Optional bound; minQuantity, maxQuantity and quantity may each be absent.
	 */
	java.math.BigDecimal getMaxQuantity(
	);

	java.math.BigDecimal getMinQuantity(
	);

	java.lang.String getName(
	);

	/**
	 * positionId and productId are mandatory, together with name.
	 */
	java.lang.String getPositionId(
	);

	java.lang.String getProductId(
	);

	java.math.BigDecimal getQuantity(
	);

}
