package net.welvobex.kernel.backend.sync.mobileReports.contacts;

/**
 * Which report the mobile sync sends for a business; stored as an integer code in the business
 * configuration.
 */
public enum CustomerReportType {

	NONE(0);

	private final int code;

	private CustomerReportType(final int code) {
		this.code = code;
	}

	public int getCode() {
		return this.code;
	}

	public static CustomerReportType fromCode(final int code) throws IllegalArgumentException {
		for (final CustomerReportType e : values()) {
			if (e.code == code) {
				return e;
			}
		}
		throw new IllegalArgumentException("unknown code " + code);
	}

}
