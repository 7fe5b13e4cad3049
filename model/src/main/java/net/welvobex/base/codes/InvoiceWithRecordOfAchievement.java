/*
 * Identifies four options by short code. fromCode turns a code back into its constant and throws
 * IllegalArgumentException otherwise. containerName names the four attributes that use these
 * codes.
 */
package net.welvobex.base.codes;

//
// org:melmetra:lifestock:kernel:contract1:SalesOrderCreator:invoiceWithRecordOfAchievement
// org:melmetra:lifestock:kernel:contract1:InvoiceCreator:invoiceWithRecordOfAchievement
// org:melmetra:lifestock:kernel:contract1:AcoInvoice:invoiceWithRecordOfAchievement
// org:melmetra:lifestock:kernel:contract1:AcoSalesOrder:invoiceWithRecordOfAchievement
//

public enum InvoiceWithRecordOfAchievement {

	/**
	 * In declaration order the codes run 10, 0, 30, 20, so ordinal() and code() disagree; for
	 * example, ACCORDING_TO_ORDER has ordinal 0 but code 10.
	 */
	ACCORDING_TO_ORDER((short)10),
	NO_REPORTS_INCLUDED((short)0),
	REPORTS_WITH_OBJECTDATA_INCLUDED((short)30),
	REPORTS_WITHOUT_OBJECTDATA_INCLUDED((short)20);

	private InvoiceWithRecordOfAchievement(short code) {
		this.code = code;
	}

	/* CODE */

	private final short code;

	public short code() {
		return this.code;
	}

	/* CODE */

	public static InvoiceWithRecordOfAchievement fromCode(short code) throws IllegalArgumentException {
		// Example: (short)20 gives REPORTS_WITHOUT_OBJECTDATA_INCLUDED, and any code other than 0,
		// 10, 20 or 30 throws.
		for(InvoiceWithRecordOfAchievement entry: InvoiceWithRecordOfAchievement.values()) {
			if(entry.code == code) {
				return entry;
			}
		}
		throw new IllegalArgumentException("unknown code " + Short.toString(code));
	}

	public static String[] containerName() {
		return new String[]{
			"org:melmetra:lifestock:kernel:contract1:SalesOrderCreator:invoiceWithRecordOfAchievement", "org:melmetra:lifestock:kernel:contract1:InvoiceCreator:invoiceWithRecordOfAchievement", "org:melmetra:lifestock:kernel:contract1:AcoInvoice:invoiceWithRecordOfAchievement", "org:melmetra:lifestock:kernel:contract1:AcoSalesOrder:invoiceWithRecordOfAchievement"
		};
	}

}
