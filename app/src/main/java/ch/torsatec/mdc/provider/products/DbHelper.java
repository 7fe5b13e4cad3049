/*
 * Builds and migrates the SQLite store behind the product provider. It holds tables for products,
 * their relations, locations, media, classifications, configuration items, coordinates and prefix
 * numbers, most tied to product rows by foreign keys that cascade on delete. A fresh install runs
 * every create statement in onCreate, while a database from version 14 onward is brought forward
 * by the cumulative steps in onUpgrade, some of which also change sync settings and stored sync
 * markers on the device account. onOpen turns foreign key enforcement on for writable connections,
 * and the remaining methods count, list or wipe stored data through this same helper.
 */
package ch.torsatec.mdc.provider.products;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

import ch.torsatec.mdc.common.BuildConfigUtil;
import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.provider.media.MediaMaintenance;

import java.util.List;

public class DbHelper extends SQLiteOpenHelper {
	// database version
    private static final String DB_NAME = "product.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version as oldVersion, so
     * each increase needs a matching oldVersion block below and the same change in the create
     * strings that onCreate uses.
     */
    private static final int DB_VERSION = 25;
    /**
     * Every table emptied by deleteDatabase and handed to clearDownloads; a new table is only
     * cleared if it is added here.
     */
    private static final String[] TABLE_NAMES = {
        "classAssignments", 
        "relatedproduct",
        "productLocation",
        "configProduct",
        "media",
        "classification1",
        "location",
        "productCoordinates",
        "product",
        "productNumber",
        "locationNumber"
        };
    // table, index and field names
    protected static final String PRODUCT_TABLE = "product";
    /**
     * The _id key is what the child tables reference; serverId gets a unique index and searchIndex
     * a plain one further down.
     */
    private static final String PRODUCT_CREATE = 
    	"create table product (_id INTEGER primary key autoincrement, serverId TEXT, localId TEXT" +
    	", name TEXT" +
        ", uom TEXT" +
        ", defaultQuantity NUMERIC" +
        ", maxQuantity NUMERIC" +
        ", minQuantity NUMERIC" +
        ", pricePerUnit NUMERIC" +
        ", salesTaxRate NUMERIC" +
        ", descriptionIntern TEXT" +
        ", descriptionExtern TEXT" +
        ", contractTypeId TEXT" +
        ", serialNumber TEXT" +
        ", imageId TEXT" +
        ", ownerId TEXT" +
        ", ownerName TEXT" +
        ", responsibleId TEXT" +
        ", responsibleName TEXT" +
        ", lastWeight NUMERIC" +
        ", lastWeightingDate INTEGER" +
        ", sortKey TEXT" +
        ", worktime INTEGER" +
        ", productType INTEGER" +
        ", searchIndex TEXT" +
        ", birthdate1 INTEGER" +
        " )";
    protected static final String PRODUCTRELATION_TABLE = "relatedproduct";
    /**
     * Links two product rows with a role; once foreign keys are on, deleting either product
     * removes the link.
     */
    private static final String PRODUCTRELATION_CREATE = 
    	"create table " + PRODUCTRELATION_TABLE + 
    	" (_rid INTEGER primary key autoincrement" +
    	", fromProduct INTEGER" + 
    	", toProduct INTEGER" + 
        ", role INTEGER" +
        ",  FOREIGN KEY (fromProduct) REFERENCES product(_id) ON DELETE CASCADE" +
        ", FOREIGN KEY (toProduct) REFERENCES product(_id) ON DELETE CASCADE" +
        " )";
    protected static final String LOCATION_TABLE = "location";
    /**
     * The UNIQUE constraint on ean is needed because productLocation references location(ean), and
     * SQLite accepts only a unique or primary key as the parent of a foreign key.
     */
    private static final String LOCATION_CREATE = 
    	"create table " + LOCATION_TABLE + 
    	" (_id INTEGER primary key autoincrement" +
    	", name TEXT" + 
    	", ean TEXT" +
    	", locationType INTEGER" +
    	", ofBusinessId TEXT" +
    	",  UNIQUE ( ean ))";
    protected static final String PRODUCTLOCATION_TABLE = "productLocation";
    /**
     * Refers to the location by its ean text rather than by its _id, unlike locationNumber.
     */
    private static final String PRODUCTLOCATION_CREATE = 
    	"create table " + PRODUCTLOCATION_TABLE + 
    	" (_lid INTEGER primary key autoincrement" +
    	", productId INTEGER" +
    	", location TEXT" +
        ",  FOREIGN KEY (productId) REFERENCES product(_id) ON DELETE CASCADE" +
        ", FOREIGN KEY (location) REFERENCES location(ean) ON DELETE CASCADE" +
        " )";
    protected static final String MEDIA_TABLE = "media";
    /**
     * syncPage is set per row and queried by countSyncedMedia through media_sync_page_idx.
     */
    private static final String MEDIA_CREATE = 
    	"create table " + MEDIA_TABLE +
    	" (_id INTEGER primary key autoincrement" +
    	", productId INTEGER" +
    	", serverId TEXT" +
    	", mimeType TEXT" +
    	", name TEXT" +
    	", isDetails INTEGER" +
    	", syncPage TEXT" +
        ", _data TEXT" +
        ", FOREIGN KEY (productId) REFERENCES product(_id) ON DELETE CASCADE" + 
        ")";
    private static final String MEDIA_SYNC_PAGE_INDEX =
    	"create index media_sync_page_idx on " + MEDIA_TABLE + " (syncPage)";
    protected static final String CLASSIFICATION_TABLE = "classification1";
    private static final String CLASSIFICATION_CREATE = 
    	"create table " + CLASSIFICATION_TABLE +
    	" (_id INTEGER primary key autoincrement" +
    	", serverId TEXT" +
    	", name TEXT" +
    	", partnerId TEXT" +
    	" )";
    protected static final String CLASS_ASSIGNMENT_TABLE = "classAssignments";
    /**
     * Keeps both local row ids and server ids; the server ids may not be null, and classServerId
     * is indexed by class_ass_idx1.
     */
    private static final String CLASS_ASSIGNMENT_CREATE = 
    	"create table " + CLASS_ASSIGNMENT_TABLE + 
    	" (_caid INTEGER primary key autoincrement" +
    	", productId INTEGER" +
    	", productServerId TEXT not null" +
    	", classId INTEGER" +
    	", classServerId TEXT not null" +
        ", FOREIGN KEY (productId) REFERENCES product(_id) ON DELETE CASCADE" +
        ",  FOREIGN KEY (classId) REFERENCES classification1(_id) ON DELETE CASCADE" +
        " )";
    protected static final String CONFIGITEMS_PRODUCT_TABLE = "configProduct";
    /**
     * The UNIQUE pair allows at most one row per configType and product, so inserting a duplicate
     * pair fails unless a conflict strategy is given.
     */
    private static final String CONFIGITEMS_PRODUCT_CREATE = 
    	"create table " + CONFIGITEMS_PRODUCT_TABLE + 
    	" (_id INTEGER primary key autoincrement" +
    	", product INTEGER" +       
        ", configType TEXT" +
        ", booleanValue INTEGER" +
        ", stringValue TEXT" +
        ", decimalValue NUMERIC" +
        ", integerValue INTEGER" +
        ", datetimeValue INTEGER" +
        ", datatype INTEGER" +
        ", configEditor INTEGER" +
        ", label TEXT" +
        ", need INTEGER" +
        ", needL INTEGER" +
        ", needU INTEGER" +
        ", priority INTEGER" +
        ", uom TEXT" +
        ", inputMask TEXT" +
        ", valueMap TEXT" +
    	", lastEnteredAsDefault INTEGER" +
    	", minLen INTEGER" +
    	", maxLen INTEGER" +
        ",  FOREIGN KEY (product) REFERENCES product(_id) ON DELETE CASCADE" +
        ",  UNIQUE ( product, configType )" +
        ")";
    protected static final String PRODUCTCOORDINATES_TABLE = "productCoordinates";
    private static final String PRODUCTCOORDINATES_CREATE = 
    	"create table " + PRODUCTCOORDINATES_TABLE + 
    	" (_id INTEGER primary key autoincrement" +
    	", productId INTEGER" +
    	", lng NUMERIC NOT NULL" + 
        ", lat NUMERIC NOT NULL" +
        ",  FOREIGN KEY (productId) REFERENCES product(_id) ON DELETE CASCADE" +
        ")";
    
