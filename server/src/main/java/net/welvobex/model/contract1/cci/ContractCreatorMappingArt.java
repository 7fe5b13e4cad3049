/*
 * Mapping types, stored in JSON by their exact constant name.
 */
package net.welvobex.model.contract1.cci;

public enum ContractCreatorMappingArt {
	SALES_ORDER_FROM_QUOTE,
	SCHEDULED_ORDER_FROM_SALES_ORDER,
	INVOICE_FROM_SALES_ORDER
}
