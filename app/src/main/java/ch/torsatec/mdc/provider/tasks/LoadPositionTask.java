/*
 * Reads one position row from a content provider, then uses its product id, order-position id and
 * location EAN to query the product, its locations and numbers, the position's config entries, the
 * order-position quantity limits and the location name. The results are packed into immutable
 * ProductData and PositionData objects. doInBackground does all the querying for a single position
 * URI. The static helpers getPositions and getPositionData create a task and call doInBackground
 * directly, so they block the calling thread instead of going through AsyncTask. Every cursor
 * opened during a load is closed in one finally block, on both the success and the not-found path.
 */
package ch.torsatec.mdc.provider.tasks;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.provider.config.Configuration;
import ch.torsatec.mdc.provider.config.NumberPrefixes;
import ch.torsatec.mdc.provider.contracts.Contracts;
import ch.torsatec.mdc.provider.products.Products;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import net.welvobex.model.interface1.cci.ProductType;

/**
 * AsyncTask whose input is a position URI and whose result is the fully loaded PositionData; only
 * the first URI passed in is used.
 */
public class LoadPositionTask extends AsyncTask<Uri, Void, LoadPositionTask.PositionData> {
    private static final String TAG = "positionLoader";

    /**
     * Column projection for the product query; the position of each name here must match the
     * CPROD_ index that reads it.
     */
    private static final String[] PROJ_PROD = {
            "maxQuantity",
            "minQuantity",
            "name",
            "salesTaxRate",
            "location",
            "descriptionExtern",
            "pricePerUnit",
            "sortKey",
            "productType",
            "birthdate1",
    };

    /**
     * Indexes into PROJ_PROD, so reordering or inserting a column there means renumbering these,
     * e.g. CPROD_PRODUCTTYPE 8 reads "productType".
     */
    private static final int CPROD_MAX_QUANTITY = 0;
    private static final int CPROD_MIN_QUANTITY = 1;
    private static final int CPROD_NAME = 2;
    private static final int CPROD_SALESTAX_RATE = 3;
    private static final int CPROD_LOCATION = 4;
    private static final int CPROD_DESCRIPTION_EXTERNAL = 5;
    private static final int CPROD_PRICE_PER_UNIT = 6;
    private static final int CPROD_SORT_KEY = 7;
    private static final int CPROD_PRODUCTTYPE = 8;
    private static final int CPROD_BIRTHDATE = 9;

    /**
     * Column projection for the position row; every CPOS_ constant below is an index into this
     * array.
     */
    private static final String[] PROJ_POS = {
            "_id",
            "productId",
            "positionState",
            "quantity",
            "uom",
            "pricePerUnit",
            "amount",
            "baseAmount",
            "discountAmount",
            "taxAmount",
            "orderPositionId",
            "location",
            "assignedEan",
            "productName",
            "discountPercent",
    };

    /**
     * Indexes into PROJ_POS; note that CPOS_NAME 13 reads the "productName" column and
     * CPOS_LOCATION 11 reads "location", which is treated as an EAN later on.
     */
    private static final int CPOS_ID = 0;
    private static final int CPOS_PRODUCT_ID = 1;
    private static final int CPOS_POSITION_STATE = 2;
    private static final int CPOS_QUANTITY = 3;
    private static final int CPOS_UOM = 4;
    private static final int CPOS_PRICE_PER_UNIT = 5;
    private static final int CPOS_AMOUNT = 6;
    private static final int CPOS_BASE_AMOUNT = 7;
    private static final int CPOS_DISCOUNT_AMOUNT = 8;
    private static final int CPOS_TAX_AMOUNT = 9;
    private static final int CPOS_ORDER_POSITION_ID = 10;
    private static final int CPOS_LOCATION = 11;
    private static final int CPOS_ASSIGNED_EAN = 12;
    private static final int CPOS_NAME = 13;
    private static final int CPOS_DISCOUNT = 14;

    /**
     * Supplies the ContentResolver and is handed on to the location and number-prefix lookups.
     */
    private final Context context;

    /**
     * Product values taken from the first matching product row, plus locations gathered from every
     * returned row and the resolved product numbers. Any numeric or text field may be null when
     * its column is null or the product was not found.
     */
    public static class ProductData {

        private final String name;
        private final ProductType productType;
        private final String sortKey;

        private final Double maxQuantity;
        private final Double minQuantity;
        private final Double salesTaxRate;
        private final LoadLocationTask.LocationData[] locations;
        private final String descriptionExternal;
        private final Double pricePerUnit;
        private final String serverId;
        private final Date birthDate;
        private final List<NumberPrefixes.NR> numbers;

