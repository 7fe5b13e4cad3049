/*
 * Pairs each country with a short numeric code and a two-letter alpha2 string. fromCode scans
 * values() to turn a stored code back into its constant and throws IllegalArgumentException when
 * nothing matches. fromAlpha2 returns a list of every constant whose alpha2 equals the argument.
 * containerName lists the qualified attribute names that hold these codes.
 */
package net.welvobex.base.codes;

import java.util.ArrayList;
import java.util.List;

//
// org:melmetra:lifestock:kernel:account1:Business:address!postalCountry
// org:melmetra:kernel:product1:SalesTaxTypeGroup:taxAuthorityCountry
// org:melmetra:kernel:account1:Contact:address!postalCountry
// org:melmetra:kernel:address1:PostalAddressable:postalCountry
// org:melmetra:kernel:account1:SearchIndexEntry:postalCountry
// org:melmetra:kernel:account1:Contact:citizenship
//

public enum Country {

	/**
	 * Constants are declared in a different order from their codes, so ordinal() differs from
	 * code(). For example, ALBANIA has ordinal 0 and code 8, so a value stored by ordinal would
	 * not round-trip through fromCode.
	 */
	ALBANIA((short)8,"AL"),
	ANDORRA((short)20,"AD"),
	AUSTRALIA((short)36,"AU"),
	BELARUS_WHITE_RUSSIA((short)112,"BY"),
	BELGIUM((short)56,"BE"),
	ECUADOR((short)218,"EC"),
	BOSNIA_AND_HERZEGOVINA((short)70,"BA"),
	BULGARIA((short)100,"BG"),
	GERMANY((short)276,"DE"),
	DENMARK((short)208,"DK"),
	ESTONIA((short)233,"EE"),
	FAROE_ISLANDS((short)234,"FO"),
	FINLAND((short)246,"FI"),
	FRANCE((short)250,"FR"),
	GREECE((short)300,"GR"),
	UNITED_KINGDOM((short)826,"GB"),
	IRELAND((short)372,"IE"),
	ICELAND((short)352,"IS"),
	ISRAEL((short)376,"IL"),
	ITALY((short)380,"IT"),
	CANADA((short)124,"CA"),
	KOSOVO((short)383,"XK"),
	CROATIA((short)191,"HR"),
	LATVIA((short)428,"LV"),
	LIBYA((short)434,"LY"),
	LIECHTENSTEIN((short)438,"LI"),
	LITHUANIA((short)440,"LT"),
	LUXEMBOURG((short)442,"LU"),
	MALTA((short)470,"MT"),
	MOLDOVA((short)498,"MD"),
	MONACO((short)492,"MC"),
	MONTENEGRO((short)499,"ME"),
	NEW_ZEALAND((short)554,"NZ"),
	NETHERLANDS((short)528,"NL"),
	NORTHERN_MACEDONIA((short)807,"MK"),
	NORWAY((short)578,"NO"),
	POLAND((short)616,"PL"),
	PORTUGAL((short)620,"PT"),
	ROMANIA((short)642,"RO"),
	RUSSIAN_FEDERATION((short)643,"RU"),
	SAN_MARINO((short)674,"SM"),
	SWEDEN((short)752,"SE"),
	SWITZERLAND((short)756,"CH"),
	SERBIA((short)688,"RS"),
	SLOVAKIA((short)703,"SK"),
	SLOVENIA((short)705,"SI"),
	SPAIN((short)724,"ES"),
	CZECH_REPUBLIC((short)203,"CZ"),
	TURKEY((short)792,"TR"),
	UKRAINE((short)804,"UA"),
	HUNGARY((short)348,"HU"),
	VATICAN_CITY((short)336,"VA"),
	UNITED_STATES((short)840,"US"),
	CYPRUS((short)196,"CY"),
	AUSTRIA((short)40,"AT"); 

	private Country(short code, String alpha2) {
		this.code = code;
		// Stores a new String copy of the argument; fromAlpha2 compares by content, so the copy's
		// identity does not affect lookups.
		this.alpha2 = alpha2 != null ? new String(alpha2) : null;
	}

	/* CODE */

	private final short code;

	public short code() {
		return this.code;
	}

	/* CODE */

	public static Country fromCode(short code) throws IllegalArgumentException {
		// Returns the first constant whose code equals the argument. Each code appears once, so
		// (short)276 gives GERMANY, while an unlisted code such as 0 throws.
		for(Country entry: Country.values()) {
			if(entry.code == code) {
				return entry;
			}
		}
		throw new IllegalArgumentException("unknown code " + Short.toString(code));
	}

	/* ALPHA_2 */

	private final String alpha2;

	public String alpha2() {
		return this.alpha2;
	}

	/* ALPHA_2 */

	public static List<Country> fromAlpha2(String alpha2) {
		List<Country> result = new ArrayList<Country>();
		for(Country entry: Country.values()) {
			// Every constant has a non-null alpha2, so a null argument fails this test for all of
			// them and yields an empty list.
			if(
				(alpha2 == null) ^ (entry.alpha2 == null)
			) continue;
			// compareTo is exact and case-sensitive: "CH" gives [SWITZERLAND], while "ch" gives an
			// empty list.
			if(alpha2 != null && alpha2.compareTo(entry.alpha2) != 0) continue;
			result.add(entry);
		}
		return result;
	}

	public static String[] containerName() {
		// Builds a new array on each call, so a caller that changes the result does not affect
		// later calls.
		return new String[]{
			"org:melmetra:lifestock:kernel:account1:Business:address!postalCountry", "org:melmetra:kernel:product1:SalesTaxTypeGroup:taxAuthorityCountry", "org:melmetra:kernel:account1:Contact:address!postalCountry", "org:melmetra:kernel:address1:PostalAddressable:postalCountry", "org:melmetra:kernel:account1:SearchIndexEntry:postalCountry", "org:melmetra:kernel:account1:Contact:citizenship"
		};
	}

}
