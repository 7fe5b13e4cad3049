/*
 * Ways of creating positions, each with a short code, plus a decoder from code to constant and the
 * qualified attribute names listed for the enum.
 */
package net.welvobex.base.codes;

public enum PositionCreation {
	STANDARD((short) 0),
	BARCODE_SCANNER((short) 10),
	BARCODE_MOBIPIC((short) 20),
	PLACE_INTO_STOCK((short) 30),
	INDIVIDUAL_ANIMAL_STANDARD((short) 40),
	INDIVIDUAL_ANIMAL_LITTER((short) 50),
	FECAL_SAMPLES((short) 60),
	FECAL_ANALYSIS((short) 70),
	STANDARD_WITH_ANIMAL_CREATION((short) 80);
	
	private final short code;

    PositionCreation(short code) {
        this.code = code;
    }
    
    public short code() {
        return this.code;
    }
    
    /**
     * Codes run from 0 to 80 in steps of 10, following declaration order. Values between those
     * steps, such as 15, have no constant and throw.
     */
    public static PositionCreation fromCode(short code) throws IllegalArgumentException {
        for(PositionCreation e : values()) {
            if(e.code == code) return e;
        }
        throw new IllegalArgumentException("unknown code " + Short.toString(code));
    }
    
    
    public static String[] containerName() {
    	return new String[]{
    		"org:melmetra:lifestock:kernel:contract1:StandardReportCreator:positionCreation", 
    		"org:melmetra:lifestock:kernel:contract1:AnimalEventCreator:positionCreation"
    		};
    }
	
}
