/*
 * Maps each contract kind to a short code and three attributes: a credit flag, a contract class
 * name and a one-letter number prefix. fromCode turns a stored code back into its constant. The
 * finders fromIsCreditType, fromContractClass and fromNumberPrefix scan values() in declaration
 * order and collect every match into a new list. containerName returns the qualified attribute
 * name that carries these codes.
 */
package net.welvobex.base.codes;

import java.util.ArrayList;
import java.util.List;

// org:melmetra:kernel:contract1:ContractType:contractType

public enum ContractType {

	/**
	 * Each isCreditType string goes through Boolean.valueOf, which yields true only for "true" in
	 * any case. So "null" here becomes false, not null, and DELIVERY_ADVICE reports false.
	 */
	DELIVERY_ADVICE((short)110,"null","DeliveryAdvice","P"),
	INVOICE((short)5,"false","Invoice","R"),
	CREDIT_CUSTOMER((short)125,"true","Invoice","G"),
	SCHEDULED_ORDER((short)120,"false","ScheduledOrder","D"),
	SCHEDULED_TRANSPORT_LOAD((short)121,"true","ScheduledOrder","L"),
	SCHEDULED_TRANSPORT_UNLOAD((short)122,"false","ScheduledOrder","M"),
	INVOICE_SUPPLIER((short)130,"true","Invoice","U"),
	CREDIT_SUPPLIER((short)135,"false","Invoice","K"),
	INVENTORY((short)140,"false","Invoice","I"),
	SALES_ORDER_SUPPLIER((short)150,"true","SalesOrder","B"),
	QUOTE((short)3,"false","Quote","O"),
	SALES_ORDER((short)4,"false","SalesOrder","A");

	private ContractType(short code, String isCreditType, String contractClass, String numberPrefix) {
		this.code = code;
		// Only a real null argument gives a null flag, and no constant passes one, so
		// fromIsCreditType(null) returns an empty list.
		this.isCreditType = isCreditType != null ? Boolean.valueOf(isCreditType) : null;
		this.contractClass = contractClass != null ? new String(contractClass) : null;
		this.numberPrefix = numberPrefix != null ? new String(numberPrefix) : null;
	}

	/* CODE */

	private final short code;

	public short code() {
		return this.code;
	}

	/* CODE */

	public static ContractType fromCode(short code) throws IllegalArgumentException {
		// Linear scan over the 12 constants. The codes are distinct, so at most one matches; for
		// example, (short)121 gives SCHEDULED_TRANSPORT_LOAD.
		for(ContractType entry: ContractType.values()) {
			if(entry.code == code) {
				return entry;
			}
		}
		throw new IllegalArgumentException("unknown code " + Short.toString(code));
	}

	/* IS_CREDIT_TYPE */

	private final Boolean isCreditType;

	public Boolean isCreditType() {
		return this.isCreditType;
	}

	/* IS_CREDIT_TYPE */

	public static List<ContractType> fromIsCreditType(Boolean isCreditType) {
		List<ContractType> result = new ArrayList<ContractType>();
		for(ContractType entry: ContractType.values()) {
			// Skips an entry when exactly one side is null, so a null filter matches only null
			// flags and compareTo below never receives null.
			if(
				(isCreditType == null) ^ (entry.isCreditType == null)
			) continue;
			if(isCreditType != null && isCreditType.compareTo(entry.isCreditType) != 0) continue;
			result.add(entry);
		}
		return result;
	}

	/* CONTRACT_CLASS */

	private final String contractClass;

	public String contractClass() {
		return this.contractClass;
	}

	/* CONTRACT_CLASS */

	public static List<ContractType> fromContractClass(String contractClass) {
		List<ContractType> result = new ArrayList<ContractType>();
		// Example: "Invoice" collects INVOICE, CREDIT_CUSTOMER, INVOICE_SUPPLIER, CREDIT_SUPPLIER
		// and INVENTORY in that order; the match is exact and case-sensitive.
		for(ContractType entry: ContractType.values()) {
			if(
				(contractClass == null) ^ (entry.contractClass == null)
			) continue;
			if(contractClass != null && contractClass.compareTo(entry.contractClass) != 0) continue;
			result.add(entry);
		}
		return result;
	}

	/* NUMBER_PREFIX */

	private final String numberPrefix;

	public String numberPrefix() {
		return this.numberPrefix;
	}

	/* NUMBER_PREFIX */

	public static List<ContractType> fromNumberPrefix(String numberPrefix) {
		List<ContractType> result = new ArrayList<ContractType>();
		// The prefixes are distinct, so the list holds at most one entry; for example, "L" gives
		// [SCHEDULED_TRANSPORT_LOAD].
		for(ContractType entry: ContractType.values()) {
			if(
				(numberPrefix == null) ^ (entry.numberPrefix == null)
			) continue;
			if(numberPrefix != null && numberPrefix.compareTo(entry.numberPrefix) != 0) continue;
			result.add(entry);
		}
		return result;
	}

	/* CONTRACT TYPES */

	public static String[] containerName() {
		return new String[]{
			"org:melmetra:kernel:contract1:ContractType:contractType"
		};
	}

}