    /**
     * Matches product rows on toProduct, so each result row is the product a relation points to,
     * together with that relation.
     */
    protected static final String PRODUCTREL_JOIN_TABLE = 
    	PRODUCT_TABLE + " INNER JOIN " + PRODUCTRELATION_TABLE + 
    	" ON (" + PRODUCT_TABLE + "._id = " + PRODUCTRELATION_TABLE + ".toProduct)";
    /**
     * Same join matched on fromProduct, giving the product on the originating side of each
     * relation.
     */
    protected static final String PRODUCTREL_JOIN_PARENT_TABLE = 
        PRODUCT_TABLE + " INNER JOIN " + PRODUCTRELATION_TABLE + 
        " ON (" + PRODUCT_TABLE + "._id = " + PRODUCTRELATION_TABLE + ".fromProduct)";
    /**
     * LEFT JOIN keeps products with no location row, with null location columns, and repeats a
     * product once per location row.
     */
    protected static final String PRODUCTLOCATION_JOIN_TABLE = 
    	PRODUCT_TABLE + " LEFT JOIN " + PRODUCTLOCATION_TABLE + 
    	" ON (" + PRODUCT_TABLE + "._id = " + PRODUCTLOCATION_TABLE + ".productId)";
    /**
     * INNER JOIN drops products without any class assignment and repeats a product once per
     * assignment.
     */
    protected static final String PRODUCTCLASS_JOIN_TABLE = 
    	PRODUCT_TABLE + " INNER JOIN " + CLASS_ASSIGNMENT_TABLE + 
    	" ON (" + PRODUCT_TABLE + "._id = " + CLASS_ASSIGNMENT_TABLE + ".productId)";
    private static final String CLASS_ASS_IDX1 =
        "create index class_ass_idx1 on " + CLASS_ASSIGNMENT_TABLE + " (" + "classServerId)";
    /**
     * Unique, so no two products share a serverId; SQLite still allows many rows whose serverId is
     * null.
     */
    private static final String PRODUCT_IDX1 =
        "create unique index product_idx1 on " + PRODUCT_TABLE + " (" + "serverId)";
    private static final String PRODUCT_IDX2 =
        "create index product_idx2 on " + PRODUCT_TABLE + " (" + "searchIndex)";

