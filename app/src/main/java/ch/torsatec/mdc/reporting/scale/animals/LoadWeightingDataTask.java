/*
 * Builds a BusinessData for one contract in three content-provider queries. First it finds the
 * classification belonging to the contract's partner, then it loads every product of that
 * classification as an AnimalData, then it turns each contract position with its config rows into
 * a current weighting. Returns null when no URI is given or no classification exists. getData runs
 * the same work synchronously on the calling thread.
 */
package ch.torsatec.mdc.reporting.scale.animals;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.provider.contracts.Contracts;
import ch.torsatec.mdc.provider.products.Products;
import ch.torsatec.mdc.provider.tasks.ConfigData;
import ch.torsatec.mdc.provider.tasks.LoadContractTask;

import java.util.Date;

public class LoadWeightingDataTask extends AsyncTask<Uri, Void, BusinessData> {
	private static final String TAG = LoadWeightingDataTask.class
			.getSimpleName();
	private final Context context;

	@Override
	protected BusinessData doInBackground(Uri... params) {
		Uri contract = params[0];
		if (contract == null) {
			AcoLog.d(TAG, "URI null");
			return null;
		}
		AcoLog.d(TAG, "start loading " + contract);
		BusinessData data = new BusinessData(LoadContractTask.getContractData(
				contract, context));
		long classification;
		Cursor c = null;
		try {
			c = context.getContentResolver().query(
					Products.Classification.CONTENT_URI,
					new String[] { "_id" },
					"partnerId = ?",
					new String[] { data.getContractData().getPartnerId() }, null);
			// Only the first matching classification row is used.
			if (!c.moveToNext()) {
				Exception ex = new Exception(
						"Classification not found, partner = "
								+ data.getContractData().getPartnerId());
				AcoLog.submitException(ex);
				AcoLog.e(TAG, "Classification not found", ex);
				return null;
			}
			classification = c.getLong(0);
		} finally {
			try {
				c.close();
			} catch (Exception ex) {
			}
		}

		try {
			c = context.getContentResolver().query(
					Products.Product.CONTENT_URI,
					new String[] { "_id", "serverId",
							"descriptionIntern",
							"lastWeightingDate", "lastWeight" },
					"classId = ?",
					new String[] { Long.toString(classification) }, null);
			AnimalData ad;
			while (c.moveToNext()) {
				ad = new AnimalData();
				ad.serverId = c.getString(1);
				ad.description = c.getString(2);
				// lastWeight is read only when a weighting date exists, so both stay null
				// together.
				if (!c.isNull(3)) {
					ad.lastWeightingDate = new Date(c.getLong(3));
					ad.lastWeight = c.getDouble(4);
				}
				String sid = c.getString(1);
				// For serverId TVD:CH 120.1234.5678.9 this gives numberShort 5678.9 and numberLong
				// CH 120.1234.5678.9.
				ad.numberShort = sid.substring(sid.length() - 6, sid.length());
				ad.numberLong = sid.split(":")[1];
				// Animals with a malformed or duplicate serverId are logged and skipped inside
				// addAnimal.
				data.addAnimal(ad);
			}
		} finally {
			try {
				c.close();
			} catch (Exception ex) {
			}
		}

		Cursor c2 = null;
		try {
			c = context.getContentResolver().query(
					Contracts.Position.contentUri(contract),
					new String[] { "productId", "quantity", "_id" },
					null, null, null);
			while (c.moveToNext()) {
				// productId is passed to addWeighting, which matches it against the full serverId
				// pattern.
				String product = c.getString(0);
				Double amount = c.getDouble(1);
				Uri confUri = Contracts.ConfigPosition.contentUri(ContentUris
						.withAppendedId(
								Contracts.Position.contentUri(contract),
								c.getLong(2)));
				c2 = context.getContentResolver().query(confUri,
						ConfigData.PROJECTION, null, null, null);
				String valuation = null;
				String bay = null;
				String group = null;
				String comment = null;
				// When a config type appears more than once, the last row wins; other types are
				// ignored.
				while (c2.moveToNext()) {
					ConfigData cd = new ConfigData(confUri, c2);
					switch (cd.getConfigType()) {
					case "valuation":
						valuation = (String) cd.getValue();
						break;
					case "bay":
						bay = (String) cd.getValue();
						break;
					case "group":
						group = (String) cd.getValue();
						break;
					case "comment":
						comment = (String) cd.getValue();
						break;
					}
				}
				// Closing and clearing c2 for each position keeps the finally block from closing
				// it twice.
				c2.close();
				c2 = null;
				data.addWeighting(product, amount, valuation, bay, group,
						comment);
			}
		} finally {
			try {
				c.close();
			} catch (Exception ex) {
			}
			try {
				c2.close();
			} catch (Exception ex) {
			}
		}
		return data;
	}

	/**
	 * Calls doInBackground directly, so it blocks the caller and never publishes through the
	 * AsyncTask machinery.
	 */
	public static BusinessData getData(Context context, Uri contract) {
		LoadWeightingDataTask task = new LoadWeightingDataTask(context);
		return task.doInBackground(contract);
	}

	public LoadWeightingDataTask(Context context) {
		this.context = context;
	}
}