        /**
         * Stores every argument as passed; serverId receives the product id read from the position
         * row.
         */
        protected ProductData(String name, String serverId, Double minQuantity, Double maxQuantity, Double pricePerUnit, Double salesTaxRate, String descriptionExternal, String sortKey, ProductType productType, Date birthDate, LoadLocationTask.LocationData[] locations, List<NumberPrefixes.NR> numbers) {
            this.name = name;
            this.serverId = serverId;
            this.minQuantity = minQuantity;
            this.maxQuantity = maxQuantity;
            this.salesTaxRate = salesTaxRate;
            this.locations = locations;
            this.descriptionExternal = descriptionExternal;
            this.pricePerUnit = pricePerUnit;
            this.sortKey = sortKey;
            this.productType = productType;
            this.birthDate = birthDate;
            this.numbers = numbers;
        }

        public String getName() {
            return name;
        }

        public ProductType getProductType() {
            return productType;
        }

        public String getSortKey() {
            return sortKey;
        }

        public Double getMaxQuantity() {
            return maxQuantity;
        }

        public Double getMinQuantity() {
            return minQuantity;
        }

        public Double getPricePerUnit() { return pricePerUnit; }

        public String getServerId() { return serverId; }

        public Double getSalesTaxRate() {
            return salesTaxRate;
        }

        public LoadLocationTask.LocationData[] getLocations() {
            return locations;
        }

        public String getDescriptionExternal() {
            return descriptionExternal;
        }

        public Date getBirthDate() {
            return birthDate;
        }

        public List<NumberPrefixes.NR> getNumbers() { return numbers; }
    }

    /**
     * One position with its amounts, its product, the limits from its order position, its location
     * and its config entries sorted by priority.
     */
    public static class PositionData {
        private final ProductData product;
        private final Contracts.Position.PositionState positionState;
        private final Double quantity;
        private final String uom;
        private final Double pricePerUnit;
        private final Integer discountPercent;

        private final Double baseAmount;
        private final Double amount;
        private final Double discountAmount;
        private final Double taxAmount;

        /**
         * Taken from the order-position row; both stay null when the position has no
         * orderPositionId or that row is missing.
         */
        private final Double disposedMaxQuantity;
        private final Double disposedMinQuantity;

        /**
         * location holds the EAN from the position row, and locationName the name of the first
         * Location row with that EAN, or null.
         */
        private final String location;
        private final String locationName;
        private final String assignedEan;

        private final String name;
        private final String orderPositionId;

        private final Uri positionUri;

        private final ConfigSet configData;

        /**
         * Sorts the passed configs array in place by ascending priority, so the caller's array is
         * reordered, and then wraps it in a ConfigSet.
         */
        protected PositionData(Uri positionUri,
                               String uom,
                               Contracts.Position.PositionState positionState,
                               Double quantity,
                               Double pricePerUnit,
                               Integer discountPercent,
                               Double amount,
                               Double baseAmount,
                               Double discountAmount,
                               Double taxAmount,
                               ProductData product,
                               ConfigData[] configs,
                               Double disposedMaxQuantity,
                               Double disposedMinQuantity,
                               String location,
                               String locationName,
                               String assignedEAN,
                               String name,
                               String orderPositionId) {
            this.positionUri = positionUri;
            this.product = product;
            this.positionState = positionState;
            this.quantity = quantity;
            this.pricePerUnit = pricePerUnit;
            this.discountPercent = discountPercent;
            this.uom = uom;
            this.baseAmount = baseAmount;
            this.amount = amount;
            this.discountAmount = discountAmount;
            this.taxAmount = taxAmount;
            this.disposedMaxQuantity = disposedMaxQuantity;
            this.disposedMinQuantity = disposedMinQuantity;
            this.location = location;
            this.locationName = locationName;
            this.assignedEan = assignedEAN;
            this.name = name;
            this.orderPositionId = orderPositionId;

            // Orders by priority, e.g. priorities 5, 1, 3 become 1, 3, 5. Equal priorities compare
            // as 0, and Arrays.sort on objects is stable, so those keep the order in which the
            // cursor returned them.
            Arrays.sort(configs, new Comparator<ConfigData>()
            {
                @Override
                public int compare(ConfigData a, ConfigData b)
                {
                    return (a.getPriority() < b.getPriority()) ? -1 : ((a.getPriority() > b.getPriority()) ? 1 : 0) ;
                }
            });
            configData = new ConfigSet(configs);
        }