    protected static final String PRODUCTNUMBER_TABLE = "productNumber";
    /**
     * At most one number per prefix and product; the numbers are indexed for lookup by value.
     */
    private static final String PRODUCTNUMBER_CREATE =
    	"create table " + PRODUCTNUMBER_TABLE + 
    	" (_pnid INTEGER primary key autoincrement" +
    	", product INTEGER" +
    	", prefix TEXT not null" +
    	", number TEXT not null" +
        ",  FOREIGN KEY (product) REFERENCES product(_id) ON DELETE CASCADE" +
        ",  UNIQUE (product, prefix )" +
        ")";

    private static final String PRODUCTNUMBER_IDX1 =
        "create index productnumber_idx1 on " + PRODUCTNUMBER_TABLE + " (" + "number)";

    protected static final String PRODUCTNUMBER_JOIN_TABLE =
        PRODUCT_TABLE + " INNER JOIN " + PRODUCTNUMBER_TABLE +
        " ON (" + PRODUCT_TABLE + "._id = " + PRODUCTNUMBER_TABLE + ".product)";
    
    protected static final String LOCATIONNUMBER_TABLE = "locationNumber";
    /**
     * Refers to the location by _id, not by ean as productLocation does.
     */
    private static final String LOCATIONNUMBER_CREATE =
    	"create table " + LOCATIONNUMBER_TABLE + 
    	" (_lnid INTEGER primary key autoincrement" +
    	", location INTEGER" +
    	", prefix TEXT not null" +
    	", number TEXT not null" +
        ",  FOREIGN KEY (location) REFERENCES location(_id) ON DELETE CASCADE" +
        ",  UNIQUE (location, prefix )" +
        ")";
    private static final String LOCATIONNUMBER_IDX1 =
        "create index locationnumber_idx1 on " + LOCATIONNUMBER_TABLE + " (" + "number)";

