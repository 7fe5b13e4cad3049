/*
 * Lists the kinds of number generation, each with a short code and a perBusiness flag parsed from
 * a string. fromCode maps a stored code back to its constant, and fromPerBusiness collects all
 * constants with a given flag.
 */
package net.welvobex.base.codes;

import java.util.ArrayList;
import java.util.List;

//
// org:melmetra:lifestock:kernel:product1:AbstractProductCreator:generateNumber
// org:melmetra:lifestock:kernel:base:NummberedAssignNumberParams:type
//

public enum GenerateNumberType {

	NONE((short)0,"FALSE"),
	PRODUCT_PRIVATE((short)10,"TRUE"),
	QUOTE((short)100,"TRUE"),
	SALES_ORDER((short)110,"TRUE"),
	SCHEDULED_ORDER((short)120,"TRUE"),
	INVOICE((short)130,"TRUE"),
	DELIVERY_ADVICE((short)140,"TRUE"),
	PRODUCT_GLOBAL((short)20,"FALSE"),
	/**
	 * Boolean.valueOf ignores case, so "false" here and "FALSE" elsewhere both become false.
	 */
	ACCOUNT_INTERNAL((short)200,"false"),
	SINGLE_ANIMAL((short)30,"FALSE"),
	LOT((short)40,"TRUE"),
	FEED((short)50,"FALSE");

	private GenerateNumberType(short code, String perBusiness) {
		this.code = code;
		// Only a null argument gives null, and no constant passes one, so every flag is true or
		// false.
		this.perBusiness = perBusiness != null ? Boolean.valueOf(perBusiness) : null;
	}

	/* CODE */

	private final short code;

	public short code() {
		return this.code;
	}

	/* CODE */

	public static GenerateNumberType fromCode(short code) throws IllegalArgumentException {
		for(GenerateNumberType entry: GenerateNumberType.values()) {
			if(entry.code == code) {
				return entry;
			}
		}
		throw new IllegalArgumentException("unknown code " + Short.toString(code));
	}

	/* PER_BUSINESS */

	private final Boolean perBusiness;

	public Boolean perBusiness() {
		return this.perBusiness;
	}

	/* PER_BUSINESS */

	public static List<GenerateNumberType> fromPerBusiness(Boolean perBusiness) {
		List<GenerateNumberType> result = new ArrayList<GenerateNumberType>();
		for(GenerateNumberType entry: GenerateNumberType.values()) {
			if(
				(perBusiness == null) ^ (entry.perBusiness == null)
			) continue;
			// Example: true yields PRODUCT_PRIVATE, QUOTE, SALES_ORDER, SCHEDULED_ORDER, INVOICE,
			// DELIVERY_ADVICE and LOT; false yields the other five; null yields an empty list.
			if(perBusiness != null && perBusiness.compareTo(entry.perBusiness) != 0) continue;
			result.add(entry);
		}
		return result;
	}

	public static String[] containerName() {
		return new String[]{
			"org:melmetra:lifestock:kernel:product1:AbstractProductCreator:generateNumber", "org:melmetra:lifestock:kernel:base:NummberedAssignNumberParams:type"
		};
	}

}
