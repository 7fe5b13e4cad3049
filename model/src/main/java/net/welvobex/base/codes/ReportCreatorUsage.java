package net.welvobex.base.codes;

/**
 * Usage codes are spaced by ten (10, 20, 30). fromCode() maps the code back, not the ordinal.
 */
public enum ReportCreatorUsage {

	/**
	 * Usage WELVOBEX_MOBILE
	 * <p>
	 * Description: Welvobex Mobile
	 */
	WELVOBEX_MOBILE((short) 10),

	/**
	 * Usage WELVOBEX_TIME_MAIN
	 * <p>
	 * Description: Welvobex Time Main
	 */
	WELVOBEX_TIME_MAIN((short) 20),

	/**
	 * Usage WELVOBEX_TIME_ADDITIONAL_REPORTS
	 * <p>
	 * Description: Welvobex Time Additional Reports
	 */
	WELVOBEX_TIME_ADDITIONAL_REPORTS((short) 30),
	;

	private final short code;

	private ReportCreatorUsage(short code) { this.code = code; }

	public short code() { return code; }

	/**
	 * A code outside 10, 20, 30 throws IllegalArgumentException.
	 */
	public static ReportCreatorUsage fromCode(short code) throws IllegalArgumentException {
		for(ReportCreatorUsage state : values()) if(state.code == code) return state;
		throw new IllegalArgumentException("unknown code " + Short.toString(code));
	}

    public static String[] containerName() {
        return new String[] {"org:melmetra:lifestock:kernel:contract1:StandardReportCreator:usage"};
    }

}
