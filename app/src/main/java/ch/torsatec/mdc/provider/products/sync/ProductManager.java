/*
 * Turns server-side product, location and product-filter objects into ContentProviderOperations
 * added to a caller-supplied BatchOperation, and reads local ids back through ContentResolver
 * queries so sync code can decide what to add, update or delete. A product is addressed by its
 * server id appended to Products.Product.CONTENT_URI, and its configuration, choices, options,
 * coordinates and numbers are addressed under that product URI. The update methods delete a child
 * table before reinserting its rows, while the add methods only insert. Classification and
 * location links are not built here: the provider's call() methods "updateClassification" and
 * "updateLocation" return operations that are appended to the same batch. No method here applies
 * the batch; that is left to the caller.
 */
package ch.torsatec.mdc.provider.products.sync;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.provider.products.Products;
import ch.torsatec.mdc.provider.sync.BatchOperation;
import ch.torsatec.mdc.provider.tools.SyncUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.welvobex.model.interface1.cci.ProductType;

import org.melmetra.lifestock.kernel.interface1.jmi1.ConfigItemT;
import org.melmetra.lifestock.kernel.interface1.jmi1.LngLatT;
import org.melmetra.lifestock.kernel.interface1.jmi1.LocationT;
import org.melmetra.lifestock.kernel.interface1.jmi1.ProductFilterT;
import org.melmetra.lifestock.kernel.interface1.jmi1.ProductT;

public final class ProductManager {
    private static final String TAG = "ProductManager";

    /**
     * Collects the serverId column of every product row, skipping values that
     * Products.Product.isLocalId reports as local, so only server-known ids are returned; a null
     * cursor yields an empty array rather than null.
     */
    public static final String[] getSeverIds(Context ctx) {
        Cursor c = ctx.getContentResolver().query(Products.Product.CONTENT_URI,
                new String[] { "serverId" }, null, null, null);

        if (c != null) {
            // getCount is only the initial capacity here, since the list can end up smaller once
            // local ids are dropped.
            List<String> list = new ArrayList<String>(c.getCount());
            try {
                while (c.moveToNext()) {
                    if (!Products.Product.isLocalId(c.getString(0))) {
                        list.add(c.getString(0));
                    }
                }
            } finally {
                // Closing in finally releases the cursor even if reading a row throws.
                c.close();
            }
            return list.toArray(new String[0]);
        }
        return new String[0];
    }

    /**
     * Resolves a server id to the local _id by querying the product URI with the id appended;
     * returns -1 for a null or empty cursor, and the first row's _id if several rows come back.
     */
    public static long lookupProduct(Context ctx, String serverId) {
        Uri uri = Uri.withAppendedPath(Products.Product.CONTENT_URI, serverId);
        Cursor c = ctx.getContentResolver().query(uri, new String[] { "_id" }, null, null, null);

        if (c != null) {
            try {
                return c.moveToNext() ? c.getLong(0) : -1;
            } finally {
                c.close();
            }
        }
        return -1;
    }

