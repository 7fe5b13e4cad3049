/*
 * Pushes a product created on the device to the server and records the id the server assigns.
 * submitLocalProduct reads the product row for a local id from the content provider, along with
 * its first coordinate and its first product number. It builds CreateProductParams from these
 * values and calls createProduct inside a unit of work, retrying when an exception is thrown. The
 * returned id is written into the row's serverId column, so a later call for the same local id
 * returns it without contacting the server. LocalProductQuery fixes the column layout of the row.
 */
package ch.torsatec.mdc.provider.products.sync.rest;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.provider.products.Products;
import ch.torsatec.mdc.provider.sync.rest.RestUtilities;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.List;

import javax.jdo.PersistenceManager;

import net.welvobex.model.interface1.cci.Status;

import org.melmetra.lifestock.kernel.interface1.cci2.CreateProductParams;
import org.melmetra.lifestock.kernel.interface1.jmi1.CreateProductResult;
import org.melmetra.lifestock.kernel.interface1.jmi1.MdcInterface_V1;
import org.openmdx.base.persistence.cci.PersistenceHelper;
import org.openmdx.kernel.jdo.ReducedJDOHelper;
import org.w3c.spi2.Datatypes;
import org.w3c.spi2.Structures;

public class SyncToServer {

    private static final String TAG = "ProductsSyncToServer";

