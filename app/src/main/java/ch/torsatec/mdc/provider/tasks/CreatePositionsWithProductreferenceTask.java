package ch.torsatec.mdc.provider.tasks;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.provider.contracts.Contracts;
import ch.torsatec.mdc.provider.products.Products;

import net.welvobex.base.codes.ConfigEditor;
import net.welvobex.base.codes.Need;

/**
 * AsyncTask for creating positions with productreference through a user select and configure mechanism.
 * The task creates a position for every given productreference with the same productId as the source 
 * position given in the constructor. After creating these new positions, the configuration values are 
 * copied from the source position to the new positions.
 * After this the productreference configuration values are set according to the productreference and
 * productreference.ref and .name values are read only.
 * Finally the config values of the productreferences are copied.
 * The productName is a combination of productReference name and product name.
 * Source position will be deleted.
 * 
 */
public class CreatePositionsWithProductreferenceTask extends AsyncTask<Void, Void, Void> {

    private final static String TAG = "CreatePositionsWithProductreferenceTask";
    
    private final Context context;
    private final Uri contractUri;
    /**
     * Source position; it is deleted at the end of doInBackground.
     */
    private final Uri positionUri;
    /**
     * The array order defines the pairing: newPositions[i] is created for productReferences[i],
     * and the later passes rely on the same index.
     */
    private final Uri[] productReferences;

