/*
 * Keeps a 24-hour, SQLite-backed mapping from scanned barcodes to product ids, while DbHelper owns
 * the table itself. add writes one row per call, keyed by the barcode text and the ordinal of its
 * symbology and stamped with the current time. contains and get look for the newest row with the
 * same text and symbology whose stamp is still inside the window. Rows are only removed by clear,
 * so repeated adds leave duplicate rows and lookups rely on the time filter and the descending
 * order.
 */
package ch.torsatec.mdc.reporting.scanner.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import ch.torsatec.mdc.common.scannerApi.Barcode;
import ch.torsatec.mdc.common.scannerApi.Symbology;
import ch.torsatec.mdc.common.util.AcoLog;

/**
 * cache scanned barcodes
 * <p>
 * barcode -> productId
 */
public class BarcodeCache {
	private static final String TAG = BarcodeCache.class.getSimpleName();;
	protected static final String ID = "_id";
	protected static final String NUMBER = "number";
	protected static final String PREFIX_TYPE = "prefixType";
	protected static final String PRODUCT_ID = "productId";
	protected static final String CREATED_AT = "createdAt";

	/**
	 * 24h
	 */
	private static final long CACHE_TIME = 24 * 3600 * 1000;
	private final DbHelper dbHelper;
	private final Context context;

	/**
	 * constructor, creates new datastore
	 * 
	 * @param context AppContext
	 */
	public BarcodeCache(Context context) {
		this.context = context;
		this.dbHelper = new DbHelper(context);
	}

	/**
	 * add new barcode
	 * 
	 * @param bc scanned barcode
	 * @param prodId product id
	 */
	public void add(final Barcode bc, final String prodId) {
		// Barcodes of UNKNOWN symbology are dropped without any write, so no row ever exists for
		// them.
		if (bc.getSymbology() == Symbology.UNKNOWN) {
			return;
		}

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(NUMBER, bc.getData());
		values.put(PRODUCT_ID, prodId);
		// The symbology is stored as its enum ordinal, so reordering the Symbology constants would
		// make existing rows match a different type.
		values.put(PREFIX_TYPE, bc.getSymbology().ordinal());
		values.put(CREATED_AT, System.currentTimeMillis());
		db.insert(DbHelper.CACHE_TABLE, null, values);
		AcoLog.d(TAG, bc.getData() + " -> " + prodId);
	}

	/**
	 * check if barcode already scanned
	 * 
	 * @param bc scanned barcode
	 * @return true if already added
	 */
	public boolean contains(final Barcode bc) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(DbHelper.CACHE_TABLE);
		// Only rows strictly newer than now minus 86,400,000 ms match; e.g. at now = 100,000,000
		// the cutoff is 13,600,000, so a row created at exactly 13,600,000 is already excluded.
		try (Cursor cursor = qb.query(db, new String[] { PRODUCT_ID }, CREATED_AT + " > ? AND " + NUMBER + " = ? AND " + PREFIX_TYPE + " = ?",
				new String[] { Long.valueOf(System.currentTimeMillis() - CACHE_TIME).toString(), bc.getData(), Integer.toString(bc.getSymbology().ordinal()) },
				null, null, CREATED_AT + " desc", null)) {
			// Any fresh row counts as cached, including one whose productId was stored as null.
			if (cursor.moveToNext()) {
				AcoLog.d(TAG, bc.getData() + " cached");
				return true;
			}
			AcoLog.d(TAG, bc.getData() + " not cached");
			return false;
		}
	}

	/**
	 * find product id from barcode,
	 * 
	 * @return product id or null
	 */
	public String get(final Barcode bc) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(DbHelper.CACHE_TABLE);
		try (Cursor cursor = qb.query(db, new String[] { PRODUCT_ID }, CREATED_AT + " > ? AND " + NUMBER + " = ? AND " + PREFIX_TYPE + " = ?",
				new String[] { Long.valueOf(System.currentTimeMillis() - CACHE_TIME).toString(), bc.getData(), Integer.toString(bc.getSymbology().ordinal()) },
				null, null, CREATED_AT + " desc", null)) {
			// Rows come newest first, so when the same barcode was added more than once, the
			// latest product id wins.
			if (cursor.moveToNext()) {
				// A stored null productId gives the same null as a miss, so a caller that must
				// tell the two apart has to call contains as well.
				if(cursor.isNull(0)) {
					AcoLog.d(TAG, "resolved without productId" + bc.getData());
					return null;
				} else {
					AcoLog.d(TAG, "resolved " + bc.getData() + " -> " + cursor.getString(0));
					return cursor.getString(0);
				}
			} else {
				AcoLog.d(TAG, "not found " + bc.getData());
				return null;
			}
		}
	}

	/**
	 * Deletes every row regardless of age; the table and its index stay in place.
	 */
	public void clear() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete(DbHelper.CACHE_TABLE, null, null);
	}
}
