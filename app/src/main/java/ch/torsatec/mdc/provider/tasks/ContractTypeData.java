/*
 * Turns one contract-type row from a content provider into a read-only value object, then enriches
 * it with two more provider queries. The constructor reads each column by its position in
 * PROJECTION and builds the contract type's URI from the server id. It then loads that type's
 * config entries, sorts them by priority into a ConfigSet, and may take the third-party label from
 * the THIRDPARTY config entry. If a position template is set, it checks whether that template
 * product has a required valuation config and stores the answer as the assessment flag. The
 * getters only return what the constructor stored.
 */
package ch.torsatec.mdc.provider.tasks;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import ch.torsatec.mdc.provider.config.Configuration;
import ch.torsatec.mdc.provider.products.Products;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import net.welvobex.base.codes.ConfigEditor;
import net.welvobex.base.codes.ContractType;
import net.welvobex.base.codes.InventoryBookingType;
import net.welvobex.base.codes.Need;
import net.welvobex.base.codes.PositionCreation;
import net.welvobex.base.codes.ReportingAddOn;
import net.welvobex.model.interface1.cci.CalcRule;
import net.welvobex.model.interface1.cci.ReportType;

/**
 * The constructor is protected and the class is final, so instances can only be created from code
 * in this package.
 */
public final class ContractTypeData {

    /**
     * The constructor reads columns by index, so this order is binding. Inserting or moving an
     * entry shifts every later index and needs the matching cursor.getX(n) calls changed. The
     * cursor handed to the constructor must come from a query with this array.
     */
    protected final static String[] PROJECTION = new String[] {
        // 0-5
        "serverId",
        "productClassificationId",
        "clientGroupId",
        "thirdpartyGroupId",
        "thirdpartyLabel",
        "relatedProductClassificationId",

        // 6-11
        "sticky",
        "orderGroupId",
        "canCreateOrder",
        "name",
        "calculationRule",
        "productClassificationAutoId",

        // 12-17
        "transferToStore",
        "reportType",
        "orderingPriority",
        "backdatingDays",
        "relatedProdCustSpec",
        "canCreateRelatedProduct",

        // 18-23
        "copyOrderPositions",
        "extendedProductClassificationId",
        "positionTemplateId",
        "shortenedPositionCreation",
        "addOns",
        "contractTypeType",

        // 24-29
        "nonDelimitedProductSelection",
        "positionCreation",
        "orderProductClassificationId",
        "partnerSpecificPositionSelection",
        "partnerNavEnabled",
        "timeLag",
        
        // 30-32
        "insertFromMemoList",
        "canReopenReport",
        "productsNewerThan",
    };

    private final String contractTypeId;
    private final String productClassificationId;
    private final String clientGroupId;
    private final String thirdPartyGroupId;
    /**
     * Not final because the constructor may replace the column value with the label of the
     * THIRDPARTY config entry once the config set is built.
     */
    private String thirdPartyLabel;
    private final String relatedProductClassificationId;
    private final boolean sticky;
    private final String orderGroupId;
    private final boolean canCreateOrder;
    private final String name;
    private final CalcRule calculationRule;
    private final String productClassificationAutoId;
    private final InventoryBookingType inventoryBookings;
    private final ReportType reportType;
    private final short orderingPriority;
    private final ConfigSet configData;
    private final Uri contractTypeUri;
    private final Integer backdatingDays;
    private final boolean relatedProductIsCustomerSpecific;
    private final boolean canCreateRelatedProduct;
    private final boolean copyOrderPositions;
    private final String extendedProductClassificationId;
    private final String positionTemplateId;
    private final boolean shortenedPositionCreation;
    /**
     * Filled once in the constructor from column 22. getAddOns returns this same set, so a caller
     * that changes it changes this object.
     */
    private final Set<ReportingAddOn> addOns = new HashSet<ReportingAddOn>();
    /**
     * Stays false unless a position template id exists and its config query finds a required
     * valuation entry. An SQLException during that query also leaves it false.
     */
    private boolean isAssessement = false;
    private final ContractType contractTypeType;
    private final boolean nonDelimitedProductSelection;
    private final PositionCreation positionCreation;
    private final String orderProductClassificationId;
    private final boolean partnerSpecificPositionSelection;
    private final boolean partnerNavigationEnabled;
    private final Integer timeLag;
    private final boolean insertFromMemoList;
    private final boolean canReopenReport;
    private final Integer productsNewerThan; 

