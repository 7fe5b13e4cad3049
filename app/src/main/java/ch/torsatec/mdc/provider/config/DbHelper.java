/*
 * Defines and maintains the SQLite schema of a local configuration database with contract types
 * and their config items, orders with positions, coordinates and media, order groups, resources,
 * business data, keywords and number specs. onCreate builds the newest schema in one pass, while
 * onUpgrade replays numbered steps in ascending order so that an older file reaches the same
 * shape. onOpen turns on foreign key enforcement, which the ON DELETE CASCADE clauses depend on.
 * The remaining methods pass the table lists to MediaMaintenance, or empty every table without
 * dropping the schema.
 */
package ch.torsatec.mdc.provider.config;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.provider.media.MediaMaintenance;

import java.util.List;

public class DbHelper extends SQLiteOpenHelper {

    private static final String TAG = "DbHelper";

    private static final String DB_NAME = "config.db";
    /**
     * Raising this number needs a matching oldVersion branch in onUpgrade and the same column in
     * the create statement, because new installs only run onCreate and existing ones only run
     * onUpgrade.
     */
    private static final int DB_VERSION = 45;

    private static final String KEYWORDS_CREATE = "create table keywords ("
            + "_id INTEGER primary key autoincrement, "
            + "name TEXT, "
            + "keywordlist TEXT)";
    protected static final String KEYWORDS_TABLE = "keywords";

    /**
     * serverId is UNIQUE here and in resources, contracttype, orders and orderGroups, so a second
     * row with an existing serverId is rejected unless the insert picks a different conflict
     * algorithm.
     */
    private static final String BUSINESS_CREATE = "create table business ("
            + "_id INTEGER primary key autoincrement, "
            + "serverId TEXT, "
            + "name TEXT, "
            + "_data TEXT, "
            + "vatNumber TEXT, "
            + "address TEXT, "
            + "clientEmployeesGroupId TEXT, "
            + "settingsProtection TEXT, "
            + "dynamicFeatures TEXT, "
            + "locationTraceEneabled INTEGER, "
            + "orderPositionsLocked INTEGER, "
            + " UNIQUE ( serverId ))";
    protected static final String BUSINESS_TABLE = "business";

    private static final String RESOURCE_CREATE = "create table resources ("
            + "_id INTEGER primary key autoincrement, "
            + "serverId TEXT, "
            + "name TEXT, "
            + "sortKey INTEGER, "
            + " UNIQUE ( serverId ))";
    protected static final String RESOURCE_TABLE = "resources";

    private static final String CONTRACTTYPE_CREATE = "create table contracttype ("
            + "_id INTEGER primary key autoincrement, "
            + "serverId TEXT, "
            + "name TEXT, "
            + "productClassificationId TEXT, "
            + "extendedProductClassificationId TEXT, "
            + "productClassificationAutoId TEXT, "
            + "clientGroupId TEXT, "
            + "clientGroupName TEXT, "
            + "thirdpartyGroupId TEXT, "
            + "thirdpartyGroupName TEXT, "
            + "thirdpartyLabel TEXT, "
            + "relatedProductClassificationId TEXT, "
            + "orderProductClassificationId TEXT, "
            + "calculationRule INTEGER, "
            + "contractTypeType INTEGER, "
            + "sticky INTEGER, "
            + "shortenedPositionCreation INTEGER, "
            + "reportType INTEGER, "
            + "transferToStore INTEGER, "
            + "orderGroupId TEXT, "
            + "orderGroupName TEXT, "
            + "canCreateOrder INTEGER, "
            + "orderingPriority INTEGER, "
            + "backdatingDays INTEGER, "
            + "relatedProdCustSpec INTEGER, "
            + "canCreateRelatedProduct INTEGER,"
            + "copyOrderPositions INTEGER,"
            + "positionCreation INTEGER,"
            + "nonDelimitedProductSelection INTEGER,"
            + "positionTemplateId TEXT, "
            + "addOns TEXT, "
            + "createScheduledPositionsWithQuantity INTEGER,"
            + "partnerNavEnabled INTEGER,"
            + "partnerSpecificPositionSelection INTEGER,"
            + "timeLag INTEGER,"
            + "insertFromMemoList INTEGER,"
            + "canReopenReport INTEGER, "
            + "productsNewerThan INTEGER, "
            + "UNIQUE ( serverId ))";
    protected static final String CONTRACTTYPE_TABLE = "contracttype";

