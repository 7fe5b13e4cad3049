/*
 * Maps each language constant to a short code, a text code and a numeric index, and looks
 * constants up by any of the three. fromCode returns exactly one constant or throws. fromAlpha and
 * fromIndex filter into a new list that may be empty. containerName returns the qualified
 * attribute names listed for the enum.
 */
package net.welvobex.base.codes;

import java.util.ArrayList;
import java.util.List;

public enum Language {
	GERMAN((short) 138, "de", "1"),
	ENGLISH((short) 110, "en", "0"),
	FRENCH((short) 126, "fr", "2");
	
	private final short code;

    private final String alpha;

    private final Short index;
	
    Language(short code, String alpha, String index) {
        this.code = code;
        this.alpha = (alpha != null) ? new String(alpha) : null;
        // The index text is parsed while the enum is initialised, so a non-numeric index would
        // make Short.valueOf throw and the enum would fail to load.
        this.index = (index != null) ? Short.valueOf(index) : null;
    }
    
    public short code() {
        return this.code;
    }
    
    /**
     * Scans values() in declaration order and returns the first constant whose code matches. The
     * three codes differ, so fromCode((short) 110) yields ENGLISH and any other value throws.
     */
    public static Language fromCode(short code) throws IllegalArgumentException {
        for(Language e : values()) {
            if(e.code == code) return e;
        }
        throw new IllegalArgumentException("unknown code " + Short.toString(code));
    }
    
    public String alpha() {
        return this.alpha;
    }

    public static List<Language> fromAlpha(String alpha) {
    	List<Language> selectedEntries = new ArrayList<Language>();
    	// The XOR test admits an entry only when the argument and the field are both null or both
    	// set, which also keeps compareTo from ever seeing a null. fromAlpha("en") gives
    	// [ENGLISH], while fromAlpha("EN") gives an empty list.
    	for (Language entry: values()) {
			// null only matches entries without a value
			if (!(alpha == null ^ entry.alpha == null)
					&& (alpha == null || alpha.compareTo(entry.alpha) == 0)
					) selectedEntries.add(entry);
		}
    	return selectedEntries;
    }
	    
    public Short index() {
        return this.index;
    }

    public static List<Language> fromIndex(Short index) {
    	List<Language> selectedEntries = new ArrayList<Language>();
    	for (Language entry: values()) {
			// null only matches entries without a value
			if (!(index == null ^ entry.index == null)
					&& (index == null || index.compareTo(entry.index) == 0)
					) selectedEntries.add(entry);
		}
    	return selectedEntries;
    }	    

    public static String[] containerName() {
    	return new String[]{
    		"org:melmetra:kernel:contract1:AbstractContract:contractLanguage", 
    		"org:melmetra:kernel:document1:Document:contentLanguage", 
    		"org:melmetra:kernel:generic:Description:language", 
    		"org:melmetra:kernel:base:Property:userCode0", 
    		"org:melmetra:kernel:generic:Note:userCode1", 
    		"org:melmetra:lifestock:kernel:account1:Business:preferredWrittenLanguage", 
    		"org:melmetra:kernel:account1:Contact:preferredWrittenLanguage", 
    		"org:melmetra:kernel:generic:LocalizedField:locale", 
    		"org:melmetra:lifestock:kernel:activity1:BusinessModification:preferredWrittenLanguage", 
    		"org:melmetra:kernel:account1:Contact:preferredSpokenLanguage"
    		};
    }
    		
    
}
