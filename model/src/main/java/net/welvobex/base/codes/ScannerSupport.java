package net.welvobex.base.codes;

import java.util.ArrayList;
import java.util.List;

/**
 * Scanner options for a mobile device. Each has a code, a lowercase module name and a German
 * display title.
 */
public enum ScannerSupport {

	/**
	 * Scanner support BELRITRA
	 * <p>
	 * Description: Barcode scannen mit eingebauter Kamera
	 */
	BELRITRA((short) 10, "belritra", "Barcode scannen mit eingebauter Kamera"),

	/**
	 * Scanner support NAUTIZ_X6_RFID
	 * <p>
	 * Description: Nautiz X6 mit Agrident-Reader
	 */
	NAUTIZ_X6_RFID((short) 20, "nautizx6", "Nautiz X6 mit Agrident-Reader"),

	/**
	 * Scanner support ALGIZ_RT7
	 * <p>
	 * Description: Algiz RT7 mit eingebautem Barcode-Scanner
	 */
	ALGIZ_RT7((short) 30, "algizrt7", "Algiz RT7 mit eingebautem Barcode-Scanner"),

	/**
	 * Scanner support RD62E_HONYWELL
	 * <p>
	 * Description: No-Name RD62E mit eingebautem Barcode-Scanner
	 */
	RD62E_HONYWELL((short) 40, "rd62e", "No-Name RD62E mit eingebautem Barcode-Scanner"),

	/**
	 * Scanner support ORCA50_UHF
	 * <p>
	 * Description: ORCA mit UHF RFID Reader
	 */
	ORCA50_UHF((short) 50, "orca50uhf", "ORCA mit UHF RFID Reader"),

	/**
	 * Scanner support ORCA50_BARCODE
	 * <p>
	 * Description: ORCA mit Barcode-Scanner
	 */
	ORCA50_BARCODE((short) 60, "orca50bc", "ORCA mit Barcode-Scanner"),

	/**
	 * Scanner support NAUTIZ_X2_BARCODE
	 * <p>
	 * Description: Nautiz X2 mit Barcode-Scanner
	 */
	NAUTIZ_X2_BARCODE((short) 70, "nautizx2", "Nautiz X2 mit Barcode-Scanner"),
	;

	private final short code;
	private final String  moduleName;
	private final String  moduleTitle;

	/**
	 * Each constant has a distinct code, moduleName and moduleTitle, so the lookups below return
	 * at most one element.
	 */
	private ScannerSupport(short code, String moduleName, String moduleTitle) { 
		this.code = code;
		this.moduleName = moduleName != null ? new String(moduleName) : null;
		this.moduleTitle = moduleTitle != null ? new String(moduleTitle) : null;
	}

	public short code() { return code; }

	public static ScannerSupport fromCode(short code) throws IllegalArgumentException {
		for(ScannerSupport state : values()) if(state.code == code) return state;
		throw new IllegalArgumentException("unknown code " + Short.toString(code));
	}



	public String moduleName() { return moduleName; }

	/**
	 * Returns a new list that is empty when nothing matches, never null. Matching is exact and
	 * case-sensitive: "nautizx6" finds NAUTIZ_X6_RFID, while "NautizX6" finds nothing.
	 */
	public static List<ScannerSupport> fromModuleName(String moduleName) {
		List<ScannerSupport> filteredValues = new ArrayList<ScannerSupport>();
		for(ScannerSupport state : values()) {
			// Skips constants where exactly one side is null, keeping compareTo off null. Every
			// constant has a name, so a null argument gives an empty list.
			if((moduleName == null) != (state.moduleName == null)) continue;
			if((moduleName == null) || moduleName.compareTo(state.moduleName) == 0) filteredValues.add(state);
		}
		return filteredValues;
	}

	public String moduleTitle() { return moduleTitle; }

	/**
	 * The title must match the full German text exactly, including case and hyphens.
	 */
	public static List<ScannerSupport> fromModuleTitle(String moduleTitle) {
		List<ScannerSupport> filteredValues = new ArrayList<ScannerSupport>();
		for(ScannerSupport state : values()) {
			if((moduleTitle == null) != (state.moduleTitle == null)) continue;
			if((moduleTitle == null) || moduleTitle.compareTo(state.moduleTitle) == 0) filteredValues.add(state);
		}
		return filteredValues;
	}


    public static String[] containerName() {
        return new String[] {"org:melmetra:lifestock:kernel:building1:MobileDevice:scannerSupport"};
    }

}