    public CreatePositionsWithProductreferenceTask(final Context context, final Uri contractUri, 
                    final Uri positionUri, final Uri[] productReferences) {
        this.contractUri = contractUri;
        this.positionUri = positionUri;
        this.productReferences = productReferences;
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Filled in the same order as productReferences, one slot per reference.
        final Uri[] newPositions =  new Uri[productReferences.length];

        /* Get productId and productName from the source position */
        Cursor c = null;
        Cursor cProduct = null;
        String productName = null;
        String productId = null;
        try {
            // Only the first row of each query is read. The source position and its product are
            // expected to exist.
            c = context.getContentResolver().query(positionUri, new String[] { "productId" }, null, null, null);
            c.moveToNext();
            productId = c.getString(0);

            cProduct = context.getContentResolver().query(Uri.withAppendedPath(Products.Product.CONTENT_URI, productId),
                                            new String[] { "name" }, null, null, null);
            cProduct.moveToNext();
            productName = cProduct.getString(0);

            /* Create a new position for every product reference with the same productId */
            int i = 0;
            for (final Uri productRefUri : productReferences) {
                Cursor cRef = null;
                try {
                    cRef = context.getContentResolver().query(productRefUri, new String[] { "name", 
                                    "serverId" },
                            null, null, null);

                    cRef.moveToNext();
                    // TODO Positionname hier hart codiert
                    String posName = cRef.getString(0) + " - " + productName;

                    // insert position
                    ContentValues values = new ContentValues();
                    values.put("productId", productId);
                    values.put("productName", posName);
                    // The insert is flagged with ignoreConfig. The config values come from the
                    // copy passes that follow.
                    values.put("ignoreConfig", 1);
                    newPositions[i++] = context.getContentResolver().insert(
                            Contracts.Position.contentUri(contractUri), values);

                } finally {
                    try { cRef.close(); } catch (Exception exc) { /* ignore */ }
                }
            }
        } finally {
            try { c.close(); } catch (Exception exc) { /* ignore */ }
            try { cProduct.close(); } catch (Exception exc) { /* ignore */ }
        }

        /* Copy config values */
        for (Uri toUri : newPositions) {
            final Bundle b = new Bundle();
            b.putParcelable("fromUri",
                    Contracts.ConfigPosition.contentUri(positionUri));
            b.putParcelable("toUri",
                    Contracts.ConfigPosition.contentUri(toUri));
            context.getContentResolver().call(contractUri, "copyConfig", null, b);
        }

        /* Set configuration values according to the productreference configuration 
         * Also set productreference.ref and .name to read only
         * Every other config is changed below
         */
        for (int i = 0; i < newPositions.length; i++) {
            Cursor c1 = null;
            try {                
                c1 = context.getContentResolver().query(productReferences[i], 
                        new String[] { "serverId", "name" }, 
                        null ,null, null);

                c1.moveToNext();
                final Uri productStickyUri = newPositions[i];
                final String productRefServerId = c1.getString(0);
                final String productRefName = c1.getString(1);

                // set refserverid of created position to productref serverid
                ContentValues values = new ContentValues();
                values.put("stringValue", productRefServerId);
                // The reference-id entry is marked read-only here. The name update below
                // marks the name entry read-only as well.
                values.put("need", Need.READONLY.ordinal());

                int count = context.getContentResolver().update(Contracts.ConfigPosition.contentUri(productStickyUri),
                        values, "configEditor = ?", 
                            new String[] { Integer.toString(ConfigEditor.PRODUCTREFERENCE_REF.ordinal()) });

                // Exactly one matching config entry is expected. Any other count is only logged
                // and processing continues.
                if (count != 1) {
                    AcoLog.w(TAG, "change productreference.ref uri:" + productStickyUri + " count:" + count);
                }

                // set productrefname of created position to productref name
                values = new ContentValues();
                values.put("stringValue", productRefName);
                values.put("need", Need.READONLY.ordinal());

                count = context.getContentResolver().update(Contracts.ConfigPosition.contentUri(productStickyUri),
                        values, "configEditor = ?",
                            new String[] { Integer.toString(ConfigEditor.PRODUCTREFERENCE_NAME.ordinal()) });

                if (count != 1) {
                    AcoLog.w(TAG, "change productreference.name uri:" + productStickyUri + " count:" + count);
                }

            } finally {
                try { c1.close(); } catch (Exception exc) { /* ignore */ }
            }
        }

        /* Copy all config values from the productreference config to the new positions
         * On collision the existing config value is overwritten
         */
        for (int i = 0; i < newPositions.length; i++) {
            final Uri productStickyUri = newPositions[i];
            final Uri productUri = productReferences[i];
            Cursor cp = null;
            try {
                cp = context.getContentResolver().query(Products.ConfigProduct.contentUri(productUri),
                        new String[] { "_id", "configType", 
                                    "configEditor", 
                                    "booleanValue",
                                    "datetimeValue", 
                                    "decimalValue",
                                    "integerValue", 
                                    "stringValue" }, 
                        null, null, null);

                while (cp.moveToNext()) {
                    // The REF and NAME entries were set in the previous pass and must not be
                    // overwritten by the product's own values.
                    if (cp.getInt(2) == ConfigEditor.PRODUCTREFERENCE_REF.ordinal() ||
                            cp.getInt(2) == ConfigEditor.PRODUCTREFERENCE_NAME.ordinal()) {
                        continue;
                    }

                    Cursor cp1 = null;
                    String configType = cp.getString(1);
                    final Uri productConfigUri = ContentUris.withAppendedId(Products.ConfigProduct.contentUri(productUri), cp.getLong(0));

                    try {
                        cp1 = context.getContentResolver().query(Contracts.ConfigPosition.contentUri(productStickyUri),
                                new String[] { "_id" }, "configType = ?",
                                new String[] { configType }, null);

                        // When the position already has this configType, only the first non-null
                        // typed value is written, checked in column order. Columns not written
                        // keep their previous content.
                        if (cp1.moveToNext()) {
                            // set values to sticky configposition
                            final Uri targetUri = ContentUris.withAppendedId(
                                    Contracts.ConfigPosition.contentUri(productStickyUri), cp1.getLong(0));
                            ContentValues values = new ContentValues();

                            if (!cp.isNull(3)) {
                                values.put("booleanValue", cp.getInt(3));

                            } else if (!cp.isNull(4)) {
                                values.put("datetimeValue", cp.getLong(4));

                            } else if (!cp.isNull(5)) {
                                values.put("decimalValue", cp.getDouble(5));

                            } else if (!cp.isNull(6)) {
                                values.put("integerValue", cp.getInt(6));

                            } else if (!cp.isNull(7)) {
                                values.put("stringValue", cp.getString(7));

                            } else {
                                values.putNull("booleanValue");
                                values.putNull("datetimeValue");
                                values.putNull("decimalValue");
                                values.putNull("integerValue");
                                values.putNull("stringValue");
                            }

                            context.getContentResolver().update(targetUri, values, null, null);

                        } else {
                            // When the configType is missing on the position, the whole product
                            // config row is copied through the provider.
                            final Bundle b = new Bundle();
                            b.putParcelable("fromUri", productConfigUri);
                            b.putParcelable("toUri",
                                    Contracts.ConfigPosition.contentUri(productStickyUri));

                            context.getContentResolver().call(contractUri, "copyConfig", null, b);
                        }
                    } finally {
                        try { cp1.close(); } catch (Exception exc) { /* ignore */ }
                    }
                }
            } finally {
                try { cp.close(); } catch (Exception exc) { /* ignore */ }
            }
        }

        /* recalculate quantity for new positions */
        for (Uri uri : newPositions) {
            final Bundle b = new Bundle();
            b.putParcelable("uri", uri);
            context.getContentResolver().call(uri, "recalculateQuantity", null, b);
        }

        // delete sticky position
        context.getContentResolver().delete(positionUri, null, null);

        return null;
    }

}
