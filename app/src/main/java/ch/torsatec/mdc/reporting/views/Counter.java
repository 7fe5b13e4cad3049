/*
 * Edits a pair of start and end numbers with optional units and labels, keeping the last known
 * values in the start and end fields. setValues pushes values from outside, and setChangeListener
 * reports user edits. Each edit parses its field, updates that value and reports both values
 * together, so the listener always sees the current pair. Formatting and parsing both use
 * DECIMAL_FORMAT.
 */
package ch.torsatec.mdc.reporting.views;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.torsatec.mdc.common.widget.MdcEditText;
import ch.torsatec.mdc.reporting.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class Counter extends LinearLayout {

    public interface ChangeListener {
        void onValuesChanged (Double startValue, Double endValue);
    }

    /**
     * Groups thousands and shows up to three fraction digits without trailing zeros; for example,
     * 1234.5 becomes 1,234.5 and 2.0 becomes 2.
     */
    static final NumberFormat DECIMAL_FORMAT = new DecimalFormat("##,###,##0.###");

    private final MdcEditText fldStart;
    private final TextView uomStart;
    private final TextView labelStart;
    private final MdcEditText fldEnd;
    private final TextView uomEnd;
    private final TextView labelEnd;

    Double start;
    Double end;

    public Counter(Context context, boolean uoms, boolean fullscreen) {
        super (context);
        final LayoutInflater inflater
                = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without uoms, the fullscreen flag is ignored and the single no-uom layout is used.
        inflater.inflate(uoms
                ? fullscreen
                    ? R.layout.fullscreen_fld_counter_with_uom
                    : R.layout.fld_counter_with_uom
                : R.layout.fld_counter_no_uom, this, true);
        fldStart = findViewById(R.id.start);
        labelStart = findViewById(R.id.label_start);
        uomStart = findViewById(R.id.uom_start);
        fldEnd = findViewById(R.id.end);
        labelEnd = findViewById(R.id.label_end);
        uomEnd = findViewById(R.id.uom_end);
    }

    /**
     * A null unit leaves that view as it was; this method only ever makes unit views visible,
     * never hides them.
     */
    public void setUoms(String startUom, String endUom) {
        if (startUom != null) {
            uomStart.setVisibility(VISIBLE);
            uomStart.setText(startUom);
        }
        if (endUom != null) {
            uomEnd.setVisibility(VISIBLE);
            uomEnd.setText(endUom);
        }
    }

    public void setLabels(String startLabel, String endLabel) {
        if (startLabel != null) {
            labelStart.setVisibility(VISIBLE);
            labelStart.setText(startLabel + ":");
        }
        if (endLabel != null) {
            labelEnd.setVisibility(VISIBLE);
            labelEnd.setText(endLabel + ":");
        }
    }

    public void setValues (Double startValue, boolean readOnlyStart,
                           Double endValue, boolean readOnlyEnd) {
        // A field holding focus is not overwritten, so typing in progress is kept, but the stored
        // value below is still replaced.
        if (!fldStart.hasAppFocus()) {
            fldStart.setText(startValue != null ? DECIMAL_FORMAT.format(startValue) : null);
        }
        fldStart.setReadOnly(readOnlyStart);
        // Read-only values are left-aligned, editable ones right-aligned.
        fldStart.setGravity(readOnlyStart
                ? Gravity.LEFT
                : Gravity.RIGHT);
        this.start = startValue;

        if (!fldEnd.hasAppFocus()) {
            fldEnd.setText(endValue != null ? DECIMAL_FORMAT.format(endValue) : null);
        }
        fldEnd.setReadOnly(readOnlyEnd);
        fldEnd.setGravity(readOnlyEnd
                ? Gravity.LEFT
                : Gravity.RIGHT);
        this.end = endValue;
    }

    public void clearValues() {
        fldStart.setText (null);
        this.start = null;
        fldEnd.setText (null);
        this.end = null;
    }

    public void setChangeListener(ChangeListener listener) {
        fldStart.setOnTextChangedListener((view, text) -> {
            Double save = null;
            try {
                // Empty text or text that does not start with a number leaves null; parse reads
                // only a leading number, so trailing characters are ignored, e.g. 12abc gives 12.
                save = DECIMAL_FORMAT.parse(text.toString()).doubleValue();
            } catch (Exception e) {
                // not parseable > null
            }
            this.start = save;
            // Called on every text change with the other field's cached value, so the listener
            // passed in must not be null.
            listener.onValuesChanged(this.start, this.end);
        });
        fldEnd.setOnTextChangedListener((view, text) -> {
            Double save = null;
            try {
                save = DECIMAL_FORMAT.parse(text.toString()).doubleValue();
            } catch (Exception e) {
                // not parseable > null
            }
            this.end = save;
            listener.onValuesChanged(this.start, this.end);
        });
    }

    public void enableIncrementer(Integer startStep, Integer startMax,
                                  Integer endStep, Integer endMax) {
        fldStart.enableIncrementer(startStep, startMax);
        fldEnd.enableIncrementer(endStep, endMax);
    }

    public void setFocusPrio(int prio) {
        // The end field gets the priority right after the start field's.
        fldStart.setFocusPriority(prio);
        fldEnd.setFocusPriority(prio + 1);
    }
}
