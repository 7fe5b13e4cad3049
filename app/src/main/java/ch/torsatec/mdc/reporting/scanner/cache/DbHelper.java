/*
 * Creates and versions the SQLite file that BarcodeCache reads and writes, with one table whose
 * column names must match BarcodeCache's constants and an index on the creation time that its
 * lookups filter and sort by.
 */
package ch.torsatec.mdc.reporting.scanner.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ch.torsatec.mdc.common.util.AcoLog;

/**
 * sqlite helper for the barcode cache
 */
public class DbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "rfid.db";
    /**
     * Raising this makes onUpgrade run on devices that hold an older file.
     */
    private static final int DB_VERSION = 2;
    protected static final String CACHE_TABLE = "rfid";
    private static final String CACHED_RFID_CREATE = "create table rfid (_id INTEGER primary key autoincrement, number TEXT," +
        "prefixType INTEGER" +
        "," +
        "productId TEXT" +
        "," +
        "createdAt INTEGER )";
    /**
     * Index on createdAt, the column every BarcodeCache lookup filters and orders by.
     */
    private static final String IDX1 = "create index idx1 on rfid (createdAt)";

    public DbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(CACHED_RFID_CREATE);
        database.execSQL(IDX1);
        AcoLog.d(DB_NAME, "db created");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
            // Upgrading from version 1 drops the table, so all cached rows are lost, and then
            // rebuilds it exactly as onCreate does.
            database.execSQL("drop table " + CACHE_TABLE);
            database.execSQL(CACHED_RFID_CREATE);
            database.execSQL(IDX1);
            AcoLog.i(DB_NAME, "upgraded");
        }
    }
}
