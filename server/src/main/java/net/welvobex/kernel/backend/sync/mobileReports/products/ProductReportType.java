package net.welvobex.kernel.backend.sync.mobileReports.products;

/**
 * Which report the mobile sync sends for a business; stored as an integer code in the business
 * configuration.
 */
public enum ProductReportType {

	NONE(0);

	private final int code;

	private ProductReportType(final int code) {
		this.code = code;
	}

	public int getCode() {
		return this.code;
	}

	public static ProductReportType fromCode(final int code) throws IllegalArgumentException {
		for (final ProductReportType e : values()) {
			if (e.code == code) {
				return e;
			}
		}
		throw new IllegalArgumentException("unknown code " + code);
	}

}
