package ch.torsatec.mdc.provider.contracts;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.provider.media.MediaMaintenance;

import java.util.List;

public class DbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "contract.db";
    /**
     * Raising this number runs onUpgrade on existing files, so each schema change needs both an
     * onCreate string change and a matching oldVersion branch; otherwise fresh and upgraded
     * databases diverge.
     */
    private static final int DB_VERSION = 26;

    protected static final String CONTRACT_TABLE = "contract";
    protected static final String POSITION_TABLE = "position";
    protected static final String TRANSPORTATIONGROUP_TABLE = "transportationGroup";
    /**
     * Join expressions meant as the table argument of a query. Both join position and contract on
     * contractId and differ only in which table is named first; columns present in both tables,
     * such as _id and serverId, must be qualified with the table name.
     */
    protected static final String TRANSPORT_POSITIONS_VIEW = POSITION_TABLE+" INNER JOIN "+CONTRACT_TABLE +" ON ("+POSITION_TABLE+"."+ "contractId" +" = "+CONTRACT_TABLE+"."+"_id"+")";
    protected static final String CONTRACTPOS_JOIN_TABLE = CONTRACT_TABLE+" INNER JOIN "+POSITION_TABLE +" ON ("+POSITION_TABLE+"."+ "contractId"+" = "+CONTRACT_TABLE+"."+"_id"+")";
    protected static final String CONFIGITEMS_CONTRACT_TABLE = "configContract";
    protected static final String CONFIGITEMS_POSITION_TABLE = "configPosition";
    protected static final String PICTURE_TABLE = "picture";
    protected static final String LOCATION_TRACE_TABLE = "locationTrace";

    /**
     * Transportation groups have no foreign key to contracts, so deleting a contract leaves them
     * in place; only deleteDatabase clears them.
     */
    private static final String TRANSPORTATIONGROUP_CREATE =
            "create table "+ TRANSPORTATIONGROUP_TABLE+" (" +
            "_id INTEGER primary key autoincrement, " +
            "key TEXT NOT NULL, " +
            "productId TEXT NOT NULL, " +
            "name TEXT NOT NULL, " +
            "createdAt INTEGER NOT NULL, " +
            "closedAt INTEGER, " +
            "isClosed INTEGER NOT NULL DEFAULT 0" +
            ")";
    private static final String CONTRACT_CREATE =
        "create table "+CONTRACT_TABLE+" ("
        + "_id INTEGER primary key autoincrement, "
        + "serverId TEXT, "
        + "syncAt INTEGER, "
        + "modifiedAt INTEGER, "
        + "contractDate1 INTEGER NOT NULL DEFAULT 0, "
        + "contractType TEXT, "
        + "contractState INTEGER, "
        + "syncState INTEGER, "
        + "partnerId TEXT, "
        + "resourceId TEXT, "
        + "orderId TEXT, "
        + "thirdpartyId TEXT, "
        + "relatedProductId TEXT, "
        + "comment TEXT, "
            + "partnerName TEXT, "
            + "relatedProductName TEXT, "
            + "thirdpartyName TEXT, "
        + "paidAmount NUMERIC, "
        + "totalAmount NUMERIC, "
            + "totalBaseAmount1 NUMERIC, "
            + "totalTaxAmount1 NUMERIC, "
            + "totalAmountIncludingTax NUMERIC, "
            + "sortKey INTEGER, "
            + "reporterId TEXT, "
            + "routeId TEXT, "
            + "routeName TEXT, "
            + "routePlannedExecutionAt INTEGER, "
            + "paymentTerms INTEGER "
        + ")";

    private static final String CONTRACT_IDX =
        "create index "+ CONTRACT_TABLE +"_idx1 on "+ CONTRACT_TABLE +"("+ "sortKey" +" ASC)";

    /**
     * contractId and parentId both cascade, so deleting a contract removes its positions, and
     * deleting a position removes its child positions and, through configPosition, its
     * configuration rows.
     */
    private static final String POSITION_CREATE =
            "create table "+POSITION_TABLE+" ("
                    + "_id INTEGER primary key autoincrement, "
                    + "contractId INTEGER, "
                    + "serverId TEXT, "
                    + "positionState INTEGER, "
                    + "productId TEXT, "
                    + "productName TEXT, "
                    + "productSortkey TEXT, "
                    + "uom TEXT, "
                    + "quantity NUMERIC, "
                    + "discountPercent INTEGER, "
                    + "baseAmount NUMERIC, "
                    + "amount NUMERIC, "
                    + "discountAmount NUMERIC, "
                    + "taxAmount NUMERIC, "
                    + "parentId INTEGER, "
                    + "pricePerUnit NUMERIC, "
                    + "orderPositionId TEXT, "
                    + "assignedEan TEXT, "
                    + "location TEXT, "
                    + "transportationGroup TEXT, "
                    + " FOREIGN KEY (contractId) REFERENCES "+CONTRACT_TABLE+"(_id) ON DELETE CASCADE, "
                    + "FOREIGN KEY (parentId) REFERENCES "+POSITION_TABLE+"(_id) ON DELETE CASCADE"
                    +")";

    private static final String PICTURE_CREATE =
        "create table "+PICTURE_TABLE+" ("
        + "_id INTEGER primary key autoincrement, "
        + "contractId INTEGER, "
        + "serverId TEXT, "
        + "thumbnail BLOB, "
            + "context BLOB, "
            + "syncState INTEGER, "
            + "type INTEGER NOT NULL, "
            + "name TEXT NOT NULL, "
            + "_data TEXT, "
            + " FOREIGN KEY (contractId) REFERENCES "+CONTRACT_TABLE+"(_id) ON DELETE CASCADE"
            +")";

    /**
     * The UNIQUE pair allows one row per configuration type per contract; a second insert with the
     * same pair fails unless the caller chooses a conflict strategy.
     */
    private static final String CONFIGITEMS_CONTRACT_CREATE =
            "create table "+CONFIGITEMS_CONTRACT_TABLE+" ("
                    + "_id INTEGER primary key autoincrement, "
                    + "contract INTEGER, "
                    + "configType TEXT, "
                    + "booleanValue INTEGER, "
                    + "stringValue TEXT, "
                    + "decimalValue NUMERIC, "
                    + "integerValue INTEGER, "
                    + "datetimeValue INTEGER, "
                    + "datatype INTEGER, "
                    + "configEditor INTEGER, "
                    + "label TEXT, "
                    + "need INTEGER, "
                    + "needL INTEGER, "
                    + "needU INTEGER, "
                    + "priority INTEGER, "
                    + "uom TEXT, "
                    + "inputMask TEXT, "
                    + "valueMap TEXT, "
                    + "lastEnteredAsDefault INTEGER, "
                    + "minLen INTEGER, "
                    + "maxLen INTEGER, "
                    + " FOREIGN KEY (contract) REFERENCES "+CONTRACT_TABLE+"(_id) ON DELETE CASCADE, "
                    + " UNIQUE ( contract, configType )"
                    +")";

    /**
     * Same columns as configContract, but the column named contract holds a position _id, since
     * its foreign key references the position table.
     */
    private static final String CONFIGITEMS_POSITION_CREATE =
            "create table "+CONFIGITEMS_POSITION_TABLE+" ("
                    + "_id INTEGER primary key autoincrement, "
                    + "contract INTEGER, "
                    + "configType TEXT, "
                    + "booleanValue INTEGER, "
                    + "stringValue TEXT, "
                    + "decimalValue NUMERIC, "
                    + "integerValue INTEGER, "
                    + "datetimeValue INTEGER, "
                    + "datatype INTEGER, "
                    + "configEditor INTEGER, "
                    + "label TEXT, "
                    + "need INTEGER, "
                    + "needL INTEGER, "
                    + "needU INTEGER, "
                    + "priority INTEGER, "
                    + "uom TEXT, "
                    + "inputMask TEXT, "
                    + "valueMap TEXT, "
                    + "lastEnteredAsDefault INTEGER, "
                    + "minLen INTEGER, "
                    + "maxLen INTEGER, "
                    + " FOREIGN KEY (contract) REFERENCES "+POSITION_TABLE+"(_id) ON DELETE CASCADE, "
                    + " UNIQUE ( contract, configType )"
                    +")";

    /**
     * sent defaults to 0 on insert; these rows have no link to contracts and are removed only by
     * deleteDatabase.
     */
    private static final String LOCATION_TRACE_CREATE =
            "create table " + LOCATION_TRACE_TABLE + " (" +
                    "_id INTEGER primary key autoincrement, " +
                    "longitude NUMERIC not null, " +
                    "latitude NUMERIC not null, " +
                    "speed NUMERIC, " +
                    "timeAt INTEGER not null, " +
                    "sent INTEGER not null default 0 " +
                    ")";

    public DbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The index is created right after the contract table it indexes; all statements run
        // inside the transaction that SQLiteOpenHelper opens for creation.
        db.execSQL(TRANSPORTATIONGROUP_CREATE);
        db.execSQL(CONTRACT_CREATE);
        db.execSQL(CONTRACT_IDX);
        db.execSQL(POSITION_CREATE);
        db.execSQL(PICTURE_CREATE);
        db.execSQL(CONFIGITEMS_CONTRACT_CREATE);
        db.execSQL(CONFIGITEMS_POSITION_CREATE);
        db.execSQL(LOCATION_TRACE_CREATE);
        AcoLog.d(DB_NAME, "db created");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Files older than version 18 cannot be migrated, so the exception aborts the open before
        // any step has run.
        if (oldVersion<18) throw new RuntimeException("Contracts DB Version is "+oldVersion+".  Must be 10 or higher");
        // The branches are cumulative rather than else-if, so a file at version 19 runs the <21,
        // <22, <24, <25 and <26 steps in that order; versions 20 and 23 have no step of their own.
        if (oldVersion<19) {
            db.execSQL("alter table "+PICTURE_TABLE+" ADD COLUMN type INTEGER not null default 0");
            // SQLite only accepts a new NOT NULL column when it has a non-null default, which is
            // why type and name get defaults here.
            db.execSQL("alter table "+PICTURE_TABLE+" ADD COLUMN name TEXT not null default 'img'");
            db.execSQL("alter table "+PICTURE_TABLE+" ADD COLUMN context blob");
            // Existing pictures with a serverId take it as name instead of the default.
            db.execSQL("update "+PICTURE_TABLE+" set name = serverId where serverId is not null");
        }
        if (oldVersion<21) {
            db.execSQL("alter table "+POSITION_TABLE+" ADD COLUMN discountPercent INTEGER");
            db.execSQL("alter table "+POSITION_TABLE+" ADD COLUMN amount NUMERIC");
            db.execSQL("alter table "+POSITION_TABLE+" ADD COLUMN discountAmount NUMERIC");
            db.execSQL("alter table "+POSITION_TABLE+" ADD COLUMN taxAmount NUMERIC");
            db.execSQL("alter table "+CONTRACT_TABLE+" ADD COLUMN totalAmount NUMERIC");
        }
        if (oldVersion < 22) {
            db.execSQL("alter table "+CONFIGITEMS_CONTRACT_TABLE+" ADD COLUMN inputMask TEXT");
            db.execSQL("alter table "+CONFIGITEMS_POSITION_TABLE+" ADD COLUMN inputMask TEXT");
        }
        if (oldVersion < 24) {
            db.execSQL("alter table "+CONTRACT_TABLE+" ADD COLUMN totalTaxAmount1 NUMERIC");
            db.execSQL("alter table "+CONTRACT_TABLE+" ADD COLUMN totalBaseAmount1 NUMERIC");
        }
        if (oldVersion < 25) {
            db.execSQL("alter table "+CONTRACT_TABLE +" ADD COLUMN paymentTerms INTEGER");
        }
        if (oldVersion < 26) {
            // On upgrade the location trace table is created from the same string that onCreate
            // uses, so both paths end with the same table.
            db.execSQL(LOCATION_TRACE_CREATE);
        }
        AcoLog.d(DB_NAME, "db upgraded from " + oldVersion + " to " + newVersion);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (!db.isReadOnly())
            db.execSQL("PRAGMA foreign_keys=ON;"); // enables foreign key constraints
    }

    public List<String> getMediaPaths() {
        // Null selection and arguments make the read cover every picture row.
        return MediaMaintenance.readPaths(getReadableDatabase(), PICTURE_TABLE, null, null);
    }

    /** Deletes all rows of all tables. */
    public void deleteDatabase() {
        SQLiteDatabase db = getWritableDatabase();
        // With foreign keys off, the plain deletes run without cascade actions or constraint
        // checks, so the order of TABLE_NAMES does not matter; enforcement is turned back on
        // afterwards.
        db.execSQL("PRAGMA foreign_keys=OFF;");
        for (String tn : TABLE_NAMES)
            db.execSQL("delete from "+tn);
        db.execSQL("PRAGMA foreign_keys=ON;");
    }

    /**
     * Every table created in onCreate must be listed here, or deleteDatabase leaves its rows
     * behind.
     */
    private static final String[] TABLE_NAMES = new String[] {
            CONFIGITEMS_POSITION_TABLE,
            CONFIGITEMS_CONTRACT_TABLE,
            POSITION_TABLE,
            PICTURE_TABLE,
            TRANSPORTATIONGROUP_TABLE,
            CONTRACT_TABLE,
            LOCATION_TRACE_TABLE
    };
}
