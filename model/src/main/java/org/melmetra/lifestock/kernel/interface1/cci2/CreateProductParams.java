/*
 * Read-only inputs for creating a product: contract, contract type, owner and responsible
 * identifiers, plus a name, alternate and serial numbers, an internal description, and a
 * BigDecimal latitude and longitude.
 */
package org.melmetra.lifestock.kernel.interface1.cci2;

import java.math.BigDecimal;

public interface CreateProductParams {

    /**
     * One constant per getter below, with the same names in the same order.
     */
    public enum Member {
        alternateNumber,
        contractId,
        contractTypeId,
        descriptionInternal,
        latitude,
        longitude,
        name,
        ownerId,
        responsibleId,
        serialNumber
    }

    String getAlternateNumber();
    String getContractId();
    String getContractTypeId();
    String getDescriptionInternal();
    BigDecimal getLatitude();
    BigDecimal getLongitude();
    String getName();
    String getOwnerId();
    String getResponsibleId();
    String getSerialNumber();

}