    /**
     * Each contract type holds at most one row per configType. Its rows are deleted with the
     * contract type only while foreign keys are enabled, which onOpen does for writable
     * connections.
     */
    private static final String CONFIGITEMS_CONTRACTTYPE_CREATE = "create table configContracttype ("
            + "_id INTEGER primary key autoincrement, "
            + "contractType INTEGER, "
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
            + "minLen INTEGER, "
            + "maxLen INTEGER, "
            + "uom TEXT, "
            + "inputMask TEXT, "
            + "valueMap TEXT, "
            + "lastEnteredAsDefault INTEGER, "
            + " FOREIGN KEY (contractType) REFERENCES contracttype(_id) ON DELETE CASCADE, "
            + " UNIQUE ( contractType, configType ))";
    protected static final String CONFIGITEMS_CONTRACTTYPE_TABLE = "configContracttype";

    private static final String ORDER_CREATE = "create table orders ("
            + "_id INTEGER primary key autoincrement, "
            + "serverId TEXT, "
            + "localId TEXT, "
            + "notesText TEXT, "
            + "name TEXT, "
            + "searchKey TEXT, "
            + "orderDate INTEGER, "
            + "typeId TEXT, "
            + "partnerId TEXT, "
            + "_partnerId INTEGER, "
            + "partnerName TEXT, "
            + "plannedDurationHrs NUMERIC, "
            + "customerReference TEXT, "
            + "relatedProductId TEXT, "
            + "relatedProductName TEXT, "
            + "transportationGroup INTEGER, "
            + " UNIQUE ( serverId ))";
    protected static final String ORDER_TABLE = "orders";

    /**
     * lng and lat are NOT NULL, so a coordinate insert must carry both values.
     */
    private static final String ORDER_COORDINATES_CREATE = "create table orderCoordinates ("
            + "_id INTEGER primary key autoincrement, "
            + "orderId INTEGER, "
            + "lng NUMERIC NOT NULL, "
            + "lat NUMERIC NOT NULL, "
            + " FOREIGN KEY (orderId) REFERENCES orders(_id) ON DELETE CASCADE)";

    protected static final String ORDERCOORDINATE_TABLE = "orderCoordinates";

    private static final String BUSINESSCOORDINATES_CREATE = "create table businessCoordinates ("
            + "_id INTEGER primary key autoincrement, "
            + "lng NUMERIC NOT NULL, "
            + "lat NUMERIC NOT NULL )";

    protected static final String BUSINESSCOORDINATE_TABLE = "businessCoordinates";

    private static final String NUMBERSPEC_CREATE = "create table numberSpec ("
            + "_id INTEGER primary key autoincrement, "
            + "helpText TEXT, "
            + "prefixType INTEGER, "
            + "scope INTEGER, "
            + "prefix TEXT, "
            + "format TEXT, "
            + "searchable INTEGER )";

    protected static final String NUMBERSPEC_TABLE = "numberSpec";

    private static final String ORDERPOS_CREATE = "create table orderPositions ("
            + "_id INTEGER primary key autoincrement, "
            + "orderId INTEGER, "
            + "serverId TEXT, "
            + "productId TEXT, "
            + "minQuantity NUMERIC, "
            + "maxQuantity NUMERIC, "
            + "quantity NUMERIC, "
            + "name TEXT, "
            + " FOREIGN KEY (orderId) REFERENCES orders(_id) ON DELETE CASCADE)";
    protected static final String ORDERPOS_TABLE = "orderPositions";

    private static final String ORDER_GROUP_CREATE = "create table orderGroups ("
            + "_id INTEGER primary key autoincrement, "
            + "type INTEGER, "
            + "serverId TEXT, "
            + "name TEXT, "
            + "description TEXT, "
            + "resourceId TEXT, "
            + "plannedExecutionAt INTEGER, "
            + "hidden INTEGER default 0,"
            + "checksum TEXT, "
            + "UNIQUE ( serverId ))";
    protected static final String ORDERGROUP_TABLE = "orderGroups";

