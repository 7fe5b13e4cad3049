/*
 * Read-only view of a product: its identity, descriptions, quantities, prices, weights, ownership
 * and several id lists. Nested values such as configuration items, coordinates and media info come
 * back as typed lists. Boxed Integer, Boolean, BigDecimal and Date returns can be null.
 */
package org.melmetra.lifestock.kernel.interface1.cci2;

import java.util.List;

/**
 * ProductT<br>
 */
public interface ProductT {

    public String getAlternateNumber(
    );

    /**
     * alternateNumbers is a list feature separate from the single alternateNumber above.
     */
    public List<String> getAlternateNumbers(
    );

    public java.util.Date getBirthdate(
    );

    public List<String> getChoiceIds(
    );

    public List<String> getClassificationIds(
    );

    /**
     * The generic element type is fixed by the caller's assignment target, as long as it extends
     * ConfigItemT. getCoordinates and getMediaInfo work the same way.
     */
    public <T extends ConfigItemT> List<T> getConfiguration(
    );

    public <T extends LngLatT> List<T> getCoordinates(
    );

    public java.math.BigDecimal getDefaultQuantity(
    );

    public String getDescriptionExternal(
    );

    public String getDescriptionInternal(
    );

    public String getDetailsDocument(
    );

    public String getEan(
    );

    public String getImageId(
    );

    public java.math.BigDecimal getLastWeight(
    );

    public java.util.Date getLastWeightingDate(
    );

    public List<String> getLocationIds(
    );

    public java.math.BigDecimal getMaxQuantity(
    );

    public List<String> getMediaIds(
    );

    public <T extends MediaInfoT> List<T> getMediaInfo(
    );

    public java.math.BigDecimal getMinQuantity(
    );

    public String getName(
    );

    public List<String> getOptionIds(
    );

    public String getOwnerId(
    );

    public String getOwnerName(
    );

    public java.math.BigDecimal getPricePerUnit(
    );

    public String getProductId(
    );

    public java.lang.Integer getProductType(
    );

    public String getResponsibleId(
    );

    public String getResponsibleName(
    );

    public java.math.BigDecimal getSalesTaxRate(
    );

    public String getSerialNumber(
    );

    public String getSortKey(
    );

    public String getUomName(
    );

    /**
     * The getter uses the is prefix because it returns a Boolean, but its Member constant is plain
     * worktime.
     */
    public java.lang.Boolean isWorktime(
    );

    /**
     * The enum has 34 constants, one per getter and in getter order, for naming features without
     * calling their getters.
     */
    public static enum Member {
        alternateNumber,
        alternateNumbers,
        birthdate,
        choiceIds,
        classificationIds,
        configuration,
        coordinates,
        defaultQuantity,
        descriptionExternal,
        descriptionInternal,
        detailsDocument,
        ean,
        imageId,
        lastWeight,
        lastWeightingDate,
        locationIds,
        maxQuantity,
        mediaIds,
        mediaInfo,
        minQuantity,
        name,
        optionIds,
        ownerId,
        ownerName,
        pricePerUnit,
        productId,
        productType,
        responsibleId,
        responsibleName,
        salesTaxRate,
        serialNumber,
        sortKey,
        uomName,
        worktime;
    }

}
