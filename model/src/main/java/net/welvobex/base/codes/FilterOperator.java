/*
 * Identifies filter operators by a signed short code, which fromCode resolves back to a constant.
 */
package net.welvobex.base.codes;

//
// org:melmetra:kernel:base:AttributeFilterProperty:filterOperator
// filterOperator
//

public enum FilterOperator {

	/**
	 * Every positive code n has a constant with code -n; for example, IS_GREATER is 3 and
	 * IS_LESS_OR_EQUAL is -3. So fromCode((short)-op.code()) finds the paired operator, and NA (0)
	 * maps to itself.
	 */
	NA((short)0),
	IS_IN((short)1),
	IS_GREATER_OR_EQUAL((short)2),
	IS_GREATER((short)3),
	IS_BETWEEN((short)4),
	IS_LIKE((short)5),
	SOUNDS_LIKE((short)6),
	IS_NOT_IN((short)-1),
	IS_LESS((short)-2),
	IS_LESS_OR_EQUAL((short)-3),
	IS_OUTSIDE((short)-4),
	IS_UNLIKE((short)-5),
	SOUNDS_UNLIKE((short)-6);

	private FilterOperator(short code) {
		this.code = code;
	}

	/* CODE */

	private final short code;

	public short code() {
		return this.code;
	}

	/* CODE */

	public static FilterOperator fromCode(short code) throws IllegalArgumentException {
		// Codes outside -6 to 6 throw IllegalArgumentException.
		for(FilterOperator entry: FilterOperator.values()) {
			if(entry.code == code) {
				return entry;
			}
		}
		throw new IllegalArgumentException("unknown code " + Short.toString(code));
	}

	public static String[] containerName() {
		return new String[]{
			"org:melmetra:kernel:base:AttributeFilterProperty:filterOperator", "filterOperator"
		};
	}

}
