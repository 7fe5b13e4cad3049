package ch.torsatec.mdc.provider.media;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import ch.torsatec.mdc.common.util.AcoLog;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Keeps the media folders and the media rows of the four provider databases in step.
 *
 * Work that writes or reads media files runs in a mediaOperation scope (shared); clearing all
 * downloads runs in an exclusiveOperation scope. tryClean only runs when no scope is open, so it
 * never sees a file whose row is not written yet.
 */
public final class MediaMaintenance {
	private static final String TAG = "MediaMaintenance";
	private static final String PREFS = "mediaMaintenance";
	private static final String KEY_LAST_REPORT = "lastReport";
	private static final String MEDIA_COLUMN = "_data";

	private static final ReentrantReadWriteLock LOCK = new ReentrantReadWriteLock(true);

	private MediaMaintenance() {
	}

	/**
	 * An open media scope. close() releases it once; later calls do nothing.
	 */
	public static final class Scope implements AutoCloseable {
		private final Lock lock;
		private final AtomicBoolean open = new AtomicBoolean(true);

		private Scope(Lock lock) {
			this.lock = lock;
			lock.lock();
		}

		@Override
		public void close() {
			if (open.compareAndSet(true, false)) {
				lock.unlock();
			}
		}
	}

	/**
	 * Shared scope: any number of media operations run together, but not during an exclusive one.
	 */
	public static Scope mediaOperation() {
		return new Scope(LOCK.readLock());
	}

	/**
	 * Exclusive scope: waits until no other media scope is open.
	 */
	public static Scope exclusiveOperation() {
		return new Scope(LOCK.writeLock());
	}

	/**
	 * The non-null _data values of table rows that match the selection.
	 */
	public static List<String> readPaths(SQLiteDatabase db, String table, String selection, String[] selectionArgs) {
		List<String> paths = new ArrayList<>();
		String where = MEDIA_COLUMN + " IS NOT NULL" + (selection == null ? "" : " AND (" + selection + ")");
		try (Cursor c = db.query(table, new String[] { MEDIA_COLUMN }, where, selectionArgs, null, null, null)) {
			while (c.moveToNext()) {
				paths.add(c.getString(0));
			}
		}
		return paths;
	}

	/**
	 * Empties every table of tables and returns the file paths that the rows of mediaTables held, so
	 * the caller can delete the files. Foreign keys are off while the rows go, as in the DbHelpers'
	 * deleteDatabase.
	 */
	public static List<String> clearDownloads(SQLiteDatabase db, String[] tables, String... mediaTables) {
		List<String> paths = new ArrayList<>();
		db.execSQL("PRAGMA foreign_keys=OFF;");
		db.beginTransaction();
		try {
			for (String table : mediaTables) {
				paths.addAll(readPaths(db, table, null, null));
			}
			for (String table : tables) {
				db.execSQL("delete from " + table);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.execSQL("PRAGMA foreign_keys=ON;");
		}
		return paths;
	}

	/**
	 * Deletes the files that exist; returns how many were deleted.
	 */
	public static int deleteFiles(Context context, Collection<String> paths) {
		int deleted = 0;
		for (String path : paths) {
			File f = new File(path);
			if (f.isFile()) {
				if (f.delete()) {
					deleted++;
				} else {
					AcoLog.w(TAG, "cannot delete " + path);
				}
			}
		}
		return deleted;
	}

	/**
	 * The folders the providers keep media files in: the external Pictures folder (media of orders,
	 * contacts, products and contract pictures) and the private business image folder.
	 */
	private static List<File> mediaFolders(Context context) {
		List<File> folders = new ArrayList<>();
		File pictures = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (pictures != null) {
			folders.add(pictures);
		}
		folders.add(context.getDir("businessImages", Context.MODE_PRIVATE));
		return folders;
	}

	/**
	 * Compares the media folders with the paths all four databases hold. A file no row names is
	 * orphaned (the activities' own "temp..." work files aside); a path whose file is gone is
	 * missing. With cleanup the orphans are deleted. Returns the report, which is also kept for
	 * getLastReport, or null when a media scope is open and nothing was done.
	 */
	public static String tryClean(Context context, boolean cleanup) {
		Lock lock = LOCK.writeLock();
		if (!lock.tryLock()) {
			return null;
		}
		try {
			Set<String> known = new HashSet<>();
			try (ch.torsatec.mdc.provider.config.DbHelper config = new ch.torsatec.mdc.provider.config.DbHelper(context);
				 ch.torsatec.mdc.provider.contracts.DbHelper contracts = new ch.torsatec.mdc.provider.contracts.DbHelper(context);
				 ch.torsatec.mdc.provider.products.DbHelper products = new ch.torsatec.mdc.provider.products.DbHelper(context);
				 ch.torsatec.mdc.provider.contacts.DbHelper contacts = new ch.torsatec.mdc.provider.contacts.DbHelper(context)) {
				known.addAll(config.getMediaPaths());
				known.addAll(contracts.getMediaPaths());
				known.addAll(products.getMediaPaths());
				known.addAll(contacts.getMediaPaths());
			}
			List<String> orphans = new ArrayList<>();
			long orphanBytes = 0;
			int files = 0;
			for (File folder : mediaFolders(context)) {
				File[] list = folder.listFiles();
				if (list == null) {
					continue;
				}
				for (File f : list) {
					if (!f.isFile()) {
						continue;
					}
					files++;
					if (!known.contains(f.getAbsolutePath()) && !f.getName().startsWith("temp")) {
						orphans.add(f.getAbsolutePath());
						orphanBytes += f.length();
					}
				}
			}
			int missing = 0;
			for (String path : known) {
				if (!new File(path).isFile()) {
					missing++;
				}
			}
			int deleted = cleanup ? deleteFiles(context, orphans) : 0;
			String report = DateFormat.getDateTimeInstance().format(new Date()) + (cleanup ? " cleanup" : " check")
					+ ": files=" + files + " referenced=" + known.size() + " orphaned=" + orphans.size()
					+ " orphanedBytes=" + orphanBytes + " missing=" + missing + " deleted=" + deleted;
			context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_LAST_REPORT, report).apply();
			AcoLog.i(TAG, report);
			return report;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * The report of the last tryClean that ran, or null.
	 */
	public static String getLastReport(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_LAST_REPORT, null);
	}
}
