/*
 * Identifies depot usages by short code alone, and fromCode scans values() to turn a stored code
 * back into a constant. containerName gives the qualified attribute names that carry these codes.
 */
package net.welvobex.base.codes;

//
// org:melmetra:kernel:activity1:AbstractWorkRecord:depotSelector
// org:melmetra:kernel:activity1:ResourceAddWorkRecordByDurationParams:depotSelector
// org:melmetra:kernel:depot1:DepotReference:depotUsage
// org:melmetra:kernel:activity1:ActivityAddWorkRecordByDurationParams:depotSelector
//

public enum DepotUsage {

	/**
	 * The codes fall into hundreds (100s, 200s, 300s, 400s, 500s), but the constants are declared
	 * in mixed order, so ordinal() bears no relation to code().
	 */
	ABSENCE((short)510),
	WORKING_TIME((short)500),
	BEBU_DEBIT((short)120),
	DEBITOR_CREDITOR((short)320),
	BEBU_EINZELMATERIAL((short)100),
	REVENUE_EXPENSE((short)300),
	FUTTER((short)200),
	BEBU_FUTTERLAGER((short)102),
	BEBU_CREDIT((short)121),
	COSTING_FINANCE((short)400),
	BEBU_KOSTENTRAEGER((short)104),
	TAX((short)340),
	EXPENSES((short)520),
	TIERE((short)201),
	BEBU_TIERLAGER((short)103),
	BEBU_VERKAUFSERLOES((short)101),
	PREPAID_TAX((short)350),
	INCOMMING_PAYMENT((short)330),
	STOCK_OUTGOING((short)430),
	STOCK_INCOMMING((short)420),
	STOCK_INVENTORY((short)440),
	COSTING_QUANTITY((short)410);

	private DepotUsage(short code) {
		this.code = code;
	}

	/* CODE */

	private final short code;

	public short code() {
		return this.code;
	}

	/* CODE */

	public static DepotUsage fromCode(short code) throws IllegalArgumentException {
		// All 22 codes are distinct, so at most one constant matches. For example, (short)340
		// gives TAX, while (short)0 throws IllegalArgumentException.
		for(DepotUsage entry: DepotUsage.values()) {
			if(entry.code == code) {
				return entry;
			}
		}
		throw new IllegalArgumentException("unknown code " + Short.toString(code));
	}

	public static String[] containerName() {
		return new String[]{
			"org:melmetra:kernel:activity1:AbstractWorkRecord:depotSelector", "org:melmetra:kernel:activity1:ResourceAddWorkRecordByDurationParams:depotSelector", "org:melmetra:kernel:depot1:DepotReference:depotUsage", "org:melmetra:kernel:activity1:ActivityAddWorkRecordByDurationParams:depotSelector"
		};
	}

}
