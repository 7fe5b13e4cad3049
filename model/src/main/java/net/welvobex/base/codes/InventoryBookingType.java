/*
 * Identifies inventory booking kinds by short code, which fromCode resolves back to a constant.
 */
package net.welvobex.base.codes;

//
// org:melmetra:lifestock:kernel:contract1:UpdateInventory:bookingType
//

public enum InventoryBookingType {

	/**
	 * Codes 0 to 4 match the ordinals here, but fromCode matches on code, so reordering the
	 * constants keeps stored codes valid.
	 */
	NONE((short)0),
	INCOMMING((short)1),
	OUTGOING((short)2),
	INVENTORY((short)3),
	RELOCATION((short)4);

	private InventoryBookingType(short code) {
		this.code = code;
	}

	/* CODE */

	private final short code;

	public short code() {
		return this.code;
	}

	/* CODE */

	public static InventoryBookingType fromCode(short code) throws IllegalArgumentException {
		// Any code outside 0 to 4 throws IllegalArgumentException.
		for(InventoryBookingType entry: InventoryBookingType.values()) {
			if(entry.code == code) {
				return entry;
			}
		}
		throw new IllegalArgumentException("unknown code " + Short.toString(code));
	}

	public static String[] containerName() {
		return new String[]{
			"org:melmetra:lifestock:kernel:contract1:UpdateInventory:bookingType"
		};
	}

}
