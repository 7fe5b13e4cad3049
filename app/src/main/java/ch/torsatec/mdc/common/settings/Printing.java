package ch.torsatec.mdc.common.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Spinner;

import java.util.List;

import ch.torsatec.mdc.common.R;

/**
 * Lets the user pick the receipt printer among the paired Bluetooth devices, or none.
 */
public class Printing extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(Preferences.getScreenOrientation(this));

        View view = getLayoutInflater().inflate(R.layout.print_settings_dialog, null);

        final Spinner printerSpinner = (Spinner) view.findViewById(R.id.printer);
        final List<String> addresses = PairedDevices.showIn(printerSpinner, getString(R.string.no_printer),
                Preferences.getPrintingDevice(this));

        ImageButton okButton = (ImageButton) view.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Preferences.Editor editor = Preferences.getEditor(Printing.this);
                editor.setPrinitingDevice(addresses.get(printerSpinner.getSelectedItemPosition()));
                // The printer flag makes apply broadcast ACTION_PRINTER_CHANGED.
                editor.apply();

                Printing.this.finish();
            }
        });

        ImageButton cancelButton = (ImageButton) view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Printing.this.finish();
            }
        });

        setContentView(view);
    }
}
