package ch.torsatec.mdc.reporting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;

import ch.torsatec.mdc.common.settings.Preferences;

/**
 * The reporting preferences of the options menu: positions from scans, all disposed orders, numeric
 * product search.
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

        ImageButton okButton = view.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(v -> {
            Preferences.getEditor(this)
                    .setCreatePositionsWithScanner(createPositionsWithScanner.isChecked())
                    .setShowAllDisposedOrders(showAllDisposedOrders.isChecked())
                    .setProductSearchNumeric(productSearchNumeric.isChecked())
                    .apply();
            finish();
        });

        ImageButton cancelButton = view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(v -> finish());

        setContentView(view);
    }
}
