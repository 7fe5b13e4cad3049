/*
 * Shows two numeric input fields, each with a unit text and an optional label, in one inflated
 * layout. Values come in through setValues, which formats them with DECIMAL_FORMAT, sets each
 * field's read-only state and caches the numbers in value1 and value2. Edits go out through
 * setChangeListener: an edit in either field parses that field's text into its cache and reports
 * both cached values together. So every report carries the other field's last value from
 * setValues, clearValues or its own listener.
 */
package ch.torsatec.mdc.reporting.views;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.torsatec.mdc.common.widget.MdcEditText;
import ch.torsatec.mdc.reporting.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class QuantityCalculation1 extends LinearLayout {
	/**
	 * Allows up to three fraction digits and groups digits; in an English locale 1234.5678 formats
	 * as "1,234.568" and "1,234.5" parses back to 1234.5.
	 */
	static final NumberFormat DECIMAL_FORMAT = new DecimalFormat("##,###,##0.###");
	private final TextView uom1;
	private final TextView label1;
	private final TextView uom2;
	private final TextView label2;
	private final MdcEditText field1;
	private final MdcEditText field2;
	/**
	 * The numbers behind each field, read by both listeners; null means the text was empty or did
	 * not parse.
	 */
	Double value1;
	Double value2;
	/**
	 * 
	 * @param context
	 * @param hasLabel if <code>true</code> a label should be shown
	 * @param large if <code>true</code> the fullscreen layout with label is used
	 */
	public QuantityCalculation1(Context context, boolean hasLabel, boolean large) {
		super(context);
		LayoutInflater inflatar = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// The unlabeled layout is the default, and large only counts when hasLabel is true.
		int layoutId = R.layout.fld_quantity_calculation1;
		if (hasLabel) {
			if (large) {
				layoutId = R.layout.fullscreen_fld_quantity_calculation1_with_label;
			} else {
				layoutId = R.layout.fld_quantity_calculation1_with_label;
			}			
		}
		inflatar.inflate(layoutId, this, true);
		field1 = (MdcEditText) findViewById(R.id.text1);
		uom1 = (TextView) findViewById(R.id.uom1);
		field2 = (MdcEditText) findViewById(R.id.text2);
		uom2 = (TextView) findViewById(R.id.uom2);
		// A layout without labels has no such views, so these stay null, which setLabel(String,
		// String) checks for.
		label1 = (TextView) findViewById(R.id.label1);
		label2 = (TextView) findViewById(R.id.label2);
	}

	public void setUoms(String uomText1, String uomText2) {
		// A null unit leaves that unit view's visibility and text as they were.
		if (uomText1 != null) {
			uom1.setVisibility(View.VISIBLE);
			uom1.setText(uomText1);
		}
		if (uomText2 != null) {
			uom2.setVisibility(View.VISIBLE);
			uom2.setText(uomText2);
		}
	}

	public void setValues(Double value1, boolean readOnly1, Double value2, boolean readOnly2) {
		// While hasAppFocus() reports true, the shown text is left alone, yet value1 is still
		// replaced below, so text and cache can differ until the next edit.
		if (!field1.hasAppFocus()) {
			field1.setText(value1 != null ? DECIMAL_FORMAT.format(value1) : null);
		}
		field1.setReadOnly(readOnly1);
		// Read-only values sit at the left and editable ones at the right.
		field1.setGravity(readOnly1 ? Gravity.LEFT : Gravity.RIGHT);
		this.value1 = value1;
		if (!field2.hasAppFocus()) {
			field2.setText(value2 != null ? DECIMAL_FORMAT.format(value2) : null);
		}		
		field2.setReadOnly(readOnly2);
		field2.setGravity(readOnly2 ? Gravity.LEFT : Gravity.RIGHT);
		this.value2 = value2;
	}

	public void clearValues(){
		field1.setText(null);
		this.value1=null;
		field2.setText(null);
		this.value2=null;
	}

	public interface ChangeListener {
		public void onValuesChanged(Double value1, Double value2);
	}

	public void enableIncrementer(Integer minVal1, Integer maxVal1,
			Integer minVal2, Integer maxVal2){
		field1.enableIncrementer(minVal1, maxVal1);
		field2.enableIncrementer(minVal2, maxVal2);
	}

	public void setChangeListener(final ChangeListener listener) {
		field1.setOnTextChangedListener(
			new MdcEditText.OnTextChangedListener() {
				@Override
				public void onTextChanged(View v, CharSequence text) {
					Double d = null;
					try {
						// parse reads a leading number and ignores trailing text, so "12abc" gives
						// 12; text that does not start with a number throws, and d stays null,
						// which is still cached and reported.
						d = DECIMAL_FORMAT.parse(text.toString()).doubleValue();
					} catch (Exception e) {
						//ignore
					}
					value1 = d;
					listener.onValuesChanged(value1, value2);
				}
			});
		field2.setOnTextChangedListener(
				new MdcEditText.OnTextChangedListener() {
					@Override
					public void onTextChanged(View v, CharSequence text) {
						Double d = null;
						try {
							d = DECIMAL_FORMAT.parse(text.toString()).doubleValue();
						} catch (Exception e) {
							//ignore
						}
						value2 = d;
						listener.onValuesChanged(value1, value2);
					}
				});
		
	}

	public void setFocusPrio(int prio) {
		// The second field takes the next priority, so prio 5 uses 5 and 6.
		field1.setFocusPriority(prio);
		field2.setFocusPriority(prio + 1);
		
	}

	public void setLabel(String lbl1, String lbl2) {
		if (lbl1 != null && label1 != null) {
			// A colon is appended here, and a null text clears the label; the resource-id overload
			// sets its text without a colon.
			label1.setText(lbl1 + ":");			
		} else if (label1 != null) {
			label1.setText(null);
		}
		if (lbl2 != null && label2 != null) {
			label2.setText(lbl2 + ":");			
		} else if (label2 != null) {
			label2.setText(null);
		}
	}

	public void setLabel(int lbl1Id, int lbl2Id) { 
		label1.setText(getContext().getResources().getString(lbl1Id));
		label2.setText(getContext().getResources().getString(lbl2Id));
	}
}