        public Double getQuantity() {
            return quantity;
        }

        /**
         * Returns the ConfigSet built once in the constructor from the priority-sorted configs.
         */
        public ConfigSet getConfigValues()
        {
            return configData;
        }

        public Uri getPositionUri() {
            return positionUri;
        }

        public String getUom() {
            return uom;
        }

        public Contracts.Position.PositionState getPositionState() {
            return positionState;
        }

        public ProductData getProduct() {
            return product;
        }

        public Double getPricePerUnit() { return pricePerUnit; }
        public Double getBaseAmount() { return baseAmount; }
        public Double getAmount() { return amount; }
        public Double getTaxAmount() { return taxAmount; }
        public Double getDiscountAmount() { return discountAmount; }

        public Double getDisposedMaxQuantity() { return disposedMaxQuantity; }
        public Double getDisposedMinQuantity() { return disposedMinQuantity; }

        public String getLocation() { return location; }
        public String getLocationName() {return locationName; }
        public String getAssignedEan() {return assignedEan; }
        public String getName() { return name; }
        public Integer getDiscountPercent() { return discountPercent; }
        public String getOrderPositionId() { return orderPositionId; }
    }

    /**
     * Rejects a null context up front because doInBackground and the static helpers dereference it
     * for every query.
     */
    public LoadPositionTask(Context context) {
        if (context == null)
            throw new NullPointerException("context must not be null");
        this.context = context;
    }

    /**
     * Queries only the ids of the positions under protocolUri and loads each one synchronously
     * through doInBackground, filling the array in query order. Returns an empty array when the
     * cursor is null. An entry is null wherever doInBackground found no row.
     */
    public static PositionData[] getPositions(Uri protocolUri, Context context) {
        Cursor curPositions = context.getContentResolver().query(
                Contracts.Position.contentUri(protocolUri),
                new String[] { "_id" },
                null, null,
                "case when productSortkey is null then 1 else 0 end, " +
                        "productSortkey COLLATE LOCALIZED ASC, " +
                        "productName COLLATE LOCALIZED ASC, " +
                        "_id COLLATE LOCALIZED ASC" );

        if (curPositions != null) {
            try {
                int count = 0;
                // Sized from the cursor count, so each id row fills exactly one slot, in sort
                // order.
                PositionData[] ret = new PositionData[curPositions.getCount()];

                while (curPositions.moveToNext()) {
                    long uri = curPositions.getLong(0);
                    Uri[] uris = new Uri[1];
                    uris[0] = ContentUris.withAppendedId(Contracts.Position.contentUri(protocolUri), uri);
                    // A fresh task per position; calling doInBackground directly runs the whole
                    // load on the current thread rather than in the background.
                    LoadPositionTask task = new LoadPositionTask(context);
                    ret[count] = task.doInBackground(uris);
                    count++;
                }

                return ret;
            } finally {
                if (curPositions != null) {
                    try {
                        curPositions.close();
                    } catch (Exception e) {
                    }
                }
            }
        }

        return new PositionData[0];
    }

    /**
     * Loads a single position synchronously on the calling thread. Returns null for a null URI or
     * when no row exists.
     */
    public static PositionData getPositionData(Uri positionUri, Context context) {
        LoadPositionTask task = new LoadPositionTask(context);
        Uri uris[] = new Uri[1];
        uris[0] = positionUri;
        return task.doInBackground(uris);
    }

