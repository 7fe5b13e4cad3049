/*
 * Maps currencies to a short numeric code and an alphabetic code string that equals each
 * constant's name. fromCode scans values() to resolve a stored code and throws
 * IllegalArgumentException for an unknown one. fromAlpha gathers all constants whose alpha matches
 * exactly. containerName reports the qualified attribute names that carry these codes, plus one
 * bare "currency".
 */
package net.welvobex.base.codes;

import java.util.ArrayList;
import java.util.List;

//
// org:melmetra:kernel:activity1:WorkAndExpenseRecord:billingCurrency
// org:melmetra:kernel:contract1:SalesContractCreator:contractCurrency
// org:melmetra:kernel:activity1:ResourceAddWorkRecordParams:rateCurrency
// org:melmetra:kernel:product1:AbstractProductPrice:priceCurrency
// org:melmetra:kernel:account1:Contact:annualIncomeCurrency
// org:melmetra:kernel:activity1:ActivityAddWorkRecordParams:rateCurrency
// org:melmetra:kernel:contract1:CreateSalesContractParams:contractCurrency
// org:melmetra:kernel:product1:AbstractPriceLevel:priceCurrency
// org:melmetra:kernel:depot1:FxRate:currencyBuy
// org:melmetra:kernel:forecast1:ValueBasedSalesVolumeBudgetPosition:currency
// org:melmetra:kernel:account1:RevenueReport:reportingCurrency
// org:melmetra:kernel:account1:CreditLimit:creditCurrency
// org:melmetra:kernel:activity1:WorkReportEntry:billingCurrency
// org:melmetra:kernel:activity1:ResourceRate:rateCurrency
// org:melmetra:kernel:activity1:ResourceAddExpenseRecordParams:rateCurrency
// org:melmetra:kernel:contract1:AbstractCreditLimit:creditCurrency
// currency
// org:melmetra:kernel:activity1:FilteredWorkRecord:billingCurrency
// org:melmetra:kernel:contract1:SalesContract:contractCurrency
// org:melmetra:kernel:depot1:FxRate:currencySell
// org:melmetra:kernel:activity1:ActivityAddExpenseRecordParams:rateCurrency
//

public enum Currency {

	/**
	 * Constants are in alphabetical order of alpha, not in code order, so ordinal() is unrelated
	 * to code(); for example, AUD has ordinal 0 and code 36.
	 */
	AUD((short)36,"AUD"),
	BRL((short)986,"BRL"),
	CAD((short)124,"CAD"),
	CHE((short)947,"CHE"),
	CHF((short)756,"CHF"),
	CHW((short)948,"CHW"),
	CNY((short)156,"CNY"),
	CZK((short)203,"CZK"),
	EUR((short)978,"EUR"),
	GBP((short)826,"GBP"),
	HKD((short)344,"HKD"),
	JPY((short)392,"JPY"),
	RON((short)946,"RON"),
	SEK((short)752,"SEK"),
	SGD((short)702,"SGD"),
	USD((short)840,"USD"),
	ZAR((short)710,"ZAR");

	/**
	 * Stores a new String copy of alpha. A null argument would store null, though no constant
	 * passes one.
	 */
	private Currency(short code, String alpha) {
		this.code = code;
		this.alpha = alpha != null ? new String(alpha) : null;
	}

	/* CODE */

	private final short code;

	public short code() {
		return this.code;
	}

	/* CODE */

	public static Currency fromCode(short code) throws IllegalArgumentException {
		// The codes are distinct, so the scan finds at most one constant: (short)978 gives EUR,
		// and (short)0 throws. Every code is below 1000, well inside the short range.
		for(Currency entry: Currency.values()) {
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

	public static List<Currency> fromAlpha(String alpha) {
		List<Currency> result = new ArrayList<Currency>();
		for(Currency entry: Currency.values()) {
			// Skips entries where exactly one side is null. Since no constant has a null alpha,
			// fromAlpha(null) returns an empty list rather than throwing.
			if(
				(alpha == null) ^ (entry.alpha == null)
			) continue;
			// Exact, case-sensitive match: "USD" gives [USD], while "usd" gives an empty list
			// because compareTo returns nonzero.
			if(alpha != null && alpha.compareTo(entry.alpha) != 0) continue;
			// The list is newly allocated on each call, so callers may change it without touching
			// the enum.
			result.add(entry);
		}
		return result;
	}

	public static String[] containerName() {
		// Returns a new array of 21 names on each call.
		return new String[]{
			"org:melmetra:kernel:activity1:WorkAndExpenseRecord:billingCurrency", "org:melmetra:kernel:contract1:SalesContractCreator:contractCurrency", "org:melmetra:kernel:activity1:ResourceAddWorkRecordParams:rateCurrency", "org:melmetra:kernel:product1:AbstractProductPrice:priceCurrency", "org:melmetra:kernel:account1:Contact:annualIncomeCurrency", "org:melmetra:kernel:activity1:ActivityAddWorkRecordParams:rateCurrency", "org:melmetra:kernel:contract1:CreateSalesContractParams:contractCurrency", "org:melmetra:kernel:product1:AbstractPriceLevel:priceCurrency", "org:melmetra:kernel:depot1:FxRate:currencyBuy", "org:melmetra:kernel:forecast1:ValueBasedSalesVolumeBudgetPosition:currency", "org:melmetra:kernel:account1:RevenueReport:reportingCurrency", "org:melmetra:kernel:account1:CreditLimit:creditCurrency", "org:melmetra:kernel:activity1:WorkReportEntry:billingCurrency", "org:melmetra:kernel:activity1:ResourceRate:rateCurrency", "org:melmetra:kernel:activity1:ResourceAddExpenseRecordParams:rateCurrency", "org:melmetra:kernel:contract1:AbstractCreditLimit:creditCurrency", "currency", "org:melmetra:kernel:activity1:FilteredWorkRecord:billingCurrency", "org:melmetra:kernel:contract1:SalesContract:contractCurrency", "org:melmetra:kernel:depot1:FxRate:currencySell", "org:melmetra:kernel:activity1:ActivityAddExpenseRecordParams:rateCurrency"
		};
	}

}