    /**
     * Returns the server id for localId, or null when the query gives no cursor or no matching
     * row. Only the first matching row is handled, because every path through the loop body
     * returns. Throws the last exception once the retries run out, or an Exception naming the
     * status when the server reports anything other than OK.
     */
    public static String submitLocalProduct(String localId, String sporeRootId, Context context) throws Exception {
        String selection;
        String[] selectionArgs;

        selection = "localId = ?";
        selectionArgs = new String[]{localId};
        try (Cursor cursor = context.getContentResolver().query(LocalProductQuery.CONTENT_URI, LocalProductQuery.PROJECTION, selection, selectionArgs, null)) {
            if (cursor == null) {
                return null;
            }
            while (cursor.moveToNext()) {
                String serverId = cursor.getString(LocalProductQuery.COL_SERVER_ID);
                // A row that already holds a non-local server id was submitted before, so that id
                // is returned with no server call.
                if (serverId != null && !Products.Product.isLocalId(serverId)) {
                    return serverId;
                }
                String name = cursor.getString(LocalProductQuery.COL_NAME);
                String contractTypeId = cursor.getString(LocalProductQuery.COL_CONTRACT_TYPE_ID);
                String descriptionInternal = cursor.getString(LocalProductQuery.COL_DESCRIPTION_INTERNAL);
                String ownerId = cursor.getString(LocalProductQuery.COL_OWNER_ID);
                String responsibleId = cursor.getString(LocalProductQuery.COL_RESPONSIBLE_ID);
                String serialNumber = cursor.getString(LocalProductQuery.COL_SERIAL_NUMBER);
                Uri productUri = ContentUris.withAppendedId(Products.Product.CONTENT_URI, cursor.getLong(LocalProductQuery.COL_ID));
                String alternateNumber;
                String[] coordProjection = new String[]{"lng", "lat"};
                Double lon = null;
                Double lat = null;
                // Ordering by _id makes the first stored coordinate the one that is sent.
                String orderBy = "_id ASC";
                try (Cursor query = context.getContentResolver().query(Products.ProductCoordinates.contentUri(productUri), coordProjection, null, null, orderBy)) {
                    if (query.moveToNext()) {
                        lon = query.getDouble(0);
                        lat = query.getDouble(1);
                    }
                }
                String[] numberProjection = new String[]{"prefix", "number"};
                try (Cursor query = context.getContentResolver().query(Products.ProductNumber.contentUri(productUri), numberProjection, null, null, null)) {
                    if (query.moveToNext()) {
                        // Prefix and number are joined with a colon, so prefix "A" and number "17"
                        // give "A:17"; with no number row the parameter is null.
                        alternateNumber = query.getString(0) + ":" + query.getString(1);
                    } else {
                        alternateNumber = null;
                    }
                }


                boolean doNext = true;
                // Counts failed attempts. The first try plus up to three retries makes four
                // attempts in all before the exception is rethrown.
                Short runNr = 0;
                CreateProductResult createObjectResult = null;
                while (doNext) {
                    try {
                        // The interface and its persistence manager are fetched again on every
                        // attempt.
                        MdcInterface_V1 mdcInterface = RestUtilities.getMdcInterface(context);
                        PersistenceManager mgr = ReducedJDOHelper.getPersistenceManager(mdcInterface);
                        List members = new ArrayList<>();
                        members.add(Datatypes.member(CreateProductParams.Member.name, name));
                        members.add(Datatypes.member(CreateProductParams.Member.contractTypeId, contractTypeId));
                        members.add(Datatypes.member(CreateProductParams.Member.contractId, sporeRootId));
                        members.add(Datatypes.member(CreateProductParams.Member.descriptionInternal, descriptionInternal));
                        members.add(Datatypes.member(CreateProductParams.Member.ownerId, ownerId));
                        members.add(Datatypes.member(CreateProductParams.Member.responsibleId, responsibleId));
                        members.add(Datatypes.member(CreateProductParams.Member.serialNumber, serialNumber));
                        members.add(Datatypes.member(CreateProductParams.Member.alternateNumber, alternateNumber));
                        // Latitude and longitude are sent only as a pair, each converted with
                        // DECIMAL64 precision.
                        if(lat != null && lon != null){
                            members.add(Datatypes.member(CreateProductParams.Member.latitude, new BigDecimal(lat, MathContext.DECIMAL64)));
                            members.add(Datatypes.member(CreateProductParams.Member.longitude, new BigDecimal(lon, MathContext.DECIMAL64)));
                        }
                        org.melmetra.lifestock.kernel.interface1.jmi1.CreateProductParams createProductParams = Structures.create(org.melmetra.lifestock.kernel.interface1.jmi1.CreateProductParams.class, members);
                        // Create
                        PersistenceHelper.currentUnitOfWork(mgr).begin();
                        createObjectResult = mdcInterface.createProduct(createProductParams);
                        PersistenceHelper.currentUnitOfWork(mgr).commit();
                        doNext = false;
                    } catch (Exception e) {
                        if (runNr < 3) {
                            AcoLog.w(TAG, "got Exception, retrying...");
                            runNr++;
                        } else {
                            throw e;
                        }
                    }
                }
                // The status code is a Status ordinal, so it indexes Status.values() to name the
                // failure in the message.
                if (createObjectResult.getStatus() != Status.OK.ordinal())
                    throw new Exception("Create Product Status:" + Status.values()[createObjectResult.getStatus()].name());
                String productId = createObjectResult.getProductId();

                // Only serverId is updated, which makes the early return above apply to the next
                // call for this product.
                ContentValues values = new ContentValues();
                values.put("serverId", productId);
                context.getContentResolver().update(productUri, values, null, null);
                AcoLog.d(TAG, "new product created " + productUri + " serverId: " + productId + " localId: " + localId);

                return productId;
            }
            return null;
        }
    }


    /**
     * Projection and column indices for the product row. Each COL_ constant is the position of its
     * column in PROJECTION, so the two must change together.
     */
    private static final class LocalProductQuery {
        static final Uri CONTENT_URI = Products.Product.CONTENT_URI;
        static final int COL_ID = 0;
        static final int COL_SERVER_ID = 1;
        static final int COL_NAME = 2;
        static final int COL_CONTRACT_TYPE_ID = 3;
        static final int COL_DESCRIPTION_INTERNAL = 4;
        static final int COL_OWNER_ID = 5;
        static final int COL_SERIAL_NUMBER = 6;
        static final int COL_RESPONSIBLE_ID = 7;
        static final String[] PROJECTION = new String[]{
            "_id",
            "serverId",
            "name",
            "contractTypeId",
            "descriptionIntern",
            "ownerId",
            "serialNumber",
            "responsibleId"
        };

    }

}
