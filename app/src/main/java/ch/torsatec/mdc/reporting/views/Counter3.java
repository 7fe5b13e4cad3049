/*
 * Shows a labelled detail value next to two numeric inputs, an integer count and a decimal
 * conversion, each with its unit text. Callers fill the view through setLabels, setUoms and
 * setValues. setChangeListener reports user actions back as parsed values: a click on the detail,
 * and each text change of either input, parsed with the same format used to display it.
 */
package ch.torsatec.mdc.reporting.views;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.torsatec.mdc.common.widget.MdcEditText;
import ch.torsatec.mdc.common.widget.MdcTextView;
import ch.torsatec.mdc.reporting.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class Counter3 extends LinearLayout {
	/**
	 * Shows at most two fraction digits, rounding the rest, with grouping separators from the
	 * default locale; for example 1234.567 becomes "1,234.57" and -0.5 becomes "-0.5" under an
	 * English locale.
	 */
	static final NumberFormat DECIMAL_FORMAT = new DecimalFormat("###,##0.##;-###,##0.##");
	/**
	 * No grouping and no fraction digits, so 12 shows as "12".
	 */
	static final NumberFormat INTEGER_FORMAT = new DecimalFormat("##0");

	private final TextView detailLbl;
	private final MdcTextView detail;
	private final MdcEditText count;
	private final TextView countUom;
	private final MdcEditText conversion;
	private final TextView conversionUom;

	public Counter3(Context ctx) {
		super(ctx);
		
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.fld_counter3, this, true);
		
		detailLbl = (TextView) findViewById(R.id.detail_lbl);
		detail = (MdcTextView) findViewById(R.id.detail);
		count = (MdcEditText) findViewById(R.id.count);
		countUom = (TextView) findViewById(R.id.count_uom);
		conversion = (MdcEditText) findViewById(R.id.conversion);
		conversionUom = (TextView) findViewById(R.id.conversion_uom);
	}

	public void setLabels(String label) {
		detailLbl.setText(label + ":");
	}

	public void setUoms(String originalUom, String possibleConversionUom) {
		countUom.setText(originalUom);
		conversionUom.setText(possibleConversionUom);
	}

	public void setValues(String detailValue, boolean readOnly, Integer count, boolean countReadOnly, Double conversion2, boolean conversionReadOnly) {
		detail.setText(detailValue);
		detail.setReadOnly(readOnly);
		// The text is not replaced while the field has focus, so a value being typed is not
		// overwritten by the value pushed back after a change.
		if (!this.count.hasAppFocus())
			this.count.setText(count!=null? INTEGER_FORMAT.format(count) : null);
		this.count.setReadOnly(countReadOnly);
		// Read-only numbers are aligned left and editable ones right.
		this.count.setGravity(countReadOnly? Gravity.LEFT : Gravity.RIGHT);
		if (!this.conversion.hasAppFocus())
			this.conversion.setText(conversion2!=null? DECIMAL_FORMAT.format(conversion2) : null);
		this.conversion.setReadOnly(conversionReadOnly);
		this.conversion.setGravity(conversionReadOnly? Gravity.LEFT : Gravity.RIGHT);
	}

	public void clearValues() {
		detail.setText(null);
		count.setText(null);
		conversion.setText(null);
	}
	
	public void setChangeListener(final ChangeListener listener) {
		detail.setOnClickListener(v -> {
			listener.onDetailClicked((MdcTextView) v);
		});
		count.setOnTextChangedListener((v, s) -> {
			Integer val = null;
			try {
				// Empty or non-numeric text makes parse throw, and the listener then gets null;
				// parse reads the leading number, so "12abc" gives 12, and "12.7" gives 12 after
				// intValue under an English locale.
				val = INTEGER_FORMAT.parse(s.toString()).intValue();
			} catch (Exception e) {}
			listener.onCountChanged(val);
		});
		conversion.setOnTextChangedListener((view, s) -> {
			Double val = null;
			try {
				val = DECIMAL_FORMAT.parse(s.toString()).doubleValue();
			} catch (Exception e) {}
			listener.onConversionChanged(val);
		});
	}

	public interface ChangeListener {
		void onDetailClicked(MdcTextView view);
		void onCountChanged(Integer value);		
		void onConversionChanged(Double value);		
	}

	public void setFocusPrio(int basePrio) {
		// The conversion field gets a priority one higher than the count field.
		count.setFocusPriority(basePrio);
		conversion.setFocusPriority(basePrio+1);
	}
}
