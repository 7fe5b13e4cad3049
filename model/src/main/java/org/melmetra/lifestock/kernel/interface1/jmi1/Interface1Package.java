package org.melmetra.lifestock.kernel.interface1.jmi1;

import javax.jmi.reflect.RefPackage;

import org.melmetra.lifestock.kernel.interface1.cci2.ExternalInterfaceQuery;
import org.melmetra.lifestock.kernel.interface1.cci2.MdcInterface_V1Query;
import org.melmetra.lifestock.kernel.interface1.cci2.SegmentQuery;

/**
 * Package interface1
 * 
 */
public interface Interface1Package
    extends RefPackage {

    /**
     * The java package implementation package's xri authority
     * 
     */
    public final static String AUTHORITY_XRI = "xri://@openmdx*org.melmetra.lifestock.kernel.interface1";

    /**
     * Factory method for instances of class <code>AddressT</code>.
     * 
     * @param address
     * @param addressId
     * @param addressType
     * @param comment
     */
    public org.melmetra.lifestock.kernel.interface1.jmi1.AddressT createAddressT(
        java.lang.String address,
        java.lang.String addressId,
        int addressType,
        java.lang.String comment
    );

    /**
     * Factory method for instances of class <code>LocationT</code>.
     * 
     * @param locationId
     * @param kind
     * @param name
     * @param keywords
     * @param description
     */
    public org.melmetra.lifestock.kernel.interface1.jmi1.LocationT createLocationT(
        java.lang.String locationId,
        java.lang.Integer kind,
        java.lang.String name,
        java.util.List<java.lang.String> keywords,
        java.lang.String description
    );

    /**
     * Factory method for instances of class <code>LocationTraceT</code>.
     * 
     * @param latitude
     * @param longitude
     * @param speed
     * @param time
     */
    public org.melmetra.lifestock.kernel.interface1.jmi1.LocationTraceT createLocationTraceT(
        java.math.BigDecimal latitude,
        java.math.BigDecimal longitude,
        java.math.BigDecimal speed,
        java.util.Date time
    );

    /**
     * Factory method for instances of class <code>MediaT</code>.
     * 
     * @param content
     * @param mediaId
     * @param mimeType
     * @param name
     */
    public org.melmetra.lifestock.kernel.interface1.jmi1.MediaT createMediaT(
        byte[] content,
        java.lang.String mediaId,
        java.lang.String mimeType,
        java.lang.String name
    );

    /**
     * Factory method for instances of class <code>MediaInfoT</code>.
     * 
     * @param isDetails
     * @param isTimeDetails
     * @param mediaId
     * @param mimeType
     * @param name
     */
    public org.melmetra.lifestock.kernel.interface1.jmi1.MediaInfoT createMediaInfoT(
        java.lang.Boolean isDetails,
        java.lang.Boolean isTimeDetails,
        java.lang.String mediaId,
        java.lang.String mimeType,
        java.lang.String name
    );

    /**
     * Factory method for instances of class <code>AccountT</code>.
     * 
     * @param accountId
     * @param accountNumber
     * @param address
     * @param locations
     * @param detailsDocument
     * @param employerId
     * @param phoneNumbers
     * @param firstName
     * @param emails
     * @param name
     * @param tags
     * @param groupIds
     * @param mediaInfos
     * @param note
     * @param warningText
     * @param employerName
     */
    public org.melmetra.lifestock.kernel.interface1.jmi1.AccountT createAccountT(
        java.lang.String accountId,
        java.lang.String accountNumber,
        java.util.List<org.melmetra.lifestock.kernel.interface1.jmi1.AddressT> address,
        java.util.List<org.melmetra.lifestock.kernel.interface1.jmi1.LngLatT> locations,
        java.lang.String detailsDocument,
        java.lang.String employerId,
        java.util.List<java.lang.String> phoneNumbers,
        java.lang.String firstName,
        java.util.List<java.lang.String> emails,
        java.lang.String name,
        java.util.List<java.lang.String> tags,
        java.util.List<java.lang.String> groupIds,
        java.util.List<org.melmetra.lifestock.kernel.interface1.jmi1.MediaInfoT> mediaInfos,
        java.lang.String note,
        java.lang.String warningText,
        java.lang.String employerName
    );

    /**
     * Factory method for instances of class <code>ProductT</code>.
     * 
     * @param productId
     * @param keywords
     * @param createdAt
     * @param mediaIds
     * @param tags
     * @param specAttributes
     * @param locations
     * @param price
     * @param name
     * @param alternateNumber
     * @param serialNumber
     * @param ownerId
     * @param responsibleId
     * @param volume
     * @param expiresAt
     * @param categories
     * @param weight
     * @param contractIds
     * @param mediaInfos
     * @param listPrice
     * @param descriptionInternal
     * @param groupIds
     * @param contractId
     * @param contractTypeId
     * @param latitude
     * @param description
     * @param specAttributeMask
     * @param details
     * @param customerReference
     * @param longitude
     * @param extraInfo
     * @param reporterId
     * @param resourceId
     * @param active
     */
    public org.melmetra.lifestock.kernel.interface1.jmi1.ProductT createProductT(
        java.lang.String productId,
        java.util.List<java.lang.String> keywords,
        java.util.Date createdAt,
        java.util.List<java.lang.String> mediaIds,
        java.util.List<java.lang.String> tags,
        java.util.List<org.melmetra.lifestock.kernel.interface1.jmi1.ConfigItemT> specAttributes,
        java.util.List<org.melmetra.lifestock.kernel.interface1.jmi1.LngLatT> locations,
        java.math.BigDecimal price,
        java.lang.String name,
        java.lang.String alternateNumber,
        java.lang.String serialNumber,
        java.lang.String ownerId,
        java.lang.String responsibleId,
        java.math.BigDecimal volume,
        java.util.Date expiresAt,
        java.util.List<java.lang.String> categories,
        java.math.BigDecimal weight,
        java.util.List<java.lang.String> contractIds,
        java.util.List<org.melmetra.lifestock.kernel.interface1.jmi1.MediaInfoT> mediaInfos,
        java.math.BigDecimal listPrice,
        java.lang.String descriptionInternal,
        java.util.List<java.lang.String> groupIds,
        java.lang.String contractId,
        java.lang.String contractTypeId,
        java.math.BigDecimal latitude,
        java.lang.String description,
        java.lang.Integer specAttributeMask,
        java.lang.String details,
        java.lang.String customerReference,
        java.math.BigDecimal longitude,
        java.lang.String extraInfo,
        java.lang.String reporterId,
        java.lang.String resourceId,
        java.lang.Boolean active
    );

    /**
     * Factory method for instances of class <code>ExternalInterfaceQuery</code>.
     * 
     */
    public ExternalInterfaceQuery createExternalInterfaceQuery(
    );

    /**
     * Factory method for instances of class <code>SegmentQuery</code>.
     * 
     */
    public SegmentQuery createSegmentQuery(
    );

    /**
     * Factory method for instances of class <code>MdcInterface_V1Query</code>.
     * 
     */
    public MdcInterface_V1Query createMdcInterface_V1Query(
    );

    /**
     * Factory method for instances of class <code>KeywordListT</code>.
     * 
     * @param keywords
     * @param name
     */
    public org.melmetra.lifestock.kernel.interface1.jmi1.KeywordListT createKeywordListT(
        java.util.List<java.lang.String> keywords,
        java.lang.String name
    );

    /**
     * Factory method for instances of class <code>BusinessConfigT</code>.
     * 
     * @param businessId
     * @param businessName
     * @param businessAddress
     * @param clientEmployeeGroupId
     * @param contactId
     * @param contactName
     * @param locations
     * @param currency
     * @param stati
     * @param keywordLists
     * @param isLocationTraceEnabled
     * @param logo
     * @param mediaInfos
     * @param numberSpecs
     * @param isOrderPositionsLocked
     * @param resources
     * @param settingsProtection
     * @param vatNumber
     */
    public org.melmetra.lifestock.kernel.interface1.jmi1.BusinessConfigT createBusinessConfigT(
        java.lang.String businessId,
        java.lang.String businessName,
        java.lang.String businessAddress,
        java.lang.String clientEmployeeGroupId,
        java.lang.String contactId,
        java.lang.String contactName,
        java.util.List<org.melmetra.lifestock.kernel.interface1.jmi1.LngLatT> locations,
        java.lang.String currency,
        java.util.List<java.lang.Integer> stati,
        java.util.List<org.melmetra.lifestock.kernel.interface1.jmi1.KeywordListT> keywordLists,
        java.lang.Boolean isLocationTraceEnabled,
        byte[] logo,
        java.util.List<org.melmetra.lifestock.kernel.interface1.jmi1.MediaInfoT> mediaInfos,
        java.util.List<org.melmetra.lifestock.kernel.interface1.jmi1.NumberSpecT> numberSpecs,
        java.lang.Boolean isOrderPositionsLocked,
        java.util.List<org.melmetra.lifestock.kernel.interface1.jmi1.ResourceT> resources,
        java.lang.String settingsProtection,
        java.lang.String vatNumber
    );

    /**
     * Factory method for instances of class <code>ContractTypeT</code>.
     * 
     * @param allowedDays
     * @param allowedBackdatingDays
     * @param calculationRule
     * @param canCreateOrder
     * @param canCreateRelatedProduct
     * @param isCanReopenReport
     * @param clientGroupId
     * @param clientGroupName
     * @param configItems
     * @param contractTypeId
     * @param contractTypeType
     * @param copyOrderPositions
     * @param createDispoPositionsWithQuantity
     * @param extendedProductClassificationId
     * @param insertFromMemoList
     * @param inventoryBookings
     * @param name
     * @param nonDeliminatedProductSelection
     * @param orderGroupId
     * @param orderGroupName
     * @param orderProductClassificationId
     * @param partnerNavigationEnabled
     * @param partnerSpecificPositionSelection
     * @param positionCreation
     * @param positionTemplate
     * @param priority
     * @param productClassificationAutoId
     * @param productClassificationAutoName
     * @param productClassificationId
     * @param productClassificationName
     * @param productsNewerThan
     * @param relatedProductClassificationId
     * @param relatedProductClassificationName
     * @param relatedProductIsCustomerSpecific
     * @param reportType
     * @param shortenedPositionCreation
     * @param isSticky
     * @param thirdpartyGroupId
     * @param thirdpartyGroupName
     * @param thirdpartyLabel
     * @param timeLag
     * @param positionCreationModes
     */
    public org.melmetra.lifestock.kernel.interface1.jmi1.ContractTypeT createContractTypeT(
        java.util.List<java.lang.Integer> allowedDays,
        java.lang.Integer allowedBackdatingDays,
        java.lang.Integer calculationRule,
        java.lang.Boolean canCreateOrder,
        java.lang.Boolean canCreateRelatedProduct,
        java.lang.Boolean isCanReopenReport,
        java.lang.String clientGroupId,
        java.lang.String clientGroupName,
        java.util.List<org.melmetra.lifestock.kernel.interface1.jmi1.ConfigItemT> configItems,
        java.lang.String contractTypeId,
        short contractTypeType,
        java.lang.Boolean copyOrderPositions,
        java.lang.Boolean createDispoPositionsWithQuantity,
        java.lang.String extendedProductClassificationId,
        java.lang.Boolean insertFromMemoList,
        java.lang.Short inventoryBookings,
        java.lang.String name,
        java.lang.Boolean nonDeliminatedProductSelection,
        java.lang.String orderGroupId,
        java.lang.String orderGroupName,
        java.lang.String orderProductClassificationId,
        java.lang.Boolean partnerNavigationEnabled,
        java.lang.Boolean partnerSpecificPositionSelection,
        java.lang.Integer positionCreation,
        java.lang.String positionTemplate,
        java.lang.Short priority,
        java.lang.String productClassificationAutoId,
        java.lang.String productClassificationAutoName,
        java.lang.String productClassificationId,
        java.lang.String productClassificationName,
        java.lang.Integer productsNewerThan,
        java.lang.String relatedProductClassificationId,
        java.lang.String relatedProductClassificationName,
        java.lang.Boolean relatedProductIsCustomerSpecific,
        int reportType,
        java.lang.Boolean shortenedPositionCreation,
        java.lang.Boolean isSticky,
        java.lang.String thirdpartyGroupId,
        java.lang.String thirdpartyGroupName,
        java.lang.String thirdpartyLabel,
        java.lang.Integer timeLag,
        java.util.List<java.lang.Integer> positionCreationModes
    );

    /**
     * Factory method for instances of class <code>NumberSpecT</code>.
     * 
     * @param format
     * @param helpText
     * @param numberType
     * @param prefix
     * @param scope
     * @param isSearchable
     */
    public org.melmetra.lifestock.kernel.interface1.jmi1.NumberSpecT createNumberSpecT(
        java.lang.String format,
        java.lang.String helpText,
        int numberType,
        java.lang.String prefix,
        int scope,
        java.lang.Boolean isSearchable
    );

    /**
     * Factory method for instances of class <code>ResourceT</code>.
     * 
     * @param resourceId
     * @param resourceName
     */
    public org.melmetra.lifestock.kernel.interface1.jmi1.ResourceT createResourceT(
        java.lang.String resourceId,
        java.lang.String resourceName
    );

    /**
     * Factory method for instances of class <code>ContractPositionT</code>.
     * 
     * @param citemList
     * @param configItems
     * @param number
     * @param name
     * @param productId
     * @param contractId
     * @param description
     * @param quantity
     * @param unit
     * @param price
     * @param currency
     */
    public org.melmetra.lifestock.kernel.interface1.jmi1.ContractPositionT createContractPositionT(
        java.lang.String citemList,
        java.util.List<org.melmetra.lifestock.kernel.interface1.jmi1.ConfigItemT> configItems,
        java.lang.Integer number,
        java.lang.String name,
        java.lang.String productId,
        java.lang.String contractId,
        java.lang.String description,
        java.math.BigDecimal quantity,
        java.lang.String unit,
        java.math.BigDecimal price,
        java.lang.String currency
    );

    /**
     * Factory method for instances of class <code>ContractT</code>.
     * 
     * @param comment
     * @param configItems
     * @param contractDate
     * @param contractId
     * @param mediaIds
     * @param operation
     * @param orderId
     * @param paidAmount
     * @param partnerId
     * @param paymentTerms
     * @param pending
     * @param positions
     * @param relatedProductId
     * @param reporterId
     * @param resourceId
     * @param routeId
     * @param routePlannedExecutionAt
     * @param thirdpartyId
     * @param totalAmountIncludingTax
     * @param typeId
     */
    public org.melmetra.lifestock.kernel.interface1.jmi1.ContractT createContractT(
        java.lang.String comment,
        java.util.List<org.melmetra.lifestock.kernel.interface1.jmi1.ConfigItemT> configItems,
        java.util.Date contractDate,
        java.lang.String contractId,
        java.util.List<java.lang.String> mediaIds,
        int operation,
        java.lang.String orderId,
        java.math.BigDecimal paidAmount,
        java.lang.String partnerId,
        java.lang.Short paymentTerms,
        boolean pending,
        java.util.List<org.melmetra.lifestock.kernel.interface1.jmi1.ContractPositionT> positions,
        java.lang.String relatedProductId,
        java.lang.String reporterId,
        java.lang.String resourceId,
        java.lang.String routeId,
        java.util.Date routePlannedExecutionAt,
        java.lang.String thirdpartyId,
        java.math.BigDecimal totalAmountIncludingTax,
        java.lang.String typeId
    );

    /**
     * Factory method for instances of class <code>OrderPositionT</code>.
     * 
     * @param maxQuantity
     * @param minQuantity
     * @param name
     * @param positionId
     * @param productId
     * @param quantity
     */
    public org.melmetra.lifestock.kernel.interface1.jmi1.OrderPositionT createOrderPositionT(
        java.math.BigDecimal maxQuantity,
        java.math.BigDecimal minQuantity,
        java.lang.String name,
        java.lang.String positionId,
        java.lang.String productId,
        java.math.BigDecimal quantity
    );

    /**
     * Factory method for instances of class <code>OrderGroupAssignmentT</code>.
     * 
     * @param validFrom
     * @param validTo
     * @param orderGroupId
     * @param sequenceNumber
     */
    public org.melmetra.lifestock.kernel.interface1.jmi1.OrderGroupAssignmentT createOrderGroupAssignmentT(
        java.util.Date validFrom,
        java.util.Date validTo,
        java.lang.String orderGroupId,
        java.lang.Integer sequenceNumber
    );

    /**
     * Factory method for instances of class <code>OrderGroupT</code>.
     * 
     * @param id
     * @param name
     * @param description
     * @param groupType
     * @param assignedToResourceId
     * @param checksum
     * @param plannedExecutionAt
     */
    public org.melmetra.lifestock.kernel.interface1.jmi1.OrderGroupT createOrderGroupT(
        java.lang.String id,
        java.lang.String name,
        java.lang.String description,
        int groupType,
        java.lang.String assignedToResourceId,
        java.lang.String checksum,
        java.util.Date plannedExecutionAt
    );

    /**
     * Factory method for instances of class <code>OrderT</code>.
     * 
     * @param orderId
     * @param keywords
     * @param locations
     * @param assignedToResourceId
     * @param customerReference
     * @param groups
     * @param mediaIds
     * @param mediaInfos
     * @param name
     * @param orderDate
     * @param partnerId
     * @param partnerName
     * @param relatedProductName
     * @param plannedDurationHrs
     * @param positions
     * @param searchKey
     * @param detailsDocument
     * @param timeDetailsHtml
     * @param transportationGroup
     */
    public org.melmetra.lifestock.kernel.interface1.jmi1.OrderT createOrderT(
        java.lang.String orderId,
        java.util.List<java.lang.String> keywords,
        java.util.List<org.melmetra.lifestock.kernel.interface1.jmi1.LngLatT> locations,
        java.lang.String assignedToResourceId,
        java.lang.String customerReference,
        java.util.List<org.melmetra.lifestock.kernel.interface1.jmi1.OrderGroupAssignmentT> groups,
        java.util.List<java.lang.String> mediaIds,
        java.util.List<org.melmetra.lifestock.kernel.interface1.jmi1.MediaInfoT> mediaInfos,
        java.lang.String name,
        java.util.Date orderDate,
        java.lang.String partnerId,
        java.lang.String partnerName,
        java.lang.String relatedProductName,
        java.math.BigDecimal plannedDurationHrs,
        java.util.List<org.melmetra.lifestock.kernel.interface1.jmi1.OrderPositionT> positions,
        java.lang.String searchKey,
        java.lang.String detailsDocument,
        java.lang.String timeDetailsHtml,
        java.lang.Short transportationGroup
    );

    /**
     * Factory method for instances of class <code>ProductFilterT</code>.
     * 
     * @param filterId
     * @param name
     * @param description
     */
    public org.melmetra.lifestock.kernel.interface1.jmi1.ProductFilterT createProductFilterT(
        java.lang.String filterId,
        java.lang.String name,
        java.lang.String description
    );

    /**
     * Factory method for instances of class <code>LngLatT</code>.
     * 
     * @param latitude
     * @param longitude
     */
    public org.melmetra.lifestock.kernel.interface1.jmi1.LngLatT createLngLatT(
        java.math.BigDecimal latitude,
        java.math.BigDecimal longitude
    );

    /**
     * Factory method for instances of class <code>ConfigItemT</code>.
     * 
     * @param isDefault
     * @param name
     * @param sortIndex
     * @param validFrom
     * @param amount
     * @param decimals
     * @param value
     * @param min
     * @param description
     * @param enabled
     * @param max
     * @param step
     * @param limit
     * @param count
     * @param threshold
     * @param priority
     * @param key
     * @param labelText
     * @param usageType
     */
    public org.melmetra.lifestock.kernel.interface1.jmi1.ConfigItemT createConfigItemT(
        java.lang.Boolean isDefault,
        java.lang.String name,
        int sortIndex,
        java.util.Date validFrom,
        java.math.BigDecimal amount,
        int decimals,
        java.lang.String value,
        java.lang.Integer min,
        java.lang.String description,
        java.lang.Boolean enabled,
        java.lang.Integer max,
        java.lang.Integer step,
        java.lang.Integer limit,
        java.lang.Integer count,
        java.lang.Integer threshold,
        java.lang.Short priority,
        java.lang.String key,
        java.lang.String labelText,
        java.lang.String usageType
    );

    /**
     * Factory method for instances of class <code>UpdateContractParams</code>.
     * 
     * @param contract
     */
    public org.melmetra.lifestock.kernel.interface1.jmi1.UpdateContractParams createUpdateContractParams(
        org.melmetra.lifestock.kernel.interface1.jmi1.ContractT contract
    );

    /**
     * Factory method for instances of class <code>UpdateContractResult</code>.
     * 
     * @param status
     */
    public org.melmetra.lifestock.kernel.interface1.jmi1.UpdateContractResult createUpdateContractResult(
        int status
    );

    /**
     * Factory method for instances of class <code>BeginUpdateParams</code>.
     * 
     * @param xxUpdateType
     */
    public org.melmetra.lifestock.kernel.interface1.jmi1.BeginUpdateParams createBeginUpdateParams(
        short xxUpdateType
    );

    /**
     * Factory method for instances of class <code>BeginUpdateResult</code>.
     * 
     * @param feedId
     * @param lastGeneration
     */
    public org.melmetra.lifestock.kernel.interface1.jmi1.BeginUpdateResult createBeginUpdateResult(
        java.lang.String feedId,
        int lastGeneration
    );

    /**
     * Factory method for instances of class <code>GetUpdatesParams</code>.
     * 
     * @param feedId
     * @param lastGeneration
     * @param lastSyncTime
     * @param sequenceNumber
     */
    public org.melmetra.lifestock.kernel.interface1.jmi1.GetUpdatesParams createGetUpdatesParams(
        java.lang.String feedId,
        int lastGeneration,
        java.util.Date lastSyncTime,
        int sequenceNumber
    );

    /**
     * Factory method for instances of class <code>GetUpdatesResult</code>.
     * 
     * @param accounts
     * @param hasMore
     * @param locations
     * @param generation
     * @param orderGroups
     * @param orders
     * @param productFilters
     * @param products
     * @param sequenceNumber
     */
    public org.melmetra.lifestock.kernel.interface1.jmi1.GetUpdatesResult createGetUpdatesResult(
        java.util.List<org.melmetra.lifestock.kernel.interface1.jmi1.AccountT> accounts,
        boolean hasMore,
        java.util.List<org.melmetra.lifestock.kernel.interface1.jmi1.LocationT> locations,
        java.lang.Integer generation,
        java.util.List<org.melmetra.lifestock.kernel.interface1.jmi1.OrderGroupT> orderGroups,
        java.util.List<org.melmetra.lifestock.kernel.interface1.jmi1.OrderT> orders,
        java.util.List<org.melmetra.lifestock.kernel.interface1.jmi1.ProductFilterT> productFilters,
        java.util.List<org.melmetra.lifestock.kernel.interface1.jmi1.ProductT> products,
        int sequenceNumber
    );

    /**
     * Factory method for instances of class <code>EndUpdateParams</code>.
     * 
     * @param feedId
     * @param errorIds
     */
    public org.melmetra.lifestock.kernel.interface1.jmi1.EndUpdateParams createEndUpdateParams(
        java.lang.String feedId,
        java.util.List<java.lang.String> errorIds
    );

    /**
     * Factory method for instances of class <code>EndUpdateResult</code>.
     * 
     * @param generation
     * @param syncTime
     * @param errorIds
     * @param status
     */
    public org.melmetra.lifestock.kernel.interface1.jmi1.EndUpdateResult createEndUpdateResult(
        java.lang.Integer generation,
        java.util.Date syncTime,
        java.util.List<java.lang.String> errorIds,
        int status
    );

    /**
     * Factory method for instances of class <code>AddLocationTraceParams</code>.
     * 
     * @param locationTrace
     */
    public org.melmetra.lifestock.kernel.interface1.jmi1.AddLocationTraceParams createAddLocationTraceParams(
        java.util.List<org.melmetra.lifestock.kernel.interface1.jmi1.LocationTraceT> locationTrace
    );

    /**
     * Factory method for instances of class <code>CreateOrderParams</code>.
     * 
     * @param contractId
     * @param contractTypeId
     * @param customerReference
     * @param latitude
     * @param longitude
     * @param name
     * @param note
     * @param partnerId
     * @param relatedProductId
     * @param reporterId
     */
    public org.melmetra.lifestock.kernel.interface1.jmi1.CreateOrderParams createCreateOrderParams(
        java.lang.String contractId,
        java.lang.String contractTypeId,
        java.lang.String customerReference,
        java.math.BigDecimal latitude,
        java.math.BigDecimal longitude,
        java.lang.String name,
        java.lang.String note,
        java.lang.String partnerId,
        java.lang.String relatedProductId,
        java.lang.String reporterId
    );

    /**
     * Factory method for instances of class <code>CreateOrderResult</code>.
     * 
     * @param order
     * @param status
     */
    public org.melmetra.lifestock.kernel.interface1.jmi1.CreateOrderResult createCreateOrderResult(
        org.melmetra.lifestock.kernel.interface1.jmi1.OrderT order,
        int status
    );

    /**
     * Factory method for instances of class <code>PutMediaParams</code>.
     * 
     * @param mediaId
     * @param media
     */
    public org.melmetra.lifestock.kernel.interface1.jmi1.PutMediaParams createPutMediaParams(
        java.lang.String mediaId,
        org.melmetra.lifestock.kernel.interface1.jmi1.MediaT media
    );

    /**
     * Factory method for instances of class <code>CreateProductParams</code>.
     * 
     * @param alternateNumber
     * @param contractId
     * @param contractTypeId
     * @param descriptionInternal
     * @param latitude
     * @param longitude
     * @param name
     * @param ownerId
     * @param responsibleId
     * @param serialNumber
     */
    public org.melmetra.lifestock.kernel.interface1.jmi1.CreateProductParams createCreateProductParams(
        java.lang.String alternateNumber,
        java.lang.String contractId,
        java.lang.String contractTypeId,
        java.lang.String descriptionInternal,
        java.math.BigDecimal latitude,
        java.math.BigDecimal longitude,
        java.lang.String name,
        java.lang.String ownerId,
        java.lang.String responsibleId,
        java.lang.String serialNumber
    );

    /**
     * Factory method for instances of class <code>CreateProductResult</code>.
     * 
     * @param product
     * @param productId
     * @param status
     */
    public org.melmetra.lifestock.kernel.interface1.jmi1.CreateProductResult createCreateProductResult(
        org.melmetra.lifestock.kernel.interface1.jmi1.ProductT product,
        java.lang.String productId,
        int status
    );

    /**
     * Factory method for instances of class <code>ActivationParams</code>.
     * 
     * @param deviceId
     * @param activationCode
     */
    public org.melmetra.lifestock.kernel.interface1.jmi1.ActivationParams createActivationParams(
        java.lang.String deviceId,
        java.lang.String activationCode
    );

    /**
     * Factory method for instances of class <code>ContractCompleteParams</code>.
     * 
     * @param contractId
     */
    public org.melmetra.lifestock.kernel.interface1.jmi1.ContractCompleteParams createContractCompleteParams(
        java.lang.String contractId
    );

    /**
     * Factory method for instances of class <code>GetConfigParams</code>.
     * 
     * @param xxLanguage
     */
    public org.melmetra.lifestock.kernel.interface1.jmi1.GetConfigParams createGetConfigParams(
        java.lang.String xxLanguage
    );

    /**
     * Factory method for instances of class <code>GetConfigResult</code>.
     * 
     * @param business
     * @param contractTypes
     * @param status
     * @param syncTime
     */
    public org.melmetra.lifestock.kernel.interface1.jmi1.GetConfigResult createGetConfigResult(
        org.melmetra.lifestock.kernel.interface1.jmi1.BusinessConfigT business,
        java.util.List<org.melmetra.lifestock.kernel.interface1.jmi1.ContractTypeT> contractTypes,
        int status,
        java.util.Date syncTime
    );

    /**
     * Factory method for instances of class <code>PingParams</code>.
     * 
     * @param androidRelease
     * @param appVersionCode
     * @param appVersionName
     * @param deviceId
     * @param deviceManufacturer
     * @param deviceModel
     * @param firebaseId
     * @param lastSyncConfig
     * @param lastSyncContacts
     * @param lastSyncContracts
     * @param lastSyncProducts
     * @param locale
     * @param oldestOpenReportDate
     * @param oldestOpenReportPartner
     * @param openReportCount
     * @param reporter
     * @param resource
     */
    public org.melmetra.lifestock.kernel.interface1.jmi1.PingParams createPingParams(
        java.lang.String androidRelease,
        java.lang.Integer appVersionCode,
        java.lang.String appVersionName,
        java.lang.String deviceId,
        java.lang.String deviceManufacturer,
        java.lang.String deviceModel,
        java.lang.String firebaseId,
        java.util.Date lastSyncConfig,
        java.util.Date lastSyncContacts,
        java.util.Date lastSyncContracts,
        java.util.Date lastSyncProducts,
        java.lang.String locale,
        java.util.Date oldestOpenReportDate,
        java.lang.String oldestOpenReportPartner,
        java.lang.Integer openReportCount,
        java.lang.String reporter,
        java.lang.String resource
    );

    /**
     * Factory method for instances of class <code>PingResult</code>.
     * 
     * @param status
     */
    public org.melmetra.lifestock.kernel.interface1.jmi1.PingResult createPingResult(
        int status
    );

    /**
     * Return Class instance for class <code>MdcInterface_V1</code>.
     * 
     */
    public MdcInterface_V1Class getMdcInterface_V1(
    );

    /**
     * Return Class instance for class <code>Segment</code>.
     * 
     */
    public SegmentClass getSegment(
    );

}
