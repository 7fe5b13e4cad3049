package net.welvobex.base.codes;

/**
 * Actions for the failure notification attribute in containerName(). Codes step by ten (10, 20,
 * 30) and must stay unique for fromCode().
 */
public enum ReportingFailureAction {

	/**
     * Failure notification SEND_EMAIL_TO_SUPPORT
     * <p>
     * Description: Send email to Support
     */
    SEND_EMAIL_TO_SUPPORT((short) 10),

    /**
     * Failure notification SEND_EMAIL_TO_BUSINESS
     * <p>
     * Description: Send email to Business
     */
    SEND_EMAIL_TO_BUSINESS((short) 20),

    /**
     * Failure notification SEND_SMS_TO_REPORTER
     * <p>
     * Description: Send SMS to Reporter
     */
    SEND_SMS_TO_REPORTER((short) 30),
    ;

    private final short code;

    private ReportingFailureAction(short code) { this.code = code; }

    public short code() { return code; }

    /**
     * Linear scan in declaration order; unknown codes throw IllegalArgumentException.
     */
    public static ReportingFailureAction fromCode(short code) throws IllegalArgumentException {
        for(ReportingFailureAction state : values()) if(state.code == code) return state;
        throw new IllegalArgumentException("unknown code " + Short.toString(code));
    }

    public static String[] containerName() {
        return new String[] {"org:melmetra:lifestock:kernel:contract1:ReportingTrigger:failureNotification"};
    }

}
