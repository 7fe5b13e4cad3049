/*
 * Closes every contract and position of each given transportation group on a background thread,
 * then marks the group itself closed and renames it. For each group key it reads the contract ids
 * of the group's positions and the group's name and row id. For each contract it records
 * contractDate1 for the date range, calls the provider method "close" on each of the contract's
 * positions, and then on the contract. Finally it writes the new name, closedAt and isClosed to
 * the group row. The names are returned in the same order as the keys.
 */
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

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Closes all contracts of the given transportation groups asynchronously.
 */
public class CloseRepositoryTask extends AsyncTask<String, Void, String[]> {

    private static final String TAG = CloseRepositoryTask.class.getSimpleName();
    /**
     * DF formats the earliest contract date with day and time; DF1 formats the latest with time
     * only.
     */
    private static final DateFormat DF = new SimpleDateFormat("dd.MM.yy HH:mm");
    private static final DateFormat DF1 = new SimpleDateFormat("HH:mm");
    private final Context context;

    protected CloseRepositoryTask(final Context context) {
        this.context = context;
    }

    @Override
    protected String[] doInBackground(final String... groupKeys) {
        // names[gi] holds the final name of groupKeys[gi], so the result lines up with the input
        // keys.
        final String[] names = new String[groupKeys.length];
        for (int gi = 0; gi < groupKeys.length; gi++) {
            final String groupKey = groupKeys[gi];
            AcoLog.d(TAG, "close group " + groupKey);
            // A set, because a contract with several positions in the group comes back once per
            // position; each contract is then closed only once.
            final Set<Long> ids = new HashSet<Long>();
            Cursor c = null;
            Cursor c1 = null;
            String groupName;
            Uri groupUri;
            try {
                c = context.getContentResolver().query(
                        Contracts.TransportationGroupPosition.CONTENT_URI,
                        new String[]{"contract._id"},
                        "position.transportationGroup = ?",
                        new String[]{groupKey},
                        null);
                while (c.moveToNext()) {
                    ids.add(c.getLong(0));
                }
                c1 = context.getContentResolver().query(
                        Contracts.TransportationGroup.CONTENT_URI,
                        new String[]{"name",
                                "_id"},
                        "key = ?",
                        new String[]{groupKey},
                        null);
                // Only the first group row matching the key is read; its name and _id give
                // groupName and groupUri.
                c1.moveToNext();
                groupName = c1.getString(0);
                groupUri = ContentUris.withAppendedId(
                        Contracts.TransportationGroup.CONTENT_URI, c1.getLong(1));
            } finally {
                // Each close has its own try, so a failure closing one cursor does not skip
                // closing the other, and any exception is dropped.
                try {
                    c.close();
                } catch (Exception e) {
                }
                try {
                    c1.close();
                } catch (Exception e) {
                }
            }

            // Starting values let the first date replace both bounds, e.g. dates 900 and 400 end
            // with min 400 and max 900; with no contracts they stay unused, since the name then
            // ignores them.
            long min = Long.MAX_VALUE;
            long max = 0;
            for (long cid : ids) {
                Uri uri = ContentUris.withAppendedId(Contracts.Contract.CONTENT_URI, cid);
                AcoLog.d(TAG, "close contract " + uri);
                Cursor c2 = null;
                Cursor c3 = null;
                try {
                    c2 = context.getContentResolver().query(uri,
                            new String[]{"contractDate1"},
                            null,
                            null,
                            null);
                    // Only the first row of the contract query is read, for its contractDate1.
                    c2.moveToNext();
                    long date = c2.getLong(0);
                    min = Math.min(min, date);
                    max = Math.max(max, date);
                    // Lists the ids of this contract's positions under the contract's own position
                    // URI.
                    c3 = context.getContentResolver().query(
                            Contracts.Position.contentUri(uri),
                            new String[]{"_id"},
                            null,
                            null,
                            null);
                    while (c3.moveToNext()) {
                        Uri uri2 = ContentUris.withAppendedId(
                                Contracts.Position.contentUri(uri),
                                c3.getLong(0));
                        AcoLog.d(TAG, "close position " + uri2);
                        // The target URI is passed both as the call URI and under the "uri" key of
                        // the extras bundle.
                        final Bundle executeArgs = new Bundle();
                        executeArgs.putParcelable("uri", uri2);
                        context.getContentResolver().call(uri2, "close", null,
                                executeArgs);
                    }
                } finally {
                    try {
                        c3.close();
                    } catch (Exception e) {
                    }
                    try {
                        c2.close();
                    } catch (Exception e) {
                    }
                }

                // The contract is closed only after the loop above has closed all of its
                // positions.
                final Bundle executeArgs = new Bundle();
                executeArgs.putParcelable("uri", uri);
                context.getContentResolver().call(uri, "close", null, executeArgs);
            }

            // The name is the group name, then the earliest contractDate1 with day and time, a
            // dash, and the latest with time only; a group without contracts keeps its name.
            String name = ids.isEmpty() ? groupName
                    : groupName + " | " + DF.format(new Date(min)) + "-" + DF1.format(new Date(max));
            names[gi] = name;
            ContentValues cv = new ContentValues();
            cv.put("name", name);
            // closedAt is the wall-clock time of this update in milliseconds, and isClosed is
            // stored as the integer 1.
            cv.put("closedAt", System.currentTimeMillis());
            cv.put("isClosed", 1);
            context.getContentResolver().update(groupUri, cv, null, null);
        }
        return names;
    }
}
