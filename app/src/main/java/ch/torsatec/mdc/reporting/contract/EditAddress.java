/*
 * Lets the user edit an address as free text. The field is prefilled from the "address" extra, and
 * OK returns the current text under the same key with RESULT_OK, while cancel returns
 * RESULT_CANCELED with an empty intent. The screen orientation follows the stored preference and
 * is checked again on every resume.
 */
package ch.torsatec.mdc.reporting.contract;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import ch.torsatec.mdc.common.InsetsHelper;
import ch.torsatec.mdc.common.settings.Preferences;
import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.reporting.R;

public class EditAddress extends Activity {

    /**
     * Extra key used both for the incoming text and for the returned result.
     */
    public static final String ADDRESS_KEY = "address";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(Preferences.getScreenOrientation(this));
        View view = getLayoutInflater().inflate(R.layout.edit_address, null);
        setContentView(view);

        InsetsHelper.handleInsets(view);

        TextView tv = (TextView) findViewById(R.id.comment);
        // Filled only when the extra is present; otherwise the field keeps its layout default.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey(ADDRESS_KEY))
            tv.setText(getIntent().getExtras().getString(ADDRESS_KEY));

        ImageButton btn = findViewById(R.id.btn_ok);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field is read again at click time, so the result holds what the user typed.
                TextView tv = (TextView)EditAddress.this.findViewById(R.id.comment);
                AcoLog.d(TAG, "return " + tv.getText().toString());
                Intent i = new Intent();
                i.putExtra(ADDRESS_KEY, tv.getText().toString());
                EditAddress.this.setResult(Activity.RESULT_OK, i);
                EditAddress.this.finish();
            }
        });

        btn = findViewById(R.id.btn_cancel);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent();
                EditAddress.this.setResult(Activity.RESULT_CANCELED, i);
                EditAddress.this.finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        int computed = getRequestedOrientation();
        int preferred = Preferences.getScreenOrientation(this);
        if (computed != preferred) setRequestedOrientation(preferred);
    }

    static final String TAG = EditAddress.class.getSimpleName();
}
