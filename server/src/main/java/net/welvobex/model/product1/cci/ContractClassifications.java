package net.welvobex.model.product1.cci;

import javax.jdo.PersistenceManager;

import org.melmetra.lifestock.kernel.product1.jmi1.AcoProductClassification;
import org.openmdx.base.naming.Path;

/**
 * The Enum ContractClassifications.
 */
public enum ContractClassifications {

	/** The special features. */
	SPECIAL_FEATTURES(
			"xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/productClassification/RCUDV7EOYT23NSO8QA0TXCW0S"),

	/** The product credit. */
	CREDIT_PRODUCTS(
			"xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/productClassification/3J5G5WMMIY3TUJ4HF735VHUSS"),

	/** The product discount and installment. */
	DISCOUNT_AND_INSTALLMENT(
			"xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/productClassification/LIVHQS70LZPPFGGX2357DWNOQ"),

	/** The product discount. */
	DISCOUNT(
			"xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/productClassification/LIVHQSQQX49GJGGX2357DWNOQ"),

	/** The product absolute discount. */
	DISCOUNT_ABSOLUTE(
			"xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/productClassification/35QTR0KKCEOZ39OZYY9QMDBJK"),

	/** The product group discount. */
	GROUP_DISCOUNT(
			"xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/productClassification/9AO7YKTS3AFVSGSB5KQ11LHH9"),

	/** The product installment. */
	INSTALLMENT(
			"xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/productClassification/LIVHQSYN1KHCZGGX2357DWNOQ"),

	/** The Supplementary sheet invoice. */
	SUPPLEMENTARY_SHEET_INVOICE(
			"xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/productClassification/9F5KPBX5GJNJEBOO3C2NFAIM3"),

	/** The non-contract related position. */
	NOT_ON_CONTRACT(
			"xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/productClassification/RCUDVC6CNLTYBSO8QA0TXCW0S"),

	/** The product position group. */
	POSITION_GROUP(
			"xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/productClassification/R8H8O3JCO8X5Y1DWKDT9LQU8G"),

	/** ACCOUNTING. **/
	COST_ACCOUNTING_FINANCE_ORDEROBJECT_DEBIT(
	        "xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/productClassification/R6LMON48QANZFF770M4CK0RC8"),
	/**
	 * Debit and credit order objects are separate classifications with their own paths, so code
	 * that handles both sides must check each constant.
	 */
	COST_ACCOUNTING_FINANCE_ORDEROBJECT_CREDIT(
	        "xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/productClassification/R6LMONC4UQVVVF770M4CK0RC8"),

	/**
	 * The quantity pair mirrors the finance pair but points to different classifications. A
	 * finance constant never equals a quantity one.
	 */
	COST_ACCOUNTING_QUANTITY_ORDEROBJECT_DEBIT(
	        "xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/productClassification/9MX0EMQ3WRY7KR0ZNXY6WJX4A"),
	COST_ACCOUNTING_QUANTITY_ORDEROBJECT_CREDIT(
	        "xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/productClassification/L4GSOA5K1W1RK4QCILUHFJCH6"),

    /** The TAX class for tax exceptions. */
    TAX_EXCEPTIONS(
            "xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/productClassification/RKFGJJMZ9UPK7PSAGXX548U9W"),

    /** The TAX class for conditional tax exceptions. */
    CONDITIONAL_TAX_EXCEPTIONS(
            "xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/productClassification/R5BZRJVS5MW9ZN2VCR7IOZDBV")
    ;

	/** The id. */
	private final Path id;

	/**
	 * Instantiates a new contract classification.
	 *
	 * @param id
	 *            the id
	 */
	private ContractClassifications(String id) {
		// The string is parsed into a Path once, when the enum is initialised. A malformed value
		// would fail initialisation of the whole enum, not just this constant.
		this.id = new Path(id);
	}

	/**
	 * Path.
	 *
	 * @return the path
	 */
	public Path path() {
		// Returns the same Path instance on every call. Callers can compare it with refGetPath()
		// of loaded objects without a datastore lookup.
		return id;
	}

	/**
	 * Loads the classification.
	 *
	 * @param pm
	 *            the pm
	 * @return the product classification
	 */
	public AcoProductClassification get(PersistenceManager pm) {
		// Resolves the classification through the given manager, so the returned object belongs to
		// pm and not to any other manager.
		return pm.getObjectById(AcoProductClassification.class, id);
	}

}
