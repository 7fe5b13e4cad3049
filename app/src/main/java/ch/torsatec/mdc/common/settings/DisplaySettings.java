/*
 * Screen that edits the saved orientation and web view scale. onCreate reads both through
 * Preferences to fill two radio buttons and a text field; OK writes them back through a
 * Preferences.Editor and closes, while Cancel closes without writing anything.
 */
package ch.torsatec.mdc.common.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import ch.torsatec.mdc.common.R;

public class DisplaySettings extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved orientation is applied to this screen itself before its layout is built.
        setRequestedOrientation(Preferences.getScreenOrientation(this));

        // Inflated without a parent and only set as the content view after all listeners are
        // attached.
        View view = getLayoutInflater().inflate(R.layout.display_settings_dialog, null);

        final RadioButton portraitBtn = (RadioButton) view.findViewById(R.id.portrait);
        final RadioButton landscapeBtn = (RadioButton) view.findViewById(R.id.landscape);

        // Each stored state sets both buttons explicitly; FLEXIBLE leaves both unchecked, which is
        // how OK recognises it again.
        switch (Preferences.getOrientation(this)) {
            case PORTRAIT:
                portraitBtn.setChecked(true);
                landscapeBtn.setChecked(false);
                break;
            case LANDSCAPE:
                portraitBtn.setChecked(false);
                landscapeBtn.setChecked(true);
                break;
            case FLEXIBLE:
                portraitBtn.setChecked(false);
                landscapeBtn.setChecked(false);
                break;
        }

        final TextView scaleView = (TextView) view.findViewById(R.id.scale);
        // Shows the effective scale, so with nothing stored the field reads 180.
        scaleView.setText(Integer.toString(Preferences.getWebviewScale(this)));

        ImageButton okButton = (ImageButton) view.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Preferences.Orientation orientation = Preferences.Orientation.FLEXIBLE;

                // When neither button is checked, as in the FLEXIBLE state, FLEXIBLE is saved.
                // FLEXIBLE is therefore kept when no button was chosen on this screen.
                if (portraitBtn.isChecked()) {
                    orientation = Preferences.Orientation.PORTRAIT;
                } else if (landscapeBtn.isChecked()) {
                    orientation = Preferences.Orientation.LANDSCAPE;
                }

                // Fallback equal to WEBVIEW_SCALE_DEFAULT: an empty or non-numeric entry such as
                // "abc" saves 180 instead of failing. Any number that parses, including 0 or a
                // negative value, is saved unchanged.
                int scale = 180;
                try {
                    scale = Integer.parseInt(scaleView.getText().toString());
                } catch (NumberFormatException ignore) {
                }


                // Neither setter used here marks the resource, printer or scale as changed, so
                // apply writes the values but sends no broadcast.
                Preferences.Editor editor = Preferences.getEditor(DisplaySettings.this);
                editor.setOrientation(orientation);
                editor.setWebviewScale(scale);
                editor.apply();

                // Finishes only after apply has queued the values, so whatever opens next reads
                // the new settings.
                DisplaySettings.this.finish();
            }
        });

        ImageButton cancelButton = (ImageButton) view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without touching the editor, so nothing typed or checked is kept.
                DisplaySettings.this.finish();
            }
        });

        setContentView(view);

    }

}