    /**
     * Queues an update of the existing product row plus a replacement of all its child rows, and
     * returns the product URI (CONTENT_URI plus server id) that every one of these operations is
     * built on.
     */
    public static Uri updateProduct(Context ctx, final Account account, ProductT product, final BatchOperation batch) throws Exception {
        AcoLog.i(TAG, "update " + product.getProductId());

        Uri uri = Uri.withAppendedPath(Products.Product.CONTENT_URI, product.getProductId());

        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(uri);
        builder.withValue("name", product.getName());
        builder.withValue("uom", product.getUomName());
        // Unlike addProduct, absent values are written as explicit nulls, so a value cleared on
        // the server is also cleared locally; numbers are stored as their toString text.
        builder.withValue("defaultQuantity", (product.getDefaultQuantity() != null) ? product.getDefaultQuantity()
                .toString() : null);
        builder.withValue("minQuantity",
                (product.getMinQuantity() != null) ? product.getMinQuantity().toString() : null);
        builder.withValue("maxQuantity",
                (product.getMaxQuantity() != null) ? product.getMaxQuantity().toString() : null);
        builder.withValue("pricePerUnit",
                (product.getPricePerUnit() != null) ? product.getPricePerUnit().toString() : null);
        builder.withValue("salesTaxRate",
                (product.getSalesTaxRate() != null) ? product.getSalesTaxRate().toString() : null);
        builder.withValue("descriptionIntern", product.getDescriptionInternal());
        builder.withValue("descriptionExtern", product.getDescriptionExternal());
        builder.withValue("lastWeight",
                (product.getLastWeight() != null) ? product.getLastWeight().toString() : null);
        // Dates are stored as the result of getTime(), or null when unset.
        builder.withValue("lastWeightingDate", (product.getLastWeightingDate() != null) ? product
                .getLastWeightingDate().getTime() : null);
        builder.withValue("birthdate1", (product.getBirthdate() != null) ? product
                .getBirthdate().getTime() : null);
        builder.withValue("productType", product.getProductType());
        // A null isWorktime counts as false, so this column never receives null.
        builder.withValue("worktime", (product.isWorktime() != null) && product.isWorktime());
        builder.withValue("serialNumber", product.getSerialNumber());
        // Owner id and name are written or cleared together: when the id is null the name is
        // cleared too, even if the server sent one.
        if (product.getOwnerId() != null) {
            builder.withValue("ownerId", product.getOwnerId());
            builder.withValue("ownerName", product.getOwnerName());
        } else {
            builder.withValue("ownerId", null);
            builder.withValue("ownerName", null);
        }
        if (product.getResponsibleId() != null) {
            builder.withValue("responsibleId", product.getResponsibleId());
            builder.withValue("responsibleName", product.getResponsibleName());
        } else {
            builder.withValue("responsibleId", null);
            builder.withValue("responsibleName", null);
        }
        builder.withValue("sortKey", product.getSortKey());
        // The search key is rebuilt from the same fields written above. productType is used as an
        // index into ProductType.values(), so it must be a valid ordinal; otherwise this throws
        // ArrayIndexOutOfBoundsException before any operation for this product reaches the batch.
        builder.withValue("searchIndex", Products.buildProductSearchKey(ProductType.values()[product.getProductType()],
                product.getName(), product.getAlternateNumbers(),
                product.getSerialNumber(),
                product.getOwnerName(),
                product.getResponsibleName(),
                product.getDescriptionExternal(), ctx));

        builder.withYieldAllowed(true);
        // With an expected count of 1, applying the batch fails with OperationApplicationException
        // unless exactly one row matches, for example when the product was never added locally.
        builder.withExpectedCount(1);
        batch.add(builder.build());

        // foreign entities

        // configuration
        Uri configUri = Products.ConfigProduct.contentUri(uri);
        // Configuration items are replaced wholesale: the delete on the config URI is added before
        // the inserts, so on apply the old rows go first and only the server's current items
        // remain.
        ContentProviderOperation.Builder pOp = ContentProviderOperation.newDelete(configUri);
        pOp.withYieldAllowed(true);
        batch.add(pOp.build());
        // Each element is cast to ConfigItemT, and SyncUtils builds its insert against the config
        // URI.
        for (Object ci : product.getConfiguration()) {
            batch.add(SyncUtils.createAddConfigItemOperation(configUri, (ConfigItemT) ci));
        }

        // choice ids
        pOp = ContentProviderOperation.newDelete(Products.Product.choiceUri(uri));
        pOp.withYieldAllowed(true);
        batch.add(pOp.build());
        // A null choice list leaves the product with no choices once the delete above runs.
        if (product.getChoiceIds() != null) {
            for (String id : product.getChoiceIds()) {
                pOp = ContentProviderOperation.newInsert(Uri.withAppendedPath(Products.Product.choiceUri(uri), id));
                pOp.withYieldAllowed(true);
                // The id is carried only in the URI path, so the insert needs an empty
                // ContentValues.
                pOp.withValues(new ContentValues());
                batch.add(pOp.build());
            }
        }

        // option ids
        pOp = ContentProviderOperation.newDelete(Products.Product.optionUri(uri));
        pOp.withYieldAllowed(true);
        batch.add(pOp.build());
        // Options use the same delete-then-insert pattern as choices, and a null list again means
        // none remain.
        if (product.getOptionIds() != null) {
            for (String id : product.getOptionIds()) {
                pOp = ContentProviderOperation.newInsert(Uri.withAppendedPath(Products.Product.optionUri(uri), id));
                pOp.withYieldAllowed(true);
                pOp.withValues(new ContentValues());
                batch.add(pOp.build());
            }
        }
        
        // classifications
        ArrayList<String> classifications = new ArrayList<String>(product.getClassificationIds());
        
        // The request carries the product URI and the wanted classification ids; the ids are
        // copied into an ArrayList first because putStringArrayList accepts only that type.
        Bundle requestBundle = new Bundle();
        requestBundle.putParcelable("uri", uri);
        requestBundle.putStringArrayList("classification", classifications);

        // call
        ArrayList<ContentProviderOperation> result = ctx.getContentResolver().call(uri, "updateClassification", null, requestBundle).getParcelableArrayList("operation");
        for(ContentProviderOperation r : result) {
            batch.add(r);
        }

        // locations
        ArrayList<String> locations = new ArrayList<String>(product.getLocationIds());
        
        // Locations follow the same pattern as classifications, using the provider's
        // "updateLocation" method and the "locations" key.
        Bundle reqBundle = new Bundle();
        reqBundle.putParcelable("uri", uri);
        reqBundle.putStringArrayList("locations", locations);

        // call
        ArrayList<ContentProviderOperation> res = ctx.getContentResolver().call(uri, "updateLocation", null, reqBundle).getParcelableArrayList("operation");
        for(ContentProviderOperation r : res) {
            batch.add(r);
        }

        
        // Coordinates are replaced the same way: one delete for the product's coordinate table,
        // then one insert per point with latitude and longitude stored as text.
        Uri unionUri = Products.ProductCoordinates.contentUri(uri);
        batch.add(ContentProviderOperation.newDelete(unionUri).build());
        for(LngLatT ll : product.getCoordinates()) {
            ContentProviderOperation.Builder mOp = ContentProviderOperation.newInsert(unionUri);
            mOp.withValue("lat", ll.getLatitude().toString());
            mOp.withValue("lng", ll.getLongitude().toString());
            batch.add(mOp.build());
        }
        List<String> numbers = product.getAlternateNumbers();
        unionUri = Products.ProductNumber.contentUri(uri);
        batch.add(ContentProviderOperation.newDelete(unionUri).build());
        for (String s : numbers) {
            // Each alternate number has the form prefix:number. The limit of 2 splits only at the
            // first colon, so "EAN:12:3" gives prefix "EAN" and number "12:3", and an entry
            // without a colon makes strings[1] throw.
            String[] strings = s.split(":", 2);

            ContentProviderOperation.Builder b = ContentProviderOperation.newInsert(unionUri);
            b.withValue("prefix", strings[0]);
            b.withValue("number", strings[1]);
            batch.add(b.build());
        }

        return uri;
    }

