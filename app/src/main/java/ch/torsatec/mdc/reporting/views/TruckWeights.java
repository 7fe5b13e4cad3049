/*
 * Records a truck's entry and exit weights from a scale in two steps. setValues picks which rows
 * show: an entry button, the recorded entry plus an exit button, or both weights as plain text.
 * updateWeight keeps the visible button's caption on the live scale reading. Pressing a button
 * reports that reading to the ChangeListener as the entry or the exit value, with the other
 * argument null. The layout only moves to the next step when setValues is called again.
 */
package ch.torsatec.mdc.reporting.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.torsatec.mdc.reporting.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class TruckWeights extends LinearLayout {

    static final String TAG = TruckWeights.class.getSimpleName();
    /**
     * Allows up to three decimals, with grouping by the default locale; 12345.6789 formats as
     * 12,345.679 in an English locale.
     */
    static final NumberFormat DECIMAL_FORMAT = new DecimalFormat("##,###,##0.###");

    private final TextView text1;
    private final TextView text2;
    private final Button btn1;
    private final Button btn2;

    /**
     * Appended as is to every formatted weight, so setUom should run before setValues or
     * updateWeight.
     */
    String uom;

    private final View row1;
    private final View row1b;
    private final View row2;
    private final View row2b;

    /**
     * Holds the latest scale reading from updateWeight. It stays null until the first reading, and
     * a button press before then reports null.
     */
    Double currentWeight;

    ChangeListener listener = null;


    public TruckWeights(Context context, boolean isFullScreen) {
        super(context);

        LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        vi.inflate(isFullScreen ? R.layout.fullscreen_fld_truck_weights : R.layout.fld_truck_weights, this, true);

        this.btn1 = (Button) findViewById(R.id.button1);
        this.btn1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                takeEntryWeight();
            }
        });
        this.btn2 = (Button) findViewById(R.id.button2);
        this.btn2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                takeExitWeight();
            }
        });

        this.text1 = (TextView) findViewById(R.id.text1);
        this.text2 = (TextView) findViewById(R.id.text2);

        this.row1 = findViewById(R.id.row1);
        this.row1b = findViewById(R.id.row1b);
        this.row2 = findViewById(R.id.row2);
        this.row2b = findViewById(R.id.row2b);
    }

    /**
     * Passes null for the entry, so only the exit position carries the reading.
     */
    private void takeExitWeight() {
        if (this.listener != null) {
            this.listener.onValuesChanged(null, currentWeight);
        }
    }

    private void takeEntryWeight() {
        if (this.listener != null) {
            this.listener.onValuesChanged(currentWeight, null);
        }
    }

    /**
     * Relabels only the button in a visible row, checking the entry button first. When both
     * weights show as text no caption changes, but the reading is still stored.
     */
    public void updateWeight(double weight) {
        this.currentWeight = weight;
        if (this.row1b.getVisibility() == VISIBLE) {
            this.btn1.setText(DECIMAL_FORMAT.format(this.currentWeight) + " " + this.uom + " " + getContext().getString(R.string.label_take_from_scale));
        } else if (this.row2b.getVisibility() == VISIBLE) {
            this.btn2.setText(DECIMAL_FORMAT.format(this.currentWeight) + " " + this.uom + " " + getContext().getString(R.string.label_take_from_scale));
        }
    }

    /**
     * Read-only mode, or both weights present, shows both text rows, with a missing value left
     * blank. Otherwise a null entry shows only the entry button, even if an exit weight is given.
     * An entry without an exit shows the entry text and the exit button; for example, (1000.0,
     * null, false) with uom "t" shows "1,000 t" above the exit button.
     */
    public void setValues(Double entryWeight, Double exitWeight, boolean readOnly) {
        if (readOnly || ((entryWeight != null) && (exitWeight != null))) {
            this.row1b.setVisibility(GONE);
            this.row2b.setVisibility(GONE);
            this.row1.setVisibility(VISIBLE);
            this.row2.setVisibility(VISIBLE);
            if (entryWeight != null) {
                text1.setText(DECIMAL_FORMAT.format(entryWeight) + " " + this.uom);
            } else {
                text1.setText(null);
            }
            if (exitWeight != null) {
                text2.setText(DECIMAL_FORMAT.format(exitWeight) + " " + this.uom);
            } else {
                text2.setText(null);
            }
        } else if (entryWeight == null) {
            this.row1b.setVisibility(VISIBLE);
            this.row1.setVisibility(GONE);
            this.row2b.setVisibility(GONE);
            this.row2.setVisibility(GONE);
        } else if (exitWeight == null) {
            this.row1b.setVisibility(GONE);
            this.row1.setVisibility(VISIBLE);
            this.row2b.setVisibility(VISIBLE);
            this.row2.setVisibility(GONE);
            if (entryWeight != null) {
                text1.setText(DECIMAL_FORMAT.format(entryWeight) + " " + this.uom);
            } else {
                text1.setText(null);
            }
        }
    }

    public void clearValues() {
    }

    public void setUom(String uom) {
        this.uom = uom;
    }

    public void setChangeListener(ChangeListener changeListener) {
        this.listener = changeListener;
    }

    public static interface ChangeListener {
        void onValuesChanged(Double entryWeight, Double exitWeight);
    }
}
