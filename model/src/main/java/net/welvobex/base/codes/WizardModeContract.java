package net.welvobex.base.codes;

/**
 * Contract wizard modes. STANDARD has code 0 but is declared third, so ordinal and code differ for
 * every constant.
 */
public enum WizardModeContract {

	/**
	 * Mode FEED_INVENTORY
	 * <p>
	 * Description: Futterbestand
	 */
	FEED_INVENTORY((short) 10),

	/**
	 * Mode REAL_ESTATE
	 * <p>
	 * Description: Stallplatz
	 */
	REAL_ESTATE((short) 30),

	/**
	 * Mode STANDARD
	 * <p>
	 * Description: Standard
	 */
	STANDARD((short) 0),

	/**
	 * Mode ANIMAL_INVOICE
	 * <p>
	 * Description: Standard für Tiere
	 */
	ANIMAL_INVOICE((short) 20),
	;

	private final short code;

	private WizardModeContract(short code) { this.code = code; }

	public short code() { return code; }

	/**
	 * Unknown codes throw instead of defaulting to STANDARD.
	 */
	public static WizardModeContract fromCode(short code) throws IllegalArgumentException {
		for(WizardModeContract state : values()) if(state.code == code) return state;
		throw new IllegalArgumentException("unknown code " + Short.toString(code));
	}

	public static String[] containerName() {
		return new String[] { "org:melmetra:lifestock:kernel:contract1:AcoSalesContractCreator:wizardMode" };
	}

}