    /**
     * A row links an order to a group both by local _id and by server id. The sequenceNumber index
     * below serves ordering by sequence.
     */
    private static final String ORDER_GROUP_ASSIGNMENT_CREATE = "create table groupAssignments ( "
            + "_id INTEGER primary key autoincrement, "
            + "orderId INTEGER, "
            + "orderServerId TEXT, "
            + "groupId INTEGER, "
            + "groupServerId TEXT, "
            + "breakFrom INTEGER, "
            + "breakUntil INTEGER, "
            + "sequenceNumber INTEGER, "
            + " FOREIGN KEY (orderId) REFERENCES orders(_id) ON DELETE CASCADE, "
            + " FOREIGN KEY (groupId) REFERENCES orderGroups(_id) ON DELETE CASCADE )";
    protected static final String ORDERGROUP_ASSIGNMENT_TABLE = "groupAssignments";

    /**
     * Index statements must run after their tables exist, which is why onCreate and onUpgrade
     * issue them right after the matching create table.
     */
    private static final String RESOURCE_ASS_IDX = "create index resourceass_idx1 on resourceAssignments(resourceServerId ASC)";
    private static final String GROUP_ASS_IDX = "create index groupass_idx1 on groupAssignments(sequenceNumber ASC)";

    private static final String RESOURCE_ASSIGNMENT_CREATE = "create table resourceAssignments ("
            + "_id INTEGER primary key autoincrement, "
            + "orderId INTEGER, "
            + "resourceServerId TEXT not null, "
            + " FOREIGN KEY (orderId) REFERENCES orders(_id) ON DELETE CASCADE )";
    protected static final String RESOURCE_ASSIGNMENT_TABLE = "resourceAssignments";

    private static final String MEDIA_CREATE = "create table media ("
            + "_id INTEGER primary key autoincrement, "
            + "orderId INTEGER, "
            + "serverId TEXT, "
            + "mimeType TEXT, "
            + "name TEXT, "
            + "isDetails INTEGER, "
            + "_data TEXT, "
            + " FOREIGN KEY (orderId) REFERENCES orders(_id) ON DELETE CASCADE)";

    protected static final String MEDIA_TABLE = "media";

    private static final String BUSINESS_MEDIA_CREATE = "create table businessMedia ("
            + "_id INTEGER primary key autoincrement, "
            + "serverId TEXT, "
            + "isDetails INTEGER, "
            + "mimeType TEXT, "
            + "name TEXT, "
            + "_data TEXT )";

    protected static final String BUSINESS_MEDIA_TABLE = "businessMedia";

    protected static final String ORDERGROUP_AND_RESOURCE_VIEW = "orderGroupAndResourceView";

    /**
     * Both joins are INNER, so orders lacking a group or a resource assignment are left out. An
     * order with 2 group assignments and 3 resource assignments appears 2 × 3 = 6 times.
     */
    private static final String ORDERGROUP_AND_RESOURCE_VIEW_CREATE = "create "
            + "view orderGroupAndResourceView AS SELECT orders.* , groupAssignments.groupServerId, groupAssignments.groupId, "
            + "resourceAssignments.resourceServerId "
            + "FROM orders INNER JOIN groupAssignments "
            + "ON orders._id = groupAssignments.orderId "
            + "INNER JOIN resourceAssignments "
            + "ON orders._id = resourceAssignments.orderId";

    protected static final String ORDERGROUP_VIEW = "orderGroupView";

    private static final String ORDERGROUP_VIEW_CREATE = "create "
            + "view orderGroupView AS SELECT orders.* , groupAssignments.groupServerId, groupAssignments.groupId "
            + "FROM orders INNER JOIN groupAssignments "
            + "ON orders._id = groupAssignments.orderId";


    protected static final String ORDERRESOURCE_VIEW = "orderResourceView";

    private static final String ORDERRESOURCE_VIEW_CREATE = "create "
            + "view orderResourceView AS SELECT orders.* , "
            + "resourceAssignments.resourceServerId "
            + "FROM orders INNER JOIN resourceAssignments "
            + "ON orders._id = resourceAssignments.orderId";

