/*
 * Shows three numeric input fields for area, areal density and package size, each with a unit text
 * and an optional label, in one inflated layout. setValues formats each number with
 * DECIMAL_FORMAT, sets the field's read-only state and caches the number, and clearValues empties
 * text and cache alike. Once setChangeListener has run, an edit in any field parses that field's
 * text into its cache. All three cached values are then reported at once, so the other two are
 * whatever was last set or parsed. No quantity is computed from them here; the listener receives
 * the raw numbers.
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

public class QuantityCalculation2 extends LinearLayout {
	/**
	 * Same pattern as in QuantityCalculation1: at most three fraction digits, so 2.00049 formats
	 * as "2" and 0.1234 as "0.123".
	 */
	static final NumberFormat DECIMAL_FORMAT = new DecimalFormat("##,###,##0.###");
	private final TextView areaUom;
	private final TextView label1;
	private final TextView arealDensityUom;
	private final TextView label2;
	private final TextView packageSizeUom;
	private final TextView label3;
	private final MdcEditText areaFld;
	private final MdcEditText arealDensityFld;
	private final MdcEditText packageSizeFld;
	/**
	 * Cached numbers behind the three fields; null stands for empty or unparseable text.
	 */
	Double area;
	Double arealDensity;
	Double packageSize;
	/**
	 * 
	 * @param context
	 * @param hasLabel if <code>true</code> a label should be shown
	 * @param large if <code>true</code> the fullscreen layout with label is used
	 */
	public QuantityCalculation2(Context context, boolean hasLabel, boolean large) {
		super(context);
		LayoutInflater inflatar = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// The unlabeled layout is the default, and the large choice only applies to labeled
		// layouts.
		int layoutId = R.layout.fld_quantity_calculation2;
		if (hasLabel) {
			if (large) {
				layoutId = R.layout.fullscreen_fld_quantity_calculation2_with_label;
			} else {
				layoutId = R.layout.fld_quantity_calculation2_with_label;
			}			
		}
		inflatar.inflate(layoutId, this, true);
		// The generic ids text1 to text3 and uom1 to uom3 map, in that order, to area, areal
		// density and package size.
		areaFld = (MdcEditText) findViewById(R.id.text1);
		areaUom = (TextView) findViewById(R.id.uom1);
		arealDensityFld = (MdcEditText) findViewById(R.id.text2);
		arealDensityUom = (TextView) findViewById(R.id.uom2);
		packageSizeFld = (MdcEditText) findViewById(R.id.text3);
		packageSizeUom = (TextView) findViewById(R.id.uom3);
		// These are null when the inflated layout has no labels; setLabel(String, String, String)
		// allows for that.
		label1 = (TextView) findViewById(R.id.label1);
		label2 = (TextView) findViewById(R.id.label2);
		label3 = (TextView) findViewById(R.id.label3);
	}

	public void setValues(Double area, boolean areaReadOnly, Double arealDensity, boolean arealDensityReadOnly, Double packageSize, boolean packageSizeReadOnly) {
		// While hasAppFocus() reports true the shown text is kept, but area is still replaced
		// below, so text and cache can differ until the next edit.
		if (!areaFld.hasAppFocus()) {
			areaFld.setText(area != null ? DECIMAL_FORMAT.format(area) : null);
		}
		areaFld.setReadOnly(areaReadOnly);
		// Read-only values sit at the left and editable ones at the right, the same as in the
		// other two fields.
		areaFld.setGravity(areaReadOnly ? Gravity.LEFT : Gravity.RIGHT);
		this.area = area;
		if (!arealDensityFld.hasAppFocus()) {
			arealDensityFld.setText(arealDensity != null ? DECIMAL_FORMAT.format(arealDensity) : null);
		}
		arealDensityFld.setReadOnly(arealDensityReadOnly);
		arealDensityFld.setGravity(arealDensityReadOnly ? Gravity.LEFT : Gravity.RIGHT);
		this.arealDensity = arealDensity;
		if (!packageSizeFld.hasAppFocus()) {
			packageSizeFld.setText(packageSize != null ? DECIMAL_FORMAT.format(packageSize) : null);
		}		
		packageSizeFld.setReadOnly(packageSizeReadOnly);
		packageSizeFld.setGravity(packageSizeReadOnly ? Gravity.LEFT : Gravity.RIGHT);
		this.packageSize = packageSize;
	}

	public void setUom(String uomArea, String uomArealDensity, String uomPackageSize) {
		// Unlike QuantityCalculation1.setUoms, a null goes straight to setText and visibility is
		// not touched.
		areaUom.setText(uomArea);
		arealDensityUom.setText(uomArealDensity);
		packageSizeUom.setText(uomPackageSize);
	}

	public void clearValues(){
		areaFld.setText(null);
		this.area=null;
		arealDensityFld.setText(null);
		this.arealDensity=null;
		packageSizeFld.setText(null);
		this.packageSize=null;
	}

	public interface ChangeListener {
		public void onValuesChanged(Double area, Double arealDensity, Double packageSize);
	}

	public void setChangeListener(final ChangeListener listener) {
		areaFld.setOnTextChangedListener(
			new MdcEditText.OnTextChangedListener() {
				@Override
				public void onTextChanged(View v, CharSequence text) {
					Double d = null;
					try {
						// In an English locale "1,250" yields 1250; text that does not start with
						// a number leaves d null, and that null is still cached and reported.
						d = DECIMAL_FORMAT.parse(text.toString()).doubleValue();
					} catch (Exception e) {
						//ignore
					}
					area = d;
					// The other two arguments are cached values, not a fresh parse of those
					// fields' text.
					listener.onValuesChanged(area, arealDensity, packageSize);
				}
			});
		arealDensityFld.setOnTextChangedListener(
				new MdcEditText.OnTextChangedListener() {
					@Override
					public void onTextChanged(View v, CharSequence text) {
						Double d = null;
						try {
							d = DECIMAL_FORMAT.parse(text.toString()).doubleValue();
						} catch (Exception e) {
							//ignore
						}
						arealDensity = d;
						listener.onValuesChanged(area, arealDensity, packageSize);
					}
				});
		packageSizeFld.setOnTextChangedListener(
				new MdcEditText.OnTextChangedListener() {
					@Override
					public void onTextChanged(View v, CharSequence text) {
						Double d = null;
						try {
							d = DECIMAL_FORMAT.parse(text.toString()).doubleValue();
						} catch (Exception e) {
							//ignore
						}
						packageSize = d;
						listener.onValuesChanged(area, arealDensity, packageSize);
					}
				});		
	}

	public void setFocusPrio(int prio1) {
		// Uses three consecutive priorities, so prio1 10 gives 10, 11 and 12.
		areaFld.setFocusPriority(prio1);
		arealDensityFld.setFocusPriority(prio1 + 1);
		packageSizeFld.setFocusPriority(prio1 + 2);
		
	}

	/**
	 * Each label gets a trailing colon, a null text clears it, and a label view the layout lacks
	 * is skipped.
	 */
	public void setLabel(String lbl1, String lbl2, String lbl3) {
		if (lbl1 != null && label1 != null) {
			label1.setText(lbl1 + ":");			
		} else if (label1 != null) {
			label1.setText(null);
		}
		if (lbl2 != null && label2 != null) {
			label2.setText(lbl2 + ":");			
		} else if (label2 != null) {
			label2.setText(null);
		}
		if (lbl3 != null && label3 != null) {
			label3.setText(lbl3 + ":");			
		} else if (label3 != null) {
			label3.setText(null);
		}		
	}


	public void setLabel(int lbl1Id, int lbl2Id, int lbl3Id) { 
		// The resource text is set as is, without the colon the String overload adds.
		label1.setText(getContext().getResources().getString(lbl1Id));
		label2.setText(getContext().getResources().getString(lbl2Id));
		label3.setText(getContext().getResources().getString(lbl3Id));
	}

	public void enableIncrementer(Integer minVal1, Integer maxVal1,
			Integer minVal2, Integer maxVal2, Integer minVal3, Integer maxVal3){
		// Each min/max pair goes to the field in the same order setValues uses.
		areaFld.enableIncrementer(minVal1, maxVal1);
		arealDensityFld.enableIncrementer(minVal2, maxVal2);
		packageSizeFld.enableIncrementer(minVal3, maxVal3);
	}
}
