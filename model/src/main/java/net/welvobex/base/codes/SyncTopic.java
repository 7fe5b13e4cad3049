package net.welvobex.base.codes;

/**
 * Sync feed topics shared by the SyncFeed and CreateSyncFeedParams topic attributes. Code order
 * matches declaration order, 10 through 60 in steps of ten.
 */
public enum SyncTopic {

	/**
	 * Topic PRODUCTS
	 * <p>
	 * Description: Products
	 */
	PRODUCTS((short) 10),

	/**
	 * Topic CONTACTS
	 * <p>
	 * Description: Contacts
	 */
	CONTACTS((short) 20),

	/**
	 * Topic LOCATIONS
	 * <p>
	 * Description: Locations
	 */
	LOCATIONS((short) 30),

	/**
	 * Topic ORDERS
	 * <p>
	 * Description: Orders
	 */
	ORDERS((short) 40),

	/**
	 * Topic ORDER_GROUPS
	 * <p>
	 * Description: Order groups
	 */
	ORDER_GROUPS((short) 50),

	/**
	 * Topic PRODUCT_FILTERS
	 * <p>
	 * Description: Product filters
	 */
	PRODUCT_FILTERS((short) 60),
	;

	private final short code;

	private SyncTopic(short code) { this.code = code; }

	public short code() { return code; }

	/**
	 * Unknown codes, including 0, throw IllegalArgumentException.
	 */
	public static SyncTopic fromCode(short code) throws IllegalArgumentException {
		for(SyncTopic state : values()) if(state.code == code) return state;
		throw new IllegalArgumentException("unknown code " + Short.toString(code));
	}

	public static String[] containerName() {
		return new String[] {
				"org:melmetra:lifestock:kernel:admin1:SyncFeed:topic",
				"org:melmetra:lifestock:kernel:admin1:CreateSyncFeedParams:topic"
		};
	}

}