    /**
     * Queues setting the product's imageId and deleting each local media row whose serverId is not
     * in serverIds, so the media table is reconciled to the set the caller passes. The imageId
     * update expects exactly one row, so the batch fails on apply if productUri matches none.
     */
    public static void finishProductMedia(ContentResolver cr, Uri productUri, String imageId, Set<String> serverIds, final BatchOperation batch) throws IOException {

        batch.add(ContentProviderOperation.newUpdate(productUri)
            .withValue("imageId", imageId)
            .withExpectedCount(1)
            .build());

        Uri mediaUri = Products.Media.contentUri(productUri);

        // try-with-resources closes the cursor on every path, including the exception below.
        try (Cursor cursor = cr.query(mediaUri, new String[] {
            "_id",
            "serverId"
        }, null, null, null)) {
            // A null cursor is reported as IOException rather than being treated as an empty table
            // that would queue no deletes.
            if (cursor == null) {
                throw new IOException("Cannot read product media for reconciliation");
            }
            while (cursor.moveToNext()) {
                if (!serverIds.contains(cursor.getString(1))) {
                    // Rows are deleted by local _id appended to the media URI, not by serverId.
                    batch.add(ContentProviderOperation.newDelete(ContentUris.withAppendedId(mediaUri, cursor.getLong(0))).build());
                }
            }
        }
    }

