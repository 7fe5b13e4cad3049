/*
 * A weight input paired with a derived TZW display that is recomputed whenever the weight is set
 * in code or edited. setValue and the change listener both go through calcTzw, which writes the
 * formatted result into the TZW text view. Edited text is parsed with the same format used to
 * display weights.
 */
package ch.torsatec.mdc.reporting.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import ch.torsatec.mdc.common.widget.MdcEditText;
import ch.torsatec.mdc.reporting.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Weight field with a derived TZW value, computed as
 * (weight - startWeight) / days * factor.
 * <p>
 * The TZW part is hidden when days is 0 or less.
 */
public class TzwField extends GridLayout {

    static final NumberFormat DECIMAL_FORMAT = new DecimalFormat("##,###,##0.###");
    /**
     * Shows no decimals; fractional TZW values are rounded by DecimalFormat's default half-even
     * mode.
     */
    static final NumberFormat INTGEGER_FORMAT = new DecimalFormat("###,###,##0");

    final TextView weightLbl;
    final MdcEditText weightFld;
    final TextView tzwLbl;
    final TextView tzwFld;

    final double startWeight;
    final double factor;
    final int days;

    public TzwField(Context context, double startWeight, double factor, int days) {
        super(context);
        this.startWeight = startWeight;
        this.factor = factor;
        this.days = days;

        LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        vi.inflate(R.layout.fld_tzw, this, true);

        this.weightLbl = findViewById(R.id.weight_lbl);
        this.weightFld = findViewById(R.id.weight);
        this.tzwLbl = findViewById(R.id.tzw_lbl);
        this.tzwFld = findViewById(R.id.tzw);
        ViewGroup tzwGrp = findViewById(R.id.tzw_group);
        if (this.days <= 0) {
            tzwGrp.setVisibility(GONE);
        } else {
            tzwGrp.setVisibility(VISIBLE);
        }
    }

    public void setLabels(String weightLabel, String tzwLabel) {
        this.weightLbl.setText(weightLabel + ":");
        this.tzwLbl.setText(tzwLabel + ":");
    }

    /**
     * Leaves the weight text alone while the field holds app focus. The TZW is still recomputed
     * from the given weight, so that display follows the model even mid-edit.
     */
    public void setValue(Double weight, boolean readOnly) {
        if (!this.weightFld.hasAppFocus()) {
            this.weightFld.setText(weight != null ? DECIMAL_FORMAT.format(weight) : null);
        }
        this.weightFld.setReadOnly(readOnly);
        calcTzw(weight);
    }

    /**
     * Replaces any previous text listener on the weight field. Text that cannot be parsed, such as
     * an empty field, yields null, which blanks the TZW and reaches the listener as null. Parsing
     * stops at the first character the format cannot read.
     */
    public void setChangeListener(TzwField.ChangeListener listener) {
        this.weightFld.setOnTextChangedListener(new MdcEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(View view, CharSequence text) {
                Double newValue = null;
                try {
                    newValue = TzwField.DECIMAL_FORMAT.parse(text.toString()).doubleValue();
                } catch (Exception e) {
                    // ignore
                }
                calcTzw(newValue);
                listener.onValuesChanged(newValue);
            }
        });
    }

    /**
     * Left blank when there is no weight, days is 0, or the weight is below startWeight. For
     * example, weight 1200, startWeight 1000, days 20 and factor 1000 give (200 / 20) * 1000 =
     * 10000, shown as 10,000 in an English locale.
     */
    private void calcTzw(Double weight) {
        if ((weight == null) || (this.days == 0) || ((weight != null) && (weight < this.startWeight))) {
            this.tzwFld.setText(null);
        } else {
            double tzw = ((weight - this.startWeight) / this.days) * this.factor;
            this.tzwFld.setText(INTGEGER_FORMAT.format(tzw));
        }
    }

    public void setFocusPrio(int prio) {
        this.weightFld.setFocusPriority(prio);
    }

    public interface ChangeListener {
        void onValuesChanged(Double weight);
    }
}
