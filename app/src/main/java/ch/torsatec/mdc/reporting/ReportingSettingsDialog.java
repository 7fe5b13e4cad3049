package ch.torsatec.mdc.reporting;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.Spinner;

import ch.torsatec.mdc.common.settings.Preferences;
import ch.torsatec.mdc.provider.config.Configuration;
import ch.torsatec.mdc.provider.contacts.Contacts;
import ch.torsatec.mdc.provider.tasks.LoadBusinessTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The reporting preferences of the options menu: positions from scans, all disposed orders, numeric
 * product search, and the device's resource (equipment) and reporter, each or none.
 */
public class ReportingSettingsDialog extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(Preferences.getScreenOrientation(this));

        View view = getLayoutInflater().inflate(R.layout.reporting_settings_dialog, null);

        final CheckBox createPositionsWithScanner = view.findViewById(R.id.create_positions_with_scanner);
        final CheckBox showAllDisposedOrders = view.findViewById(R.id.show_all_disposed_orders);
        final CheckBox productSearchNumeric = view.findViewById(R.id.product_search_numeric);
        createPositionsWithScanner.setChecked(Preferences.isCreatePositionsWithScanner(this));
        showAllDisposedOrders.setChecked(Preferences.isShowAllDisposedOrders(this));
        productSearchNumeric.setChecked(Preferences.isProductSearchNumeric(this));

        final Spinner resourceSpinner = view.findViewById(R.id.equipment);
        final List<String> resourceIds;
        try (Cursor resources = getContentResolver().query(Configuration.Resource.CONTENT_URI,
                new String[] { "serverId", "name" }, null, null, "sortKey asc")) {
            resourceIds = showIn(resourceSpinner, R.string.no_resource, resources, Preferences.getResourceId(this));
        }
        // Reporters are the members of the contact group whose id is the business id, as the
        // contract's reporter picker lists them; without a business or that group only "none".
        final Spinner reporterSpinner = view.findViewById(R.id.reporter);
        final List<String> reporterIds;
        LoadBusinessTask.BusinessData business = LoadBusinessTask.getBusinessData(this);
        long groupId = -1;
        if (business != null) {
            try (Cursor group = getContentResolver().query(Uri.withAppendedPath(Contacts.Group.CONTENT_URI, business.getId()),
                    new String[] { "_id" }, null, null, null)) {
                if (group.moveToNext()) {
                    groupId = group.getLong(0);
                }
            }
        }
        try (Cursor reporters = getContentResolver().query(Contacts.Contact.CONTENT_URI, new String[] { "serverId", "name" },
                "groupId = ?", new String[] { Long.toString(groupId) }, "name COLLATE LOCALIZED ASC")) {
            reporterIds = showIn(reporterSpinner, R.string.no_reporter, reporters, Preferences.getReporterId(this));
        }

        ImageButton okButton = view.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(v -> {
            Preferences.getEditor(this)
                    .setCreatePositionsWithScanner(createPositionsWithScanner.isChecked())
                    .setShowAllDisposedOrders(showAllDisposedOrders.isChecked())
                    .setProductSearchNumeric(productSearchNumeric.isChecked())
                    .setResourceId(resourceIds.get(resourceSpinner.getSelectedItemPosition()))
                    .setReporterId(reporterIds.get(reporterSpinner.getSelectedItemPosition()))
                    .apply();
            finish();
        });

        ImageButton cancelButton = view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(v -> finish());

        setContentView(view);
    }

    /**
     * Fills the spinner with "none" (id null) and the rows (server id, name); selects the current
     * id, or "none" when it is not among them.
     *
     * @return the server id of each spinner entry, by position
     */
    private List<String> showIn(Spinner spinner, int noneLabel, Cursor rows, String current) {
        List<String> ids = new ArrayList<>();
        List<String> names = new ArrayList<>();
        ids.add(null);
        names.add(getString(noneLabel));
        while (rows.moveToNext()) {
            ids.add(rows.getString(0));
            names.add(rows.getString(1));
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setSelection(Math.max(0, ids.indexOf(current)));
        return ids;
    }
}
