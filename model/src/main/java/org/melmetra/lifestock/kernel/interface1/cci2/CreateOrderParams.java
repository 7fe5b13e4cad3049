/*
 * Read-only inputs for creating an order: contract, contract type, partner, related product and
 * reporter identifiers, plus a name, a note, a customer reference, and a BigDecimal latitude and
 * longitude.
 */
package org.melmetra.lifestock.kernel.interface1.cci2;

import java.math.BigDecimal;

@SuppressWarnings("unused")
public interface CreateOrderParams {

    /**
     * One constant per getter below, with the same names in the same order.
     */
    public enum Member {
        contractId,
        contractTypeId,
        customerReference,
        latitude,
        longitude,
        name,
        note,
        partnerId,
        relatedProductId,
        reporterId
    }

    String getContractId();
    String getContractTypeId();
    String getCustomerReference();
    BigDecimal getLatitude();
    BigDecimal getLongitude();
    String getName();
    String getNote();
    String getPartnerId();
    String getRelatedProductId();
    String getReporterId();
}