    /**
     * Queues the insert of a new product row and its child rows and returns the product URI built
     * from the server id. Unlike updateProduct, optional columns whose values are null are left
     * out of the insert, and no child table is cleared first.
     */
    public static Uri addProduct(Context ctx, final Account account, ProductT product, final BatchOperation batch)
            throws Exception {
        AcoLog.i(TAG, "add " + product.getProductId());

        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Products.Product.CONTENT_URI);
        // The server id is stored in serverId, which is the same id appended to the URIs used for
        // the child rows below.
        builder.withValue("serverId", product.getProductId());
        builder.withValue("name", product.getName());
        builder.withValue("uom", product.getUomName());
        if (product.getDefaultQuantity() != null) {
            builder.withValue("defaultQuantity", product.getDefaultQuantity().toString());
        }
        if (product.getMinQuantity() != null) {
            builder.withValue("minQuantity", product.getMinQuantity().toString());
        }
        if (product.getMaxQuantity() != null) {
            builder.withValue("maxQuantity", product.getMaxQuantity().toString());
        }
        if (product.getPricePerUnit() != null) {
            builder.withValue("pricePerUnit", product.getPricePerUnit().toString());
        }
        if (product.getSalesTaxRate() != null) {
            builder.withValue("salesTaxRate", product.getSalesTaxRate().toString());
        }
        builder.withValue("worktime", (product.isWorktime() != null) && product.isWorktime());
        builder.withValue("descriptionIntern", product.getDescriptionInternal());
        builder.withValue("descriptionExtern", product.getDescriptionExternal());
        if (product.getLastWeight() != null) {
            builder.withValue("lastWeight", product.getLastWeight().toString());
        }
        if (product.getLastWeightingDate() != null) {
            builder.withValue("lastWeightingDate", product.getLastWeightingDate().getTime());
        }
        if (product.getBirthdate() != null) {
            builder.withValue("birthdate1", product.getBirthdate().getTime());
        }
        builder.withValue("productType", product.getProductType());
        builder.withValue("serialNumber", product.getSerialNumber());
        if (product.getSortKey() != null) {
            builder.withValue("sortKey", product.getSortKey());
        }

        // Owner and responsible columns are only written when their ids are present, so a name
        // without an id is not stored.
        if (product.getOwnerId() != null) {
            builder.withValue("ownerId", product.getOwnerId());
            builder.withValue("ownerName", product.getOwnerName());
        }
        if (product.getResponsibleId() != null) {
            builder.withValue("responsibleId", product.getResponsibleId());
            builder.withValue("responsibleName", product.getResponsibleName());
        }
        // imageId is only set on insert here; on later syncs finishProductMedia updates it.
        if (product.getImageId() != null) {
            builder.withValue("imageId", product.getImageId());
        }

        builder.withValue("searchIndex", Products.buildProductSearchKey(ProductType.values()[product.getProductType()],
                product.getName(), product.getAlternateNumbers(),
                product.getSerialNumber(),
                product.getOwnerName(),
                product.getResponsibleName(),
                product.getDescriptionExternal(), ctx));
        // With yielding allowed, the provider may end and reopen its transaction at this operation
        // during a long batch.
        builder.withYieldAllowed(true);
        batch.add(builder.build());

        // foreign entities

        Uri uri = Uri.withAppendedPath(Products.Product.CONTENT_URI, product.getProductId());

        // configuration
        Uri configUri = Products.ConfigProduct.contentUri(uri);
        // Child URIs are built from the server id, which matches the serverId column written
        // above, rather than from a local _id.
        for (Object ci : product.getConfiguration()) {
            batch.add(SyncUtils.createAddConfigItemOperation(configUri, (ConfigItemT) ci));
        }

        // choice ids
        for (String id : product.getChoiceIds()) {
            // Unlike updateProduct, the choice list is iterated without a null check, so
            // getChoiceIds must return a list; the same holds for getOptionIds below.
            builder = ContentProviderOperation.newInsert(Uri.withAppendedPath(Products.Product.choiceUri(uri), id));
            builder.withValues(new ContentValues());
            builder.withYieldAllowed(true);
            batch.add(builder.build());
        }

        // option ids
        for (String id : product.getOptionIds()) {
            builder = ContentProviderOperation.newInsert(Uri.withAppendedPath(Products.Product.optionUri(uri), id));
            builder.withYieldAllowed(true);
            builder.withValues(new ContentValues());
            batch.add(builder.build());
        }
        
        // classifications
        
        ArrayList<String> classifications = new ArrayList<String>(product.getClassificationIds());
        Bundle requestBundle = new Bundle();
        requestBundle.putParcelable("uri", uri);
        requestBundle.putStringArrayList("classification", classifications);
        
        // call
        ArrayList<ContentProviderOperation> result = ctx.getContentResolver().call(uri, "updateClassification", null, requestBundle).getParcelableArrayList("operation");
        // The operations returned by the provider are appended in order after the product's own
        // operations, as in updateProduct.
        for(ContentProviderOperation r : result) {
            batch.add(r);
        }

        // locations
        ArrayList<String> locations = new ArrayList<String>(product.getLocationIds());
        
        Bundle reqBundle = new Bundle();
        reqBundle.putParcelable("uri", uri);
        reqBundle.putStringArrayList("locations", locations);

