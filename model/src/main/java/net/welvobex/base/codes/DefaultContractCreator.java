/*
 * Identifies the contract creator kinds by short code only. fromCode maps a stored code back to
 * its constant and throws IllegalArgumentException for any other value.
 */
package net.welvobex.base.codes;

//
// org:melmetra:lifestock:kernel:contract1:AcoSalesContractCreator:xxxDefaultCreator
//

public enum DefaultContractCreator {

	/**
	 * In declaration order the codes run 5, 20, 15, 10, so ordinal() cannot stand in for code().
	 */
	UI((short)5),
	INVOICES_IN_ORDER_PROCESS((short)20),
	RECURRING_DISPO((short)15),
	RECURRING_INVOICES((short)10);

	private DefaultContractCreator(short code) {
		this.code = code;
	}

	/* CODE */

	private final short code;

	public short code() {
		return this.code;
	}

	/* CODE */

	public static DefaultContractCreator fromCode(short code) throws IllegalArgumentException {
		for(DefaultContractCreator entry: DefaultContractCreator.values()) {
			if(entry.code == code) {
				return entry;
			}
		}
		throw new IllegalArgumentException("unknown code " + Short.toString(code));
	}

	public static String[] containerName() {
		return new String[]{
			"org:melmetra:lifestock:kernel:contract1:AcoSalesContractCreator:xxxDefaultCreator"
		};
	}

}