    protected static final String LOCATIONNUMBER_JOIN_TABLE =
        LOCATION_TABLE + " INNER JOIN " + LOCATIONNUMBER_TABLE +
        " ON (" + LOCATION_TABLE + "._id = " + LOCATIONNUMBER_TABLE + ".location)";

    /**
     * Needed by onUpgrade for the AccountManager and build config lookups.
     */
    private final Context context;

    public DbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    /**
     * Produces the whole current schema in one pass and must match what the onUpgrade chain yields
     * from version 14; it makes no account or sync changes.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    	db.execSQL(PRODUCT_CREATE);
        db.execSQL(CONFIGITEMS_PRODUCT_CREATE);
        db.execSQL(PRODUCTRELATION_CREATE);
        db.execSQL(LOCATION_CREATE);
        db.execSQL(PRODUCTLOCATION_CREATE);
        db.execSQL(MEDIA_CREATE);
        db.execSQL(MEDIA_SYNC_PAGE_INDEX);
        db.execSQL(CLASSIFICATION_CREATE);
        db.execSQL(CLASS_ASSIGNMENT_CREATE);
        db.execSQL(PRODUCTCOORDINATES_CREATE);
        db.execSQL(PRODUCTNUMBER_CREATE);
        db.execSQL(LOCATIONNUMBER_CREATE);
        // Indexes come after all tables since each needs its table to exist.
        db.execSQL(CLASS_ASS_IDX1);
        db.execSQL(PRODUCT_IDX1);
        db.execSQL(PRODUCT_IDX2);
        db.execSQL(PRODUCTNUMBER_IDX1);
        db.execSQL(LOCATIONNUMBER_IDX1);
        AcoLog.d("product.db", "db created");
    }

    /**
     * Steps are cumulative: every block whose threshold is above oldVersion runs, lowest first, so
     * from version 19 the blocks for below 20, 21, 22, 24 and 25 all run. newVersion is never
     * read.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Older databases are not migrated or recreated; opening one fails with this exception.
        if (oldVersion < 14) {
        	throw new RuntimeException("Products DB Version must be 14 or higher");
        }
		if (oldVersion < 15) {
	    	db.execSQL("alter table product add column productType INTEGER");
	        // Existing rows get 0 because a newly added column starts out null.
	        db.execSQL("update product set productType = 0");
	    	db.execSQL("alter table location add column locationType INTEGER");
	    	db.execSQL("alter table location add column ofBusinessId TEXT");
	    }
		if (oldVersion < 16) {
			db.execSQL("alter table product add column searchIndex TEXT");
		}
		// Touches only the first "ch.torsatec.account" account, if one exists. The build config
		// periods must be Long values because of the casts.
		if (oldVersion < 18 && AccountManager.get(context).getAccountsByType("ch.torsatec.account").length > 0) {
			Account account = AccountManager.get(context).getAccountsByType("ch.torsatec.account")[0];
    		ContentResolver.setIsSyncable(
    				account, "ch.torsatec.content.product", 1);
    		ContentResolver.setSyncAutomatically(
    				account, "ch.torsatec.content.product", true);
			ContentResolver.addPeriodicSync(
					account, "ch.torsatec.content.product", 
					new Bundle(), 
					(Long)BuildConfigUtil.getBuildConfigValue(
							context, "SYNC_PRODUCTS_PERIOD"));
    		ContentResolver.setIsSyncable(
    				account, "ch.torsatec.content.contract", 1);
    		ContentResolver.setSyncAutomatically(
    				account, "ch.torsatec.content.contract", true);
			ContentResolver.addPeriodicSync(
					account, "ch.torsatec.content.contract", 
					new Bundle(), 
					(Long)BuildConfigUtil.getBuildConfigValue(
							context, "SYNC_CONTRACTS_PERIOD"));
		}
		if (oldVersion < 20) {
			// add isDetails
			db.execSQL("alter table " + MEDIA_TABLE + " add column isDetails INTEGER");
			// Existing media rows become 0 rather than null.
			db.execSQL("update " + MEDIA_TABLE + " set isDetails = 0");
			// The coordinates table and the search index are new at this version; the index can be
			// built because version 16 added the searchIndex column.
			db.execSQL(PRODUCTCOORDINATES_CREATE);
        	db.execSQL(PRODUCT_IDX2);
            // create search index
            final String[] productFields = { 
                "_id", 
                "name", 
                "alternateNumber", 
                "serialNumber", 
                "responsibleName", 
                "ownerName"
            };
            Cursor cursor = null;
            try {
                cursor = db.query(PRODUCT_TABLE, productFields, null, null, null, null, null);
                while (cursor.moveToNext()) 
                {
                    // ix walks the column positions in productFields order; each read checks
                    // isNull so absent fields are skipped below.
                    int ix = 0;
                    long id = cursor.getLong(ix++);
                    String name = cursor.isNull(ix) ? null : cursor.getString(ix); ix++;
                    String alternateNumber = cursor.isNull(ix) ? null : cursor.getString(ix); ix++; 
                    String serialNumber = cursor.isNull(ix) ? null : cursor.getString(ix); ix++; 
                    String responsibleName = cursor.isNull(ix) ? null : cursor.getString(ix); ix++; 
                    String ownerName = cursor.isNull(ix) ? null : cursor.getString(ix);
                    // Each field is stripped of everything but digits, ASCII letters and ä, ö, ü
                    // in either case, then joined by single spaces; a name "Pump-A 12" and
                    // serialNumber "SN/7" give "PumpA12 SN7".
                    StringBuilder sb = new StringBuilder();
                    if (name != null)
                        sb.append(name.replaceAll("[^\\dA-Za-zäöüÄÖÜ]", ""));
                    if (alternateNumber != null) {
                        // alternateNumber holds several values split by '|', each becoming its own
                        // token, so "A-1|B 2" adds " A1 B2".
                        for (String s : alternateNumber.split("\\|")) {
                            sb.append(' ').append(s.replaceAll("[^\\dA-Za-zäöüÄÖÜ]", ""));
                        }
                    }
                    if (serialNumber != null)
                        sb.append(' ').append(serialNumber.replaceAll("[^\\dA-Za-zäöüÄÖÜ]", ""));
                    // Only the text before the first '[' of each name is kept, so "Team North [5]"
                    // contributes "TeamNorth".
                    if (responsibleName != null)
                        sb.append(' ').append(responsibleName.split("\\[")[0].replaceAll("[^\\dA-Za-zäöüÄÖÜ]", ""));
                    if (ownerName != null)
                        sb.append(' ').append(ownerName.split("\\[")[0].replaceAll("[^\\dA-Za-zäöüÄÖÜ]", ""));
                	ContentValues values = new ContentValues();
                    values.put("searchIndex", sb.toString());
                    // Writes the built string back to the same row by its _id.
                    db.update(PRODUCT_TABLE, values, "_id = ?", new String[]{Long.toString(id)});
                }
            } finally { 
                // Close failures are swallowed so they cannot replace an exception thrown from the
                // loop.
                try {
                    if (cursor != null)
                        cursor.close();
                }
                catch (Exception ex) {
                    // do nothing
                }
            }
            // Resets the product sync markers on the first account of that type to "0" and "-1";
            // with no such account nothing changes.
            AccountManager accountManager = AccountManager.get(context);
            Account[] accounts = accountManager.getAccountsByType("ch.torsatec.account");
            if (accounts.length > 0) {
                accountManager.setUserData(accounts[0], "lastSyncProducts", "0");
                accountManager.setUserData(accounts[0], "productsGeneration", "-1");
            }
		}
		if (oldVersion < 21) {
			db.execSQL("alter table " + PRODUCT_TABLE + " add column birthdate1 INTEGER");
		}
		if (oldVersion < 22) {
			// Adds the prefix-number tables for products and locations, then resets both product
			// and location markers.
			db.execSQL(PRODUCTNUMBER_CREATE);
    		db.execSQL(PRODUCTNUMBER_IDX1);
			db.execSQL(LOCATIONNUMBER_CREATE);
    		db.execSQL(LOCATIONNUMBER_IDX1);
            AccountManager accountManager = AccountManager.get(context);
            Account[] accounts = accountManager.getAccountsByType("ch.torsatec.account");
            if (accounts.length > 0) {
                accountManager.setUserData(accounts[0], "lastSyncProducts", "0");
                accountManager.setUserData(accounts[0], "productsGeneration", "-1");
                accountManager.setUserData(accounts[0], "lastSyncLocations", "0");
                accountManager.setUserData(accounts[0], "locationsGeneration", "-1");
            }
		}
		if (oldVersion < 24) {
            // This version changes no schema and only resets the product markers.
            AccountManager accountManager = AccountManager.get(context);
            Account[] accounts = accountManager.getAccountsByType("ch.torsatec.account");
            if (accounts.length > 0) {
                accountManager.setUserData(accounts[0], "lastSyncProducts", "0");
                accountManager.setUserData(accounts[0], "productsGeneration", "-1");
            }
		}
		if (oldVersion < 25) {
			// Existing media rows keep a null syncPage, which neither query form in
			// countSyncedMedia matches.
			db.execSQL("alter table " + MEDIA_TABLE + " add column syncPage TEXT");
    		db.execSQL(MEDIA_SYNC_PAGE_INDEX);
		}

        AcoLog.d("product.db", "db upgraded");
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
    	super.onOpen(db);
    	if (!db.isReadOnly()) {
    		// enable only if db is not read only
	        db.execSQL("PRAGMA foreign_keys=ON;");
    	}
    }

    /**
     * With exact true this counts rows whose syncPage equals the argument; otherwise it counts the
     * half-open range from syncPage + ":" up to syncPage + ";", and since ';' directly follows ':'
     * that selects every value starting with syncPage + ":". For "p1" the range counts "p1:0" and
     * "p1:9" but not "p1" or "p10". The long count is narrowed to int.
     */
    public int countSyncedMedia(String syncPage, boolean exact) {
        return (int)DatabaseUtils.queryNumEntries(
        		getReadableDatabase(), MEDIA_TABLE, 
        		exact ? "syncPage = ?" : "syncPage >= ? AND syncPage < ?",
        		exact ? new String[] {syncPage} : new String[]{ syncPage + ":", syncPage + ";" });
	}
    /**
     * Hands the readable connection and the media table to MediaMaintenance with both selection
     * arguments null.
     */
    public List<String> getMediaPaths() {
    	return MediaMaintenance.readPaths(getReadableDatabase(), MEDIA_TABLE, null, null);
    }
    /**
     * Uses a writable connection and passes every listed table along with the media table.
     */
    public List<String> clearDownloads() {
    	return MediaMaintenance.clearDownloads(getWritableDatabase(), TABLE_NAMES, MEDIA_TABLE);
    }
    /**
     * Empties every listed table but keeps the schema and version. Enforcement is off during the
     * loop so the deletes neither fire cascades nor fail on references, and it is turned back on
     * for this connection afterwards.
     */
    public void deleteDatabase() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("PRAGMA foreign_keys=OFF;");
    	for (String s: TABLE_NAMES)
    		db.execSQL("delete from " + s);
        db.execSQL("PRAGMA foreign_keys=ON;");
    }

}