        // call
        ArrayList<ContentProviderOperation> res = ctx.getContentResolver().call(uri, "updateLocation", null, reqBundle).getParcelableArrayList("operation");
        for(ContentProviderOperation r : res) {
            batch.add(r);
        }


        List<LngLatT> ll = product.getCoordinates();
        Uri unionUri = Products.ProductCoordinates.contentUri(uri);
        // Coordinates are only inserted here, with no delete before them, because a new product
        // has no prior rows to replace.
        for (LngLatT l : ll) {
            ContentProviderOperation.Builder b = ContentProviderOperation.newInsert(unionUri);
            b.withValue("lat", l.getLatitude().toString());
            b.withValue("lng", l.getLongitude().toString());
            batch.add(b.build());
        }
        List<String>numbers = product.getAlternateNumbers();
        unionUri = Products.ProductNumber.contentUri(uri);
        // Numbers use the same prefix:number format and split rule as in updateProduct.
        for (String s : numbers) {
            String[] strings = s.split(":", 2);

            ContentProviderOperation.Builder b = ContentProviderOperation.newInsert(unionUri);
            b.withValue("prefix", strings[0]);
            b.withValue("number", strings[1]);
            batch.add(b.build());
        }

        return uri;
    }

    /**
     * Queues deletion of the product row addressed by its server id; no explicit deletes for its
     * child tables are queued here.
     */
    public static void deleteProduct(Context ctx, final Account account, String serverId, final BatchOperation batch) {
        AcoLog.i(TAG, "remove " + serverId);

        ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(Uri.withAppendedPath(
                Products.Product.CONTENT_URI, serverId));
        builder.withYieldAllowed(true);
        batch.add(builder.build());
    }

    /**
     * Returns the ean of every location row in cursor order; ean is the key the location methods
     * use as the server id.
     */
    public static String[] getLocationIds(Context ctx) {
        Cursor c = ctx.getContentResolver().query(Products.Location.CONTENT_URI, new String[] { "ean" }, null, null,
                null);

        if (c != null) {
            // The array is sized from getCount, which matches the number of rows that moveToNext
            // visits.
            String[] array = new String[c.getCount()];
            int iDx = 0;
            try {
                while (c.moveToNext()) {
                    array[iDx++] = c.getString(0);
                }
            } finally {
                c.close();
            }
            return array;
        }
        return new String[0];
    }

    /**
     * Deletes the location addressed by its ean appended to the location URI.
     */
    public static void deleteLocation(Context ctx, final Account account, String serverId, final BatchOperation batch) {
        AcoLog.i(TAG, "remove location " + serverId);

        ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(Uri.withAppendedPath(
                Products.Location.CONTENT_URI, serverId));
        builder.withYieldAllowed(true);
        batch.add(builder.build());
    }

    /**
     * Updates the location matched by ean through a selection on the table URI, with no expected
     * count, so applying it does not fail when no row matches. Its numbers are then replaced: one
     * delete, then one insert per entry.
     */
    public static void updateLocation(Context ctx, final Account account, LocationT location,
            final BatchOperation batch) {
        AcoLog.i(TAG, "update location " + location.getEan() + "/" + location.getName());

        Uri uri = Uri.withAppendedPath(Products.Location.CONTENT_URI, location.getEan());

        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(Products.Location.CONTENT_URI);
        builder.withSelection("ean = ?", new String[] { location.getEan() });
        builder.withValue("name", location.getName());
        builder.withValue("ofBusinessId", location.getOfBusinessId());
        builder.withValue("locationType", location.getLocationType());
        batch.add(builder.build());

        List<String> numbers = location.getNumbers();
        // The number table is addressed under the location URI built from the ean, the same URI
        // used by addLocation.
        Uri unionUri = Products.LocationNumber.contentUri(Uri.withAppendedPath(Products.Location.CONTENT_URI, location.getEan()));
        batch.add(ContentProviderOperation.newDelete(unionUri).build());
        for (String s : numbers) {
            // Same prefix:number split as for product numbers: only the first colon separates, and
            // an entry must contain one.
            String[] strings = s.split(":", 2);

            ContentProviderOperation.Builder b = ContentProviderOperation.newInsert(unionUri);
            b.withValue("prefix", strings[0]);
            b.withValue("number", strings[1]);
            AcoLog.d(TAG, "add number " + unionUri + " -> " + s);
            batch.add(b.build());
        }
    }

    /**
     * Inserts a location keyed by ean, then its numbers without any prior delete, since the
     * location is new.
     */
    public static void addLocation(Context ctx, final Account account, LocationT location, final BatchOperation batch) {
        AcoLog.i(TAG, "add location " + location.getName() + " " + location.getEan());

        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Products.Location.CONTENT_URI);
        builder.withValue("ean", location.getEan());
        builder.withValue("name", location.getName());
        builder.withValue("ofBusinessId", location.getOfBusinessId());
        builder.withValue("locationType", location.getLocationType());
        builder.withYieldAllowed(true);
        batch.add(builder.build());

        List<String> numbers = location.getNumbers();
        // Number rows are addressed through the ean-based location URI, not a local _id.
        Uri unionUri = Products.LocationNumber.contentUri(Uri.withAppendedPath(Products.Location.CONTENT_URI, location.getEan()));
        for (String s : numbers) {
            String[] strings = s.split(":", 2);

            ContentProviderOperation.Builder b = ContentProviderOperation.newInsert(unionUri);
            b.withValue("prefix", strings[0]);
            b.withValue("number", strings[1]);
            AcoLog.d(TAG, "add number " + unionUri + " -> " + s);
            batch.add(b.build());
        }
    }

    /**
     * Looks a location up by an "ean = ?" selection on the table URI, not by path; returns the
     * first matching _id, or -1 when nothing matches or the cursor is null.
     */
    public static long lookupLocation(Context ctx, String serverId) {
        Uri uri = Products.Location.CONTENT_URI;
        Cursor c = ctx.getContentResolver().query(uri, new String[] { "_id" }, "ean = ?",
                new String[] { serverId }, null);

        if (c != null) {
            try {
                return c.moveToNext() ? c.getLong(0) : -1;
            } finally {
                c.close();
            }
        }
        return -1;
    }

    /**
     * Product filters are stored as rows in the Classification table, keyed by the filter's server
     * id in serverId.
     */
    public static void addProductfilter(Context ctx, final Account account, ProductFilterT productFilter,
            final BatchOperation batch) {
        AcoLog.i(TAG, "add productfilter " + productFilter.getName());

        ContentProviderOperation.Builder builder = ContentProviderOperation
                .newInsert(Products.Classification.CONTENT_URI);
        builder.withValue("serverId", productFilter.getId());
        builder.withValue("name", productFilter.getName());
        builder.withValue("partnerId", productFilter.getPartnerId());
        builder.withYieldAllowed(true);
        batch.add(builder.build());
    }

    /**
     * Updates the classification addressed by server id in the URI path; without an expected
     * count, a missing row leaves the batch applying without error.
     */
    public static void updateProductfilter(Context ctx, final Account account, ProductFilterT productFilter,
            final BatchOperation batch) {
        AcoLog.i(TAG, "update productFilter " + productFilter.getName());
        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(Uri.withAppendedPath(
                Products.Classification.CONTENT_URI, productFilter.getId()));
        builder.withValue("name", productFilter.getName());
        builder.withValue("partnerId", productFilter.getPartnerId());
        batch.add(builder.build());
    }

    /**
     * Queues deletion of the classification addressed by its server id.
     */
    public static void deleteProductfilter(Context ctx, final Account account, String serverId,
            final BatchOperation batch) {
        AcoLog.i(TAG, "remove productFilter " + serverId);

        ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(Uri.withAppendedPath(
                Products.Classification.CONTENT_URI, serverId));
        builder.withYieldAllowed(true);
        batch.add(builder.build());
    }

    /**
     * Returns the _id of the classification with this server id, or -1 when none is found or the
     * cursor is null.
     */
    public static long lookupProductfilter(Context ctx, String serverId) {
        Uri uri = Uri.withAppendedPath(Products.Classification.CONTENT_URI, serverId);
        Cursor c = ctx.getContentResolver().query(uri, new String[] { "_id" }, null, null, null);

        if (c != null) {
            try {
                return c.moveToNext() ? c.getLong(0) : -1;
            } finally {
                c.close();
            }
        }
        return -1;
    }

    /**
     * Unlike getSeverIds, this returns every classification serverId without filtering out local
     * ids; an array sized by getCount is filled in cursor order.
     */
    public static String[] getProductfilterIds(Context ctx) {
        Cursor c = ctx.getContentResolver().query(Products.Classification.CONTENT_URI,
                new String[] { "serverId" }, null, null, null);

        if (c != null) {
            String[] array = new String[c.getCount()];
            int iDx = 0;
            try {
                while (c.moveToNext()) {
                    array[iDx++] = c.getString(0);
                }
            } finally {
                c.close();
            }
            return array;
        }
        return new String[0];
    }

}
