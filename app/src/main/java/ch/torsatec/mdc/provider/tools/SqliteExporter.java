package ch.torsatec.mdc.provider.tools;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.common.util.Files;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the four provider databases into the app's external "export" folder, where they can be
 * fetched for support. Each database's write-ahead log is checkpointed first, so the copied file
 * holds every committed row. The result is the export folder, or null when the copy failed.
 */
public class SqliteExporter extends AsyncTask<Void, Void, File> {
	private static final String TAG = "SqliteExporter";

	private final Context context;

	public SqliteExporter(Context context) {
		this.context = context.getApplicationContext();
	}

	@Override
	protected File doInBackground(Void... voids) {
		File dir = new File(context.getExternalFilesDir(null), "export");
		dir.mkdirs();
		SQLiteOpenHelper[] helpers = {
				new ch.torsatec.mdc.provider.config.DbHelper(context),
				new ch.torsatec.mdc.provider.contracts.DbHelper(context),
				new ch.torsatec.mdc.provider.products.DbHelper(context),
				new ch.torsatec.mdc.provider.contacts.DbHelper(context) };
		try {
			for (SQLiteOpenHelper helper : helpers) {
				try (SQLiteOpenHelper h = helper) {
					DatabaseUtils.stringForQuery(h.getWritableDatabase(), "PRAGMA wal_checkpoint(FULL)", null);
					File db = context.getDatabasePath(h.getDatabaseName());
					try (InputStream in = new FileInputStream(db);
						 OutputStream out = new FileOutputStream(new File(dir, h.getDatabaseName()))) {
						Files.CopyStream(in, out);
					}
				}
			}
			AcoLog.i(TAG, "databases exported to " + dir);
			return dir;
		} catch (IOException e) {
			AcoLog.e(TAG, "export failed", e);
			return null;
		}
	}
}
