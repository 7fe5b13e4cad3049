package org.melmetra.lifestock.kernel.interface1.jmi1;

import java.math.BigDecimal;
import java.util.Date;

/**
 * The ContractT interface represents a Contract.
 * 
 */
public interface ContractT
    extends org.openmdx.base.accessor.jmi.cci.RefStruct_1_0,
        org.melmetra.lifestock.kernel.interface1.cci2.ContractT {

    /**
     * Comment.
     * 
     */
    public String getComment(
    );

    /**
     * Date of contract.
     * 
     */
    public Date getContractDate(
    );

    /**
     * Id of contract.
     * 
     */
    public String getContractId(
    );

    /**
     * Numeric code for contract operation.
     * 
     */
    public int getOperation(
    );

    /**
     * Order id.
     * 
     */
    public String getOrderId(
    );

    /**
     * Paid amount.
     * 
     */
    public BigDecimal getPaidAmount(
    );

    /**
     * Partner id.
     * 
     */
    public String getPartnerId(
    );

    /**
     * Payment terms.
     * 
     */
    public Short getPaymentTerms(
    );

    /**
     * Related product id.
     * 
     */
    public String getRelatedProductId(
    );

    /**
     * Reporter id.
     * 
     */
    public String getReporterId(
    );

    /**
     * Resource id.
     * 
     */
    public String getResourceId(
    );

    /**
     * Route id.
     * 
     */
    public String getRouteId(
    );

    /**
     * Planned execution date of route.
     * 
     */
    public Date getRoutePlannedExecutionAt(
    );

    /**
     * Id of third party.
     * 
     */
    public String getThirdpartyId(
    );

    /**
     * Total amount including taxes.
     * 
     */
    public BigDecimal getTotalAmountIncludingTax(
    );

    /**
     * Type id of contract.
     * 
     */
    public String getTypeId(
    );

    /**
     * Flag indicating if contract is pending.
     * 
     */
    public boolean isPending(
    );

}
