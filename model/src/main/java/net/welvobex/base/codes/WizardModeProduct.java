package net.welvobex.base.codes;

/**
 * Product wizard modes. STANDARD (code 0) is declared last, so ordinal and code differ for every
 * constant.
 */
public enum WizardModeProduct {

	/**
	 * Mode SIMPLE
	 * <p>
	 * Description: Einfach
	 */
	SIMPLE((short) 10),

	/**
	 * Mode DISCOUNT
	 * <p>
	 * Description: mit Rabattstaffel
	 */
	DISCOUNT((short) 20),

	/**
	 * Mode STANDARD
	 * <p>
	 * Description: Standard
	 */
	STANDARD((short) 0),
	;

	private final short code;

	private WizardModeProduct(short code) { this.code = code; }

	public short code() { return code; }

	/**
	 * Unknown codes throw instead of defaulting to STANDARD.
	 */
	public static WizardModeProduct fromCode(short code) throws IllegalArgumentException {
		for(WizardModeProduct state : values()) if(state.code == code) return state;
		throw new IllegalArgumentException("unknown code " + Short.toString(code));
	}

	public static String[] containerName() {
		return new String[] { "org:melmetra:lifestock:kernel:product1:ProductCreator:wizardMode" };
	}

}