    protected static final String PARTNER_VIEW = "orderPartners";

    /**
     * Rows are grouped by group server id, partner id and order _id, so each output row comes from
     * one order within one group. _partnerId is renamed to _id for the result.
     */
    private static final String PARTNERVIEW_CREATE = "create view orderPartners AS " +
            "SELECT partnerId, groupServerId, _partnerId AS _id, " +
            "GROUP_CONCAT (DISTINCT partnerName) AS partnerName, " +
            "GROUP_CONCAT ( name, ',') AS orderNames, " +
            "GROUP_CONCAT ( searchKey, ',') AS orderKeys " +
            "FROM orders INNER JOIN groupAssignments " +
            "ON orders._id = groupAssignments.orderId " +
            "GROUP BY groupAssignments.groupServerId, orders.partnerId, orders._id";

    /**
     * Kept only so that onUpgrade can reach the AccountManager during the version 33 step.
     */
    private Context context;

    public DbHelper(Context context) {
        // SQLiteOpenHelper opens lazily. onCreate or onUpgrade runs on the first
        // getReadableDatabase or getWritableDatabase call, not here.
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Parent tables are created before the tables whose foreign keys point at them, and the
        // views come after the tables they select from.
        sqLiteDatabase.execSQL(CONTRACTTYPE_CREATE);
        sqLiteDatabase.execSQL(CONFIGITEMS_CONTRACTTYPE_CREATE);
        sqLiteDatabase.execSQL(ORDER_CREATE);
        sqLiteDatabase.execSQL(ORDERPOS_CREATE);
        sqLiteDatabase.execSQL(ORDER_GROUP_CREATE);
        sqLiteDatabase.execSQL(ORDER_GROUP_ASSIGNMENT_CREATE);
        sqLiteDatabase.execSQL(GROUP_ASS_IDX);
        sqLiteDatabase.execSQL(RESOURCE_ASSIGNMENT_CREATE);
        sqLiteDatabase.execSQL(RESOURCE_ASS_IDX);
        sqLiteDatabase.execSQL(PARTNERVIEW_CREATE);
        sqLiteDatabase.execSQL(ORDERGROUP_VIEW_CREATE);
        sqLiteDatabase.execSQL(ORDERRESOURCE_VIEW_CREATE);
        sqLiteDatabase.execSQL(ORDERGROUP_AND_RESOURCE_VIEW_CREATE);
        sqLiteDatabase.execSQL(BUSINESS_CREATE);
        sqLiteDatabase.execSQL(MEDIA_CREATE);
        sqLiteDatabase.execSQL(BUSINESS_MEDIA_CREATE);
        sqLiteDatabase.execSQL(RESOURCE_CREATE);
        sqLiteDatabase.execSQL(KEYWORDS_CREATE);
        sqLiteDatabase.execSQL(ORDER_COORDINATES_CREATE);
        sqLiteDatabase.execSQL(BUSINESSCOORDINATES_CREATE);
        sqLiteDatabase.execSQL(NUMBERSPEC_CREATE);

        AcoLog.d(DB_NAME, "db created");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Files older than version 29 have no upgrade path. Opening such a file throws, and
        // nothing is migrated.
        if (oldVersion < 29) {
            throw new RuntimeException("Configuration DB Version must be 29 or higher");
        }
        if (oldVersion < 30) {
            // Branches are independent ifs, not else-ifs, so every step above oldVersion runs in
            // order. A file at version 40, for example, runs the 41, 42, 43, 44 and 45 steps.
            sqLiteDatabase.execSQL("alter table " + CONTRACTTYPE_TABLE + " ADD COLUMN positionTemplateId TEXT ");
        }
        if (oldVersion < 31) {
            sqLiteDatabase.execSQL("alter table " + CONTRACTTYPE_TABLE + " ADD COLUMN nonDelimitedProductSelection INTEGER ");
        }
        if (oldVersion < 32) {
            sqLiteDatabase.execSQL("alter table " + CONTRACTTYPE_TABLE + " ADD COLUMN positionCreation INTEGER ");
        }
        if (oldVersion < 33) {
            // Creates the resource assignment table, its index and the two views that join it,
            // exactly as onCreate does.
            sqLiteDatabase.execSQL(RESOURCE_ASSIGNMENT_CREATE);
            sqLiteDatabase.execSQL(RESOURCE_ASS_IDX);
            sqLiteDatabase.execSQL(ORDERRESOURCE_VIEW_CREATE);
            sqLiteDatabase.execSQL(ORDERGROUP_AND_RESOURCE_VIEW_CREATE);

            // Force a full order resync after the resource assignment tables were added
            AccountManager accountManager = AccountManager.get(this.context);
            // Only the first account of the app's account type is touched. With no account
            // present, the sync markers are simply not reset.
            Account[] accounts = accountManager.getAccountsByType("ch.torsatec.account");
            if (accounts.length > 0) {
                Account account = accounts[0];
                // Both markers are stored as strings, because AccountManager user data only holds
                // string values.
                accountManager.setUserData(account, "lastSyncOrder", "0");
                accountManager.setUserData(account, "ordersGeneration", "-1");
            }

        }
        if (oldVersion < 34) {
            sqLiteDatabase.execSQL("alter table " + CONTRACTTYPE_TABLE + " ADD COLUMN orderProductClassificationId TEXT");
            sqLiteDatabase.execSQL("alter table " + CONTRACTTYPE_TABLE + " ADD COLUMN partnerSpecificPositionSelection INTEGER");
        }
        if (oldVersion < 35) {
            sqLiteDatabase.execSQL("alter table " + ORDER_TABLE + " ADD COLUMN transportationGroup INTEGER");
            sqLiteDatabase.execSQL("alter table " + ORDERPOS_TABLE + " ADD COLUMN name TEXT");
            // Unlike onCreate, ALTER TABLE here gives no default, so existing rows would hold
            // NULL. The update that follows sets them to 0 to match new installs.
            sqLiteDatabase.execSQL("alter table " + ORDERGROUP_TABLE + " ADD COLUMN hidden INTEGER");
            sqLiteDatabase.execSQL("update " + ORDERGROUP_TABLE + " set hidden = 0");
        }
        if (oldVersion < 36) {
            sqLiteDatabase.execSQL("alter table " + CONTRACTTYPE_TABLE + " ADD COLUMN partnerNavEnabled INTEGER ");
        }
        if (oldVersion < 37) {
            sqLiteDatabase.execSQL("alter table " + BUSINESS_TABLE + " ADD COLUMN dynamicFeatures TEXT ");
        }
        if (oldVersion < 38) {
            // NUMBERSPEC_CREATE already contains the searchable column, so a table created by this
            // step must not receive the version 44 ALTER.
            sqLiteDatabase.execSQL(NUMBERSPEC_CREATE);
        }
        if (oldVersion < 39) {
            sqLiteDatabase.execSQL("alter table " + BUSINESS_TABLE + " ADD COLUMN locationTraceEneabled INTEGER");
            sqLiteDatabase.execSQL("alter table " + ORDERGROUP_TABLE + " ADD COLUMN checksum TEXT");
        }
        if (oldVersion < 40) {
            sqLiteDatabase.execSQL("alter table " + BUSINESS_TABLE + " ADD COLUMN orderPositionsLocked INTEGER");
        }
        if (oldVersion < 41) {
            sqLiteDatabase.execSQL("alter table " + CONTRACTTYPE_TABLE + " ADD COLUMN timeLag INTEGER");
            sqLiteDatabase.execSQL("alter table " + CONTRACTTYPE_TABLE + " ADD COLUMN insertFromMemoList INTEGER");
        }
        if (oldVersion < 42) {
            // Re-point group assignments from local order ids to the orders' server ids
            int cnt = 0;
            // Only orders with a localId are read. The empty selection args array matches the lack
            // of placeholders in the where clause.
            try (Cursor cursor = sqLiteDatabase.query(ORDER_TABLE, new String[]{"serverId", "localId"}, "localId is not null", new String[]{}, null, null, null)) {
                while (cursor.moveToNext()) {
                    String serverId = cursor.getString(0);
                    String localId = cursor.getString(1);
                    // An order is skipped when it has no serverId yet or when both ids are equal.
                    // With localId L1 and serverId S9, every assignment whose orderServerId is L1
                    // is rewritten to S9, and the rows changed add to cnt.
                    if (serverId != null && !localId.equals(serverId)) {
                        ContentValues cv = new ContentValues();
                        cv.put("orderServerId", serverId);
                        int updated = sqLiteDatabase.update(ORDERGROUP_ASSIGNMENT_TABLE, cv, "orderServerId = ?", new String[]{localId});
                        cnt += updated;
                    }
                }
            }
            AcoLog.d(DB_NAME, "local orders updated: " + cnt);
        }
        if (oldVersion < 43) {
            sqLiteDatabase.execSQL("alter table " + CONTRACTTYPE_TABLE + " ADD COLUMN canReopenReport INTEGER");
        }
        // The lower bound keeps this ALTER away from files that got numberSpec in the version 38
        // step, where the column already exists and adding it again would fail.
        if (oldVersion >= 38 && oldVersion < 44) {
            sqLiteDatabase.execSQL("alter table " + NUMBERSPEC_TABLE + " ADD COLUMN searchable INTEGER");
        }
        if (oldVersion < 45) {
            sqLiteDatabase.execSQL("alter table " + CONTRACTTYPE_TABLE + " ADD COLUMN productsNewerThan INTEGER");
        }
        AcoLog.d(DB_NAME, "db upgraded");
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // SQLite keeps foreign key enforcement off per connection, so it is switched on at every
        // open. onCreate and onUpgrade run before onOpen and so operate without it.
        if (!db.isReadOnly()) {
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    /**
     * Collects results from the three tables that have a _data column. The addAll calls need the
     * first list returned by readPaths to be mutable.
     */
    public List<String> getMediaPaths() {
        SQLiteDatabase db = getReadableDatabase();
        List<String> res = MediaMaintenance.readPaths(db, MEDIA_TABLE, null, null);
        res.addAll(MediaMaintenance.readPaths(db, BUSINESS_MEDIA_TABLE, null, null));
        res.addAll(MediaMaintenance.readPaths(db, BUSINESS_TABLE, null, null));
        return res;
    }

    /**
     * Lists each of the 15 tables that onCreate creates, and no views, since views hold no rows of
     * their own.
     */
    private static final String[] TABLE_NAMES = {
            ORDERCOORDINATE_TABLE,
            CONFIGITEMS_CONTRACTTYPE_TABLE,
            BUSINESS_MEDIA_TABLE,
            ORDERPOS_TABLE,
            ORDERGROUP_ASSIGNMENT_TABLE,
            MEDIA_TABLE,
            BUSINESS_TABLE,
            RESOURCE_TABLE,
            KEYWORDS_TABLE,
            ORDERGROUP_TABLE,
            ORDER_TABLE,
            CONTRACTTYPE_TABLE,
            BUSINESSCOORDINATE_TABLE,
            RESOURCE_ASSIGNMENT_TABLE,
            NUMBERSPEC_TABLE
    };


    /**
     * Opens the database writable, which can trigger onCreate or onUpgrade on first use, then
     * hands all table names and the three _data tables to MediaMaintenance.
     */
    public List<String> clearDownloads() {
        SQLiteDatabase db = getWritableDatabase();
        return MediaMaintenance.clearDownloads(db, TABLE_NAMES, MEDIA_TABLE, BUSINESS_MEDIA_TABLE, BUSINESS_TABLE);
    }

    public void deleteDatabase() {
        SQLiteDatabase db = getWritableDatabase();
        // With foreign keys off, the deletes may run in any order without constraint failures and
        // without cascades, since every table is emptied anyway.
        db.execSQL("PRAGMA foreign_keys=OFF;");
        for (String table : TABLE_NAMES) {
            // Removes rows but keeps tables, views and indexes. Because the tables use
            // AUTOINCREMENT, sqlite_sequence is not reset, so new rows continue above the previous
            // highest _id.
            db.execSQL("delete from " + table);
        }
        // Turns enforcement back on so that later work on this connection again cascades as onOpen
        // set it up.
        db.execSQL("PRAGMA foreign_keys=ON;");
    }

}
