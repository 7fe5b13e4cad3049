/*
 * Displays a single warning message inflated from fld_warning; either setter replaces the previous
 * text.
 */
package ch.torsatec.mdc.reporting.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.torsatec.mdc.reporting.R;

public class Warning extends LinearLayout {

    private final TextView message;

    public Warning(Context context) {
        super(context);

        LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        vi.inflate(R.layout.fld_warning, this, true);

        this.message = (TextView) findViewById(R.id.message);
    }

    public void setMessage(String message) {
        this.message.setText(message);
    }

    /**
     * Takes a string resource id and resolves it through the context's resources before display.
     */
    public void setMessage(int message) {
        this.message.setText(this.getContext().getResources().getString(message));
    }
}