    /**
     * The cursor must already sit on a row queried with PROJECTION. Nullable columns fall back to
     * null, false or an enum default. Enum columns hold ordinals, or the server's codes for
     * contractTypeType, addOns and positionCreation, so a stored value outside an enum's range
     * throws instead of being defaulted.
     */
    protected ContractTypeData(Cursor cursor, ContentResolver resolver) {
        // Column 0 has no null check. The same value becomes the last path segment of
        // contractTypeUri.
        contractTypeId = cursor.getString(0);
        productClassificationId = cursor.isNull(1) ? null : cursor.getString(1);
        clientGroupId = cursor.isNull(2) ? null : cursor.getString(2);
        thirdPartyGroupId = cursor.isNull(3) ? null : cursor.getString(3);
        thirdPartyLabel = cursor.isNull(4) ? null : cursor.getString(4);
        relatedProductClassificationId = cursor.isNull(5) ? null : cursor.getString(5);
        // Flags are stored as integers, and only exactly 1 counts as true. A stored 2 or -1 reads
        // as false, just like null.
        sticky = cursor.isNull(6) ? false : cursor.getInt(6) == 1;
        orderGroupId = cursor.isNull(7) ? null : cursor.getString(7);
        canCreateOrder = cursor.isNull(8) ? false : cursor.getInt(8) == 1;
        name = cursor.getString(9);
        // A stored 0 maps to the first CalcRule constant. Reordering the enum therefore changes
        // the meaning of rows that are already stored.
        calculationRule = cursor.isNull(10) ? CalcRule.NO_RULE : CalcRule.values()[cursor.getInt(10)];
        productClassificationAutoId = cursor.isNull(11) ? null : cursor.getString(11);
        inventoryBookings = cursor.isNull(12) ? InventoryBookingType.NONE : InventoryBookingType.values()[cursor.getInt(12)];
        // Unlike its neighbours, column 13 has no null fallback, so every row is expected to hold
        // a report type ordinal.
        reportType = ReportType.values()[cursor.getInt(13)];
        orderingPriority = cursor.isNull(14) ? 0 : cursor.getShort(14);
        // Built before the config query, because that query's URI is derived from this one.
        contractTypeUri = Uri.withAppendedPath(Configuration.ContractType.CONTENT_URI, cursor.getString(0));
        // Integer columns keep null as "not set" instead of turning it into 0. Callers of
        // getBackdatingDays, getTimeLag and getProductsNewerThan must check for null.
        backdatingDays = cursor.isNull(15) ? null : Integer.valueOf(cursor.getInt(15));
        relatedProductIsCustomerSpecific = cursor.isNull(16) ? false : cursor.getInt(16) == 1;
        canCreateRelatedProduct = cursor.isNull(17) ? false : cursor.getInt(17) == 1;
        copyOrderPositions = cursor.isNull(18) ? false : cursor.getInt(18) == 1;
        extendedProductClassificationId = cursor.isNull(19) ? null : cursor.getString(19);
        positionTemplateId = cursor.isNull(20) ? null : cursor.getString(20);
        shortenedPositionCreation = cursor.isNull(21) ? false : cursor.getInt(21) == 1;

        // Add-ons are a comma-separated list of ReportingAddOn codes. For example, "1,2,x,2"
        // yields the codes 1 and 2: "x" is skipped and the repeated 2 collapses in the set. An
        // empty string yields an empty set, because parseInt("") is skipped the same way.
        if (!cursor.isNull(22)) {
            final String reportingAddOns = cursor.getString(22);
            // String.split drops trailing empty strings. For example, "1,2," gives ["1","2"], so a
            // trailing comma adds nothing.
            String[] addOnList = reportingAddOns.split("\\,");
            for (int i = 0 ; i < addOnList.length ; ++i) {
                try {
                    // Only NumberFormatException is caught here. A number that is not a valid
                    // code still throws out of the constructor.
                    addOns.add(ReportingAddOn.fromCode(Short.parseShort(addOnList[i])));
                } catch (NumberFormatException exc) { /* ignore */ }
            }
        }

        // A null type falls back to DELIVERY_ADVICE and a null position creation to STANDARD. A
        // non-null code goes through fromCode, as the constructor note describes.
        contractTypeType = cursor.isNull(23) ? ContractType.DELIVERY_ADVICE : ContractType.fromCode(cursor.getShort(23));
        nonDelimitedProductSelection = cursor.isNull(24) ? false : cursor.getInt(24) == 1;
        positionCreation = cursor.isNull(25) ? PositionCreation.STANDARD : 
                                PositionCreation.fromCode(cursor.getShort(25));
        orderProductClassificationId = cursor.isNull(26) ? null : cursor.getString(26);
        partnerSpecificPositionSelection = cursor.isNull(27) ? false : cursor.getInt(27) == 1;
        partnerNavigationEnabled = cursor.isNull(28) ? false : cursor.getInt(28) == 1;
        timeLag = cursor.isNull(29) ? null : Integer.valueOf(cursor.getInt(29));
        insertFromMemoList = cursor.isNull(30) ? false : cursor.getInt(30) == 1;
        // This is the only flag whose null means true: a report can be reopened unless the column
        // explicitly holds something other than 1.
        canReopenReport = cursor.isNull(31) ? true : cursor.getInt(31) == 1;
        productsNewerThan = cursor.isNull(32) ? null : Integer.valueOf(cursor.getInt(32));

        // Declared outside the try so the finally block can close it. Any failure of that close,
        // including when config is still null, is swallowed there.
        Cursor config = null;
        final Uri configUri = Configuration.ConfigContractType.contentUri(contractTypeUri);
        try {
            // get the config cursor
            config = resolver.query(configUri, ConfigData.PROJECTION, null, null, null);

            // fill result array for configvalues
            final ConfigData[] configValues = new ConfigData[config.getCount()];

            int i = 0;
            while (config.moveToNext()) {
                configValues[i] = new ConfigData(configUri, config);
                i++;
            }
            
            // Sorts ascending by priority: priorities 5, 1, 3 end up as 1, 3, 5. Arrays.sort on
            // objects is stable, so entries with equal priority keep the provider's row order.
            Arrays.sort(configValues, new Comparator<ConfigData>() {
                @Override
                public int compare(ConfigData object1, ConfigData object2) {
                    if (object1.getPriority() < object2.getPriority()) {
                        return -1;
                    } else if (object1.getPriority() > object2.getPriority()) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });

            // The set receives the entries already in ascending priority order.
            configData = new ConfigSet(configValues);

            // The label is overridden only when a third-party group id exists and the THIRDPARTY
            // entry has a non-null label. Otherwise the column 4 value, which may be null, is
            // kept.
            if (thirdPartyGroupId != null) {
                ConfigData thirdPartyGroup = configData.getWithEditor(ConfigEditor.THIRDPARTY);
                if (thirdPartyGroup != null && 
                        thirdPartyGroup.getLabel() != null) {
                    thirdPartyLabel = thirdPartyGroup.getLabel();
                }
            }

        } finally {
            // Runs whether the query succeeded or not. It must run before the template query
            // below, so only one cursor is open at a time.
            try { config.close(); } catch (Exception exc) { /* ignore */ }
        }
        
        // Assessment check: it asks the template product's config for an entry of type "valuation"
        // whose need equals REQUIRED's ordinal. Only "_id" is projected because only the existence
        // of a row matters.
        if (positionTemplateId != null) {
            Cursor c = null;
            try {
                final Uri assessUri = Products.ConfigProduct
                        .contentUri(Uri.withAppendedPath(Products.Product.CONTENT_URI, positionTemplateId));
                c = resolver.query(assessUri, new String[] { "_id" },
                        "configType = ? AND need = ?",
                        new String[] { "valuation", Integer.toString(Need.REQUIRED.ordinal()) }, null);
                // moveToNext is true exactly when at least one matching row exists, so the flag
                // means "at least one required valuation config".
                isAssessement = c.moveToNext();
            } catch (SQLException exc) {
                isAssessement = false;
            } finally {
                // Failures of close are ignored, including when the query threw before c was
                // assigned.
                try { c.close(); } catch (Exception exc) { /* ignore */ }
            }
        }
    }

    public String getContractTypeId() {
        return contractTypeId;
    }

    public String getProductClassificationId() {
        return productClassificationId;
    }

    public String getExtendedProductClassificationId() {
        return extendedProductClassificationId;
    }

    public String getProductClassificationAutoId() {
        return productClassificationAutoId;
    }

    public String getClientGroupId() {
        return clientGroupId;
    }

    public String getThirdPartyGroupId() {
        return thirdPartyGroupId;
    }

    public String getThirdPartyLabel() {
        return thirdPartyLabel;
    }

    public String getRelatedProductClassificationId() {
        return relatedProductClassificationId;
    }

    public String getOrderProductClassificationId() {
        return orderProductClassificationId;
    }

    public boolean isCopyOrderPositions() {
        return copyOrderPositions;
    }

    public boolean isSticky() {
        return sticky;
    }

    public boolean isShortenedPositionCreation() {
        return shortenedPositionCreation;
    }

    public String getOrderGroupId() {
        return orderGroupId;
    }

    public boolean isCanCreateOrder() {
        return canCreateOrder;
    }

    public String getName() {
        return name;
    }

    public CalcRule getCalculationRule() {
        return calculationRule;
    }

    public InventoryBookingType getInventoryBookings() {
        return inventoryBookings;
    }

    public ReportType getReportType() {
        return reportType;
    }

    public short getOrderingPriority() {
        return orderingPriority;
    }

    /**
     * Returns the priority-sorted set built in the constructor. It was filled in the constructor's
     * single pass over the config cursor and is not reloaded on later calls.
     */
    public ConfigSet getConfigValues() {
        return configData;
    }

    public Uri getUri() {
        return contractTypeUri;
    }

    public Integer getBackdatingDays() {
        return backdatingDays;
    }

    public boolean isCanCreateRelatedProduct() {
        return canCreateRelatedProduct;
    }

    public String getPositionTemplateId() {
        return positionTemplateId;
    }

    public boolean isRelatedProductIsCustomerSpecific() {
        return relatedProductIsCustomerSpecific;
    }

    public ContractType getContractTypeType() {
        return contractTypeType;
    }

    /**
     * This is the live set from the constructor, not a copy. For a null column it is empty, never
     * null.
     */
    public Set<ReportingAddOn> getAddOns() {
        return addOns;
    }

    /**
     * Reflects the template-product query made in the constructor, so it does not change if that
     * product's config changes afterwards.
     */
    public boolean isAssessment() {
        return isAssessement;
    }

    public boolean isNonDelimitedProductSelection() {
        return nonDelimitedProductSelection;
    }

    public boolean isPartnerSpecificPositionSelection() {
        return partnerSpecificPositionSelection;
    }

    public boolean isPartnerNavigationEnabled() {
        return partnerNavigationEnabled;
    }

    /**
     * True when column 31 is null or holds 1.
     */
    public boolean canReopenReport() {
        return canReopenReport;
    }

    public Integer getProductsNewerThan() {
        return productsNewerThan;
    }
    
    public PositionCreation getPositionCreation() {
        return positionCreation;
    }

    public Integer getTimeLag() {
        return timeLag;
    }

    /**
     * Column 30 is read like the other flags, so null and any value other than 1 give false.
     */
    public boolean insertFromMemoList() {
        return insertFromMemoList;
    }
}
