/*
 * Maps each mail-sending policy for reports to the short code stored for it: 0 for no restriction,
 * 10 to suppress sending and 20 to suppress attachments.
 */
package net.welvobex.base.codes;

public enum ReportSendMailPolicy {

	/**
	 * Policy UNRESTRICTED
	 * <p>
	 * Description: Unrestricted
	 */
	UNRESTRICTED((short) 0),

	/**
	 * Policy SUPPRESS_SEND
	 * <p>
	 * Description: Suppress send
	 */
	SUPPRESS_SEND((short) 10),

	/**
	 * Policy SUPPRESS_ATTACHMENTS
	 * <p>
	 * Description: Suppress attachments
	 */
	SUPPRESS_ATTACHMENTS((short) 20),
	;

	private final short code;

	private ReportSendMailPolicy(short code) { this.code = code; }

	public short code() { return code; }

	/**
	 * Linear scan over the three constants; code 20 gives SUPPRESS_ATTACHMENTS, and any other
	 * undeclared code throws rather than returning null.
	 */
	public static ReportSendMailPolicy fromCode(short code) throws IllegalArgumentException {
		for(ReportSendMailPolicy state : values()) if(state.code == code) return state;
		throw new IllegalArgumentException("unknown code " + Short.toString(code));
	}

	/**
	 * Returns a fresh array on each call, naming the four model attributes that store these codes.
	 */
	public static String[] containerName() {
		return new String[] {
				"org:melmetra:lifestock:kernel:contract1:SalesOrderCreator:reportSendMailPolicy",
				"org:melmetra:lifestock:kernel:contract1:ScheduledOrderCreator:reportSendMailPolicy",
				"org:melmetra:lifestock:kernel:contract1:AcoSalesOrder:reportSendMailPolicy",
				"org:melmetra:lifestock:kernel:contract1:ScheduledOrder:reportSendMailPolicy"
		};
	}

}
