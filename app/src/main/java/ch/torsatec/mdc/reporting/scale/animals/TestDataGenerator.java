/*
 * Fills a contract's data with test weighings off the main thread: loads the data for the given
 * URI, adds one weighing per animal and saves each animal.
 */
package ch.torsatec.mdc.reporting.scale.animals;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

public class TestDataGenerator extends AsyncTask<Void, Void, Void> {

    private final Uri contractUri;
    private final Context context;

    public TestDataGenerator(Uri contractUri, Context context) {
        this.contractUri = contractUri;
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        BusinessData businessData = LoadWeightingDataTask.getData(context, contractUri);

        for (AnimalData data : businessData.getAllAnimals()) {
            // New weight is the last weight plus 25, or 110 when none exists; 80 gives 105.
            businessData.addWeighting(data.getServerId(), 
            		data.lastWeight != null ? (data.lastWeight.doubleValue() + 25.0) : 110.0, "C", "03", null, null);
            AnimalWeightingActivity.SaveTask.saveAnimal(data, contractUri, context);
        }
        return null;
    }

}