    @Override
    protected PositionData doInBackground(Uri... params) {

        Uri uri = params[0];
        if (uri == null) {
            AcoLog.d(TAG, "URI null");
            return null;
        } else {
            AcoLog.d(TAG, "start loading " + uri);
        }

        String productId;
        Uri productUri;

        ContentResolver resolver = context.getContentResolver();
        Cursor curPos = null;
        Cursor curProd = null;
        Cursor curConfs = null;
        Cursor curOrdPos = null;
        Cursor curLocation = null;
        PositionData ret;
        try {
            curPos = resolver.query(uri, PROJ_POS, null, null, null);
            if (curPos != null && curPos.moveToFirst()) {
                // The stored integer is used as an ordinal of PositionState, e.g. 0 selects the
                // first constant, so it must lie within the enum's range.
                Contracts.Position.PositionState positionState =
                        Contracts.Position.PositionState.values()[curPos.getInt(CPOS_POSITION_STATE)];
                productId = curPos.isNull(CPOS_PRODUCT_ID) ? null : curPos.getString(CPOS_PRODUCT_ID);
                Double quantity = curPos.isNull(CPOS_QUANTITY) ? null : curPos.getDouble(CPOS_QUANTITY);
                String uom = curPos.isNull(CPOS_UOM) ? null : curPos.getString(CPOS_UOM);
                Double pricePerUnit = curPos.isNull(CPOS_PRICE_PER_UNIT) ? null : curPos.getDouble(CPOS_PRICE_PER_UNIT);
                Integer discountPercent = curPos.isNull(CPOS_DISCOUNT) ? null : curPos.getInt(CPOS_DISCOUNT);
                Double baseAmount = curPos.isNull(CPOS_BASE_AMOUNT) ? null : curPos.getDouble(CPOS_BASE_AMOUNT);
                Double amount = curPos.isNull(CPOS_AMOUNT) ? null : curPos.getDouble(CPOS_AMOUNT);
                Double discountAmount = curPos.isNull(CPOS_DISCOUNT_AMOUNT) ? null : curPos.getDouble(CPOS_DISCOUNT_AMOUNT);
                Double taxAmount = curPos.isNull(CPOS_TAX_AMOUNT) ? null : curPos.getDouble(CPOS_TAX_AMOUNT);

                String locationEan = curPos.isNull(CPOS_LOCATION) ? null : curPos.getString(CPOS_LOCATION);
                String assignedEan = curPos.isNull(CPOS_ASSIGNED_EAN) ? null : curPos.getString(CPOS_ASSIGNED_EAN);
                String positionName = curPos.getString(CPOS_NAME);
                // Config entries are read from a sub-URI of the position, and each row becomes a
                // ConfigData that also receives that config URI.
                Uri configUri = Contracts.ConfigPosition.contentUri(uri);
                curConfs = resolver.query(configUri, ConfigData.PROJECTION, null, null, null);
                ConfigData[] confData = new ConfigData[curConfs.getCount()];
                int count = 0;
                while (curConfs.moveToNext()) {
                    confData[count] = new ConfigData(configUri, curConfs);
                    count++;
                }

                // The product URI is the product id appended to the Products content URI; it is
                // also the base for the product-number query further down.
                productUri = Uri.withAppendedPath(Products.Product.CONTENT_URI, productId);
                curProd = resolver.query(productUri, PROJ_PROD, null, null, null);

                List<LoadLocationTask.LocationData> locationData = new ArrayList<>();
                List<NumberPrefixes.NR> numbers = new ArrayList<>();

                // placeholder values when the product is not found
                String name = "???";
                String descriptionExternal = null;
                Double minQuantity = null;
                Double maxQuantity = null;
                Double salesTaxRate = null;
                String sortKey = null;
                Double productPrice = null;
                ProductType productType = null;
                Date birthDate = null;
                // Only the first row fills the product's scalar fields. On a fresh cursor,
                // moveToNext is equivalent to moveToFirst.
                if (curProd != null && curProd.moveToNext()) {
                    name = curProd.getString(CPROD_NAME);
                    descriptionExternal = curProd.isNull(CPROD_DESCRIPTION_EXTERNAL) ? null : curProd.getString(CPROD_DESCRIPTION_EXTERNAL);
                    minQuantity = curProd.isNull(CPROD_MIN_QUANTITY) ? null : curProd.getDouble(CPROD_MIN_QUANTITY);
                    maxQuantity = curProd.isNull(CPROD_MAX_QUANTITY) ? null : curProd.getDouble(CPROD_MAX_QUANTITY);
                    salesTaxRate = curProd.isNull(CPROD_SALESTAX_RATE) ? null : curProd.getDouble(CPROD_SALESTAX_RATE);
                    sortKey = curProd.isNull(CPROD_SORT_KEY) ? null : curProd.getString(CPROD_SORT_KEY);
                    productPrice = curProd.isNull(CPROD_PRICE_PER_UNIT) ? null : curProd.getDouble(CPROD_PRICE_PER_UNIT);
                    // productType is stored as an ordinal of ProductType, which is read without a
                    // null check.
                    productType = ProductType.values()[curProd.getInt(CPROD_PRODUCTTYPE)];
                    // birthdate is stored as epoch milliseconds and wrapped in a Date.
                    birthDate = curProd.isNull(CPROD_BIRTHDATE) ? null : new Date(curProd.getLong(CPROD_BIRTHDATE));

                    // A row's location id is resolved into LocationData through LoadLocationTask;
                    // a null result is simply not added.
                    if (!curProd.isNull(CPROD_LOCATION)) {
                        LoadLocationTask.LocationData locData = LoadLocationTask.loadLocation(Uri.withAppendedPath(Products.Location.CONTENT_URI, curProd.getString(CPROD_LOCATION)), context);
                        if (locData != null) locationData.add(locData);
                    }

                    // Try-with-resources closes the number cursor. Each number and prefix pair is
                    // turned into an NR by NumberPrefixes, and null specs are skipped.
                    try (Cursor cursor = context.getContentResolver().query(Products.ProductNumber.contentUri(productUri),
                            new String[]{"number", "prefix"}, null, null, null)) {
                        while (cursor.moveToNext()) {
                            NumberPrefixes.NR spec = NumberPrefixes.getProductSpec(
                                    cursor.getString(0), cursor.getString(1), context);
                            if (spec != null) numbers.add(spec);
                        }
                    }
                }

                // further product rows only contribute additional locations
                while (curProd.moveToNext()) {
                    // Same location resolution as for the first row, so locationData ends up
                    // holding one entry per resolvable location, in cursor order.
                    if (!curProd.isNull(CPROD_LOCATION)) {
                        LoadLocationTask.LocationData locData = LoadLocationTask.loadLocation(Uri.withAppendedPath(Products.Location.CONTENT_URI, curProd.getString(CPROD_LOCATION)), context);
                        if (locData != null) locationData.add(locData);
                    }
                }
                // The gathered locations become an array in cursor order. The product id read from
                // the position row is passed in as serverId.
                ProductData productData = new ProductData(name, productId, minQuantity, maxQuantity, productPrice, salesTaxRate, descriptionExternal, sortKey, productType, birthDate, locationData.toArray(new LoadLocationTask.LocationData[0]), numbers);

                // The order-position id decides whether quantity limits are looked up at all.
                String orderPositionId = curPos.isNull(CPOS_ORDER_POSITION_ID) ? null : curPos.getString(CPOS_ORDER_POSITION_ID);

                Double disposedMaxQuantity = null;
                Double disposedMinQuantity = null;

                // Only the first matching order-position row is used; its null columns stay null.
                if (orderPositionId != null) {
                    curOrdPos = resolver.query(Uri.withAppendedPath(Configuration.OrderPosition.CONTENT_URI, orderPositionId), new String[]{"maxQuantity", "minQuantity"}, null, null, null);
                    if (curOrdPos.moveToNext()) {
                        disposedMaxQuantity = curOrdPos.isNull(0) ? null : curOrdPos.getDouble(0);
                        disposedMinQuantity = curOrdPos.isNull(1) ? null : curOrdPos.getDouble(1);
                    }
                }

                // The location name is looked up by matching the position's location EAN against
                // the ean column, and the first match wins.
                String locDescription = null;
                if (locationEan != null) {
                    curLocation = resolver.query(Products.Location.CONTENT_URI, new String[] { "name" }, "ean = ?", new String[] { locationEan }, null);
                    if(curLocation.moveToNext()){
                        locDescription = curLocation.isNull(0) ? null : curLocation.getString(0);
                    }
                }

                // Passes locationEan as the location and the name found by EAN as locationName;
                // the constructor then sorts confData by priority.
                ret = new PositionData(uri, uom, positionState, quantity, pricePerUnit, discountPercent, amount, baseAmount, discountAmount, taxAmount, productData, confData, disposedMaxQuantity, disposedMinQuantity, locationEan, locDescription, assignedEan, positionName, orderPositionId);
            } else {
                AcoLog.w(TAG, "no position found " + uri);
                return null;
            }

        } finally {
            // Each cursor is closed on its own, with close errors swallowed so that a failure on
            // one does not leave the others open. This also runs when the method returns null
            // early.
            if (curPos != null) {
                try {
                    curPos.close();
                } catch (Exception e) {
                }
            }
            if (curProd != null) {
                try {
                    curProd.close();
                } catch (Exception e) {
                }
            }
            if (curOrdPos != null) {
                try {
                    curOrdPos.close();
                } catch (Exception e) {
                }
            }
            if (curConfs != null) {
                try {
                    curConfs.close();
                } catch (Exception e) {
                }
            }
            if (curLocation != null) {
                try {
                    curLocation.close();
                } catch (Exception e) {
                }
            }
        }

        // Logged only after a position was built; the not-found path returns before reaching it.
        AcoLog.d(TAG, "done loading " + uri);

        return ret;

    }
}
