/*
 * Maps genders to a short code and an optional one-letter alpha. fromCode resolves stored codes,
 * and fromAlpha collects constants by letter, treating null as a value of its own.
 */
package net.welvobex.base.codes;

import java.util.ArrayList;
import java.util.List;

//
// org:melmetra:lifestock:kernel:product1:Animal:gender
// org:melmetra:lifestock:kernel:activity1:AnimalOffspring:gender
// org:melmetra:lifestock:kernel:activity1:ContactModification:gender
// org:melmetra:kernel:account1:Contact:gender
// gender
// org:melmetra:lifestock:kernel:product1:AnimalGenderFilterProperty:gender
//

public enum Gender {

	MALE((short)1,"M"),
	/**
	 * UNKNOWN is the only constant with a null alpha, so fromAlpha(null) returns [UNKNOWN] instead
	 * of an empty list.
	 */
	UNKNOWN((short)0,null),
	FEMALE((short)2,"F");

	private Gender(short code, String alpha) {
		this.code = code;
		this.alpha = alpha != null ? new String(alpha) : null;
	}

	/* CODE */

	private final short code;

	public short code() {
		return this.code;
	}

	/* CODE */

	public static Gender fromCode(short code) throws IllegalArgumentException {
		// Example: (short)0 gives UNKNOWN, and (short)3 throws IllegalArgumentException.
		for(Gender entry: Gender.values()) {
			if(entry.code == code) {
				return entry;
			}
		}
		throw new IllegalArgumentException("unknown code " + Short.toString(code));
	}

	/* ALPHA */

	private final String alpha;

	public String alpha() {
		return this.alpha;
	}

	/* ALPHA */

	public static List<Gender> fromAlpha(String alpha) {
		List<Gender> result = new ArrayList<Gender>();
		for(Gender entry: Gender.values()) {
			// This null test must run before compareTo. Without it, a non-null alpha such as "M"
			// would call compareTo(null) against UNKNOWN and throw NullPointerException.
			if(
				(alpha == null) ^ (entry.alpha == null)
			) continue;
			if(alpha != null && alpha.compareTo(entry.alpha) != 0) continue;
			result.add(entry);
		}
		return result;
	}

	public static String[] containerName() {
		return new String[]{
			"org:melmetra:lifestock:kernel:product1:Animal:gender", "org:melmetra:lifestock:kernel:activity1:AnimalOffspring:gender", "org:melmetra:lifestock:kernel:activity1:ContactModification:gender", "org:melmetra:kernel:account1:Contact:gender", "gender", "org:melmetra:lifestock:kernel:product1:AnimalGenderFilterProperty:gender"
		};
	}

}
