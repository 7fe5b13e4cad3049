package ch.torsatec.mdc.reporting.contract;

import android.app.Activity;
import android.app.ListActivity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import ch.torsatec.mdc.common.InsetsHelper;
import ch.torsatec.mdc.common.settings.Preferences;
import ch.torsatec.mdc.provider.contracts.Contracts;
import ch.torsatec.mdc.provider.tasks.CloseRepositoryTask;
import ch.torsatec.mdc.provider.tasks.LoadContractTask;
import ch.torsatec.mdc.provider.tasks.LoadOpenRepository;
import ch.torsatec.mdc.provider.tasks.TransportRepository;
import ch.torsatec.mdc.reporting.R;

import java.util.ArrayList;
import java.util.List;

import net.welvobex.model.interface1.cci.ReportType;

/**
 * Closes transport repositories (open transportation groups). Each open repository is shown with
 * its quantity and the messages of TransportValidation; the valid ones can be checked and closed
 * with CloseRepositoryTask. A repository left with a quantity is closed only when a scheduled
 * unload can take it up: that unload's quantity is adjusted first. The result returns the keys
 * under "repositoryNumber" and the new names under "repositoryName".
 */
public class CloseRepositoryActivity extends ListActivity {

    private TransportRepository[] repositories = new TransportRepository[0];
    private ValidationResult[][] results = new ValidationResult[0][];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(Preferences.getScreenOrientation(this));
        View content = getLayoutInflater().inflate(R.layout.close_repository, null);
        setContentView(content);
        InsetsHelper.handleInsets(content);
        setTitle(R.string.title_transportation);
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        findViewById(R.id.btn_ok).setOnClickListener(v -> closeSelected());
        findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            setResult(Activity.RESULT_CANCELED);
            finish();
        });
        new LoadOpenRepository(this) {
            @Override
            protected void onPostExecute(TransportRepository[] loaded) {
                new TransportValidation(CloseRepositoryActivity.this) {
                    @Override
                    protected void onPostExecute(ValidationResult[][] validated) {
                        show(loaded, validated);
                    }
                }.execute(loaded);
            }
        }.execute();
    }

    private void show(TransportRepository[] loaded, ValidationResult[][] validated) {
        repositories = loaded;
        results = validated;
        List<String> items = new ArrayList<>();
        for (int i = 0; i < loaded.length; i++) {
            StringBuilder text = new StringBuilder(loaded[i].getName());
            text.append(": ").append(loaded[i].getQuantity());
            if (loaded[i].getUom() != null) {
                text.append(' ').append(loaded[i].getUom());
            }
            for (ValidationResult result : validated[i]) {
                if (!result.isValid()) {
                    text.append('\n').append(result.getMessage().trim());
                }
            }
            items.add(text.toString());
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, items) {
            @Override
            public boolean isEnabled(int position) {
                return canClose(position);
            }
        });
    }

    /**
     * All loadings valid, and the repository empty or its quantity fixable.
     */
    boolean canClose(int index) {
        ValidationResult[] r = results[index];
        for (int i = 0; i < r.length - 1; i++) {
            if (!r[i].isValid()) {
                return false;
            }
        }
        return r[r.length - 1].isValid() || repositories[index].canFixQuantity();
    }

    private void closeSelected() {
        findViewById(R.id.btn_ok).setEnabled(false);
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < repositories.length; i++) {
            if (getListView().isItemChecked(i) && canClose(i)) {
                if (repositories[i].getQuantity() != 0) {
                    fixQuantity(repositories[i]);
                }
                keys.add(repositories[i].getRepositoryKey());
            }
        }
        if (keys.isEmpty()) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        final String[] numbers = keys.toArray(new String[0]);
        new CloseRepositoryTask(this) {
            @Override
            protected void onPostExecute(String[] names) {
                Intent result = new Intent();
                result.putExtra("repositoryNumber", numbers);
                result.putExtra("repositoryName", names);
                setResult(Activity.RESULT_OK, result);
                finish();
            }
        }.execute(numbers);
    }

    /**
     * Adds what is left in the repository to its last scheduled unload, so that it ends empty.
     */
    private void fixQuantity(TransportRepository repository) {
        Uri unload = null;
        for (TransportRepository.Loading loading : repository.getLoadings()) {
            LoadContractTask.ContractData contract = LoadContractTask.getContractData(loading.getContractUri(), this);
            if (contract.getContractType().getReportType() == ReportType.SCHEDULED_TRANSPORTATION_UNLOAD) {
                unload = loading.getContractUri();
            }
        }
        if (unload == null) {
            return;
        }
        Uri positions = Contracts.Position.contentUri(unload);
        try (Cursor c = getContentResolver().query(positions, new String[] {"_id", "quantity"}, "transportationGroup = ?",
                new String[] {repository.getRepositoryKey()}, null)) {
            if (c.moveToLast()) {
                ContentValues values = new ContentValues();
                values.put("quantity", c.getDouble(1) + repository.getQuantity());
                getContentResolver().update(ContentUris.withAppendedId(positions, c.getLong(0)), values, null, null);
            }
        }
    }
}
