/*
 * Deletes open transportation groups that no position refers to. doInBackground maps the key of
 * each open group to its row id, removes from the map every key that a transportation group
 * position references, and deletes the rows still left. Closed groups are never loaded, so they
 * are never deleted here.
 */
package ch.torsatec.mdc.provider.tasks;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import ch.torsatec.mdc.provider.contracts.Contracts;

import java.util.HashMap;
import java.util.Map;

public class RepositoryCleanupTask extends AsyncTask<Void, Void, Void> {

	private final Context context;

	protected RepositoryCleanupTask(Context context) {
		this.context = context;
	}

	@Override
	protected Void doInBackground(Void... voids) {
		Map<String, Long> groups = new HashMap<String, Long>();

		try (Cursor openGroups = context.getContentResolver().query(Contracts.TransportationGroup.CONTENT_URI, new String[] { "_id", "key" }, "isClosed = 0", null, null);) {
			while (openGroups.moveToNext()) {
				groups.put(openGroups.getString(1), openGroups.getLong(0));
			}
		}
		try (Cursor positions = context.getContentResolver().query(Contracts.TransportationGroupPosition.CONTENT_URI, new String[] { "position.transportationGroup" }, null, null, null);) {
			while (positions.moveToNext()) {
				// For example, with open groups A and B and positions that refer only to A, B
				// stays in the map and is deleted. Removing a key that is not in the map, such as
				// that of a closed group, does nothing.
				groups.remove(positions.getString(0));
			}
		}
		// Each group left is deleted through its own item URI, built from the row id kept in the
		// map.
		for (long id : groups.values()) {
			Uri delete = ContentUris.withAppendedId(Contracts.TransportationGroup.CONTENT_URI, id);
			context.getContentResolver().delete(delete, null, null);
		}
		return null;
	}

}
