/*
 * Reopens a transportation group identified by its key. doInBackground first collects the distinct
 * contract ids reached through the group's positions, then reads the group row and the name of its
 * product. It calls the provider's "reopen" method on every position of each contract and then on
 * the contract itself. Finally it marks the group open again under a shortened name and returns
 * the product name as the task's result.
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
import ch.torsatec.mdc.provider.products.Products;

import java.util.HashSet;
import java.util.Set;

public class ReopenRepositoryTask extends AsyncTask<String, Void, String> {

	private static final String TAG = "ReopenRepositoryTask";
	private final Context context;
	
	public ReopenRepositoryTask(Context context) {
		this.context = context;
	}

	@Override
	protected String doInBackground(String... groupKeys) {
		String group = groupKeys[0];
		AcoLog.d(TAG, "reopen group " + group);
		Set<Long> contracts = new HashSet<Long>();
		// A HashSet drops duplicate ids, because several positions of the group can belong to the
		// same contract; each contract is therefore reopened only once.
		try (Cursor positionContracts = context.getContentResolver().query(Contracts.TransportationGroupPosition.CONTENT_URI, new String[] {"contract._id"}, "position.transportationGroup = ?", new String[] {group}, null);) {
			while (positionContracts.moveToNext()) {
				contracts.add(positionContracts.getLong(0));
			}
		}
		String prodId;
		String proposedTitle;
		Uri repoUri;
		try (Cursor repo = context.getContentResolver().query(Contracts.TransportationGroup.CONTENT_URI, new String[] {"productId", "_id", "name"}, "key = ?", new String[] {group}, null);) {
			// Only the first row with this key is read; its product id, row id and stored name
			// feed the product lookup and the final update.
			repo.moveToNext();
			prodId = repo.getString(0);
			proposedTitle = repo.getString(2);
			repoUri = ContentUris.withAppendedId(Contracts.TransportationGroup.CONTENT_URI, repo.getLong(1));
		}
		String productName;
		try (Cursor prod = context.getContentResolver().query(Uri.withAppendedPath(Products.Product.CONTENT_URI, prodId), new String[] {"name"}, null, null, null);) {
			prod.moveToNext();
			productName = prod.getString(0);
		}
		for (long contract : contracts) {
			Uri contractUri = ContentUris.withAppendedId(Contracts.Contract.CONTENT_URI, contract);
			AcoLog.d(TAG, "reopen contract " + contractUri);
			try (Cursor positions = context.getContentResolver().query(Contracts.Position.contentUri(contractUri), new String[] {"_id"}, null, null, null);) {
				// Positions are reopened one by one before their contract. Each call passes the
				// target URI both as the call URI and inside the bundle.
				while (positions.moveToNext()) {
					Uri posUri = ContentUris.withAppendedId(Contracts.Position.contentUri(contractUri), positions.getLong(0));
					AcoLog.d(TAG, "reopen position " + posUri);
					Bundle b = new Bundle();
					b.putParcelable("uri", posUri);
					context.getContentResolver().call(posUri, "reopen", null, b);
				}
			}
			Bundle b = new Bundle();
			b.putParcelable("uri", contractUri);
			context.getContentResolver().call(contractUri, "reopen", null, b);
		}
		ContentValues values = new ContentValues();
		// keep only the part of the title before the first '|'
		String[] replaced = proposedTitle.split("\\s*\\|\\s*");
		// For example "Lot 7 | closed | x" becomes "Lot 7", because the regex also takes the
		// spaces around the bar; a title without a bar is kept whole.
		values.put("name", replaced[0]);
		// Clearing closedAt and setting isClosed to 0 makes the group count as open again, for
		// example to the isClosed = 0 filter in RepositoryCleanupTask.
		values.putNull("closedAt");
		values.put("isClosed", 0);
		context.getContentResolver().update(repoUri, values, null, null);
		return productName;
	}

}
