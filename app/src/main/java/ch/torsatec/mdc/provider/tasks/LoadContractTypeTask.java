package ch.torsatec.mdc.provider.tasks;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import ch.torsatec.mdc.common.settings.Preferences;
import ch.torsatec.mdc.provider.config.Configuration;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Loads every contract type the user works with, by ordering priority and then by name. Types
 * hidden in the account setup (Preferences.getHiddenReporttypes) are left out.
 */
public class LoadContractTypeTask extends AsyncTask<Void, Void, ContractTypeData[]> {

	private final Context context;

	public LoadContractTypeTask(Context context) {
		this.context = context;
	}

	@Override
	protected ContractTypeData[] doInBackground(Void... voids) {
		return getContractTypeData(context);
	}

	/**
	 * Runs on the calling thread.
	 */
	public static ContractTypeData[] getContractTypeData(Context context) {
		Set<String> hidden = Preferences.getHiddenReporttypes(context);
		List<ContractTypeData> result = new ArrayList<>();
		try (Cursor c = context.getContentResolver().query(Configuration.ContractType.CONTENT_URI,
				ContractTypeData.PROJECTION, null, null, "orderingPriority, name")) {
			while (c.moveToNext()) {
				if (!hidden.contains(c.getString(0))) {
					result.add(new ContractTypeData(c, context.getContentResolver()));
				}
			}
		}
		return result.toArray(new ContractTypeData[0]);
	}
}
