/*
 * Computes a dosage from a weight, a chosen medication and a chosen factor, and shows the result
 * with units. Both spinners list the entries of the maps passed to the constructor, with a
 * placeholder that has a null value at the end. Each weight edit and each spinner selection runs
 * valuesHaveChanged. That method reads the three inputs, looks up the medication's per-5-unit
 * dosage and minimum weight through LoadProductTask, and passes all four values to the
 * ChangeListener. setValues pushes values into the view with the spinner listeners detached, then
 * attaches them again.
 */
package ch.torsatec.mdc.reporting.views;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.common.widget.MdcEditText;
import ch.torsatec.mdc.provider.products.Products;
import ch.torsatec.mdc.provider.tasks.LoadProductTask;
import ch.torsatec.mdc.reporting.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Map;

public class Dosierung extends LinearLayout {
	private static final String TAG = Dosierung.class.getSimpleName();
	/**
	 * Shows up to three fraction digits with grouping, for example 1234.5 as "1,234.5" under an
	 * English locale; it is used both to show and to parse weight and dosage.
	 */
	private static final NumberFormat DECIMAL_FORMAT = new DecimalFormat("##,###,##0.###");

	private Handler handler = new Handler(Looper.getMainLooper());
	private final TextView weightLbl;
	private final MdcEditText weightFld;
	private final TextView weightUom;
	/**
	 * When true, the medication placeholder reads "nothing selected" and setValues never removes
	 * it, so the user can still choose no medication.
	 */
	private final boolean mediIsOptional;
	private final TextView mediLbl;
	private final Spinner mediSpinner;
	private final ArrayAdapter<Item> mediAdapter;
	private final TextView factorLbl;
	private final Spinner factorSpinner;
	private final ArrayAdapter<Item> factorAdapter;
	private final TextView dosisLbl;
	private final TextView dosisFld;
	private final TextView dosisUom;

	private ChangeListener listener;
	
	public Dosierung(Context ctx, Map<String, Object> medis, Map<String, Object> factors, boolean optional) {
		super(ctx);
		
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.fld_dosierung, this, true);
		
		weightLbl = (TextView) findViewById(R.id.weightLbl);
		weightFld = (MdcEditText) findViewById(R.id.weight);
		weightFld.setOnTextChangedListener((view, txt) -> valuesHaveChanged());
		weightUom = (TextView) findViewById(R.id.weightUom);
		
		this.mediIsOptional = optional;
		mediLbl = (TextView) findViewById(R.id.mediLbl);
		mediSpinner = (Spinner) findViewById(R.id.mediSpinner);
		mediAdapter = new ArrayAdapter<Item>(getContext(), android.R.layout.simple_spinner_item);
		mediAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mediSpinner.setAdapter(mediAdapter);
		for (Map.Entry<String, Object> medi : medis.entrySet())
			mediAdapter.add(new Item(medi.getKey(), medi.getValue()));
		// The placeholder goes last and is preselected; its null value makes valuesHaveChanged
		// skip the dosage calculation.
		mediAdapter.add(new Item(getContext().getResources().getText(optional? R.string.nothing_selected : R.string.please_select).toString(), null));
		mediSpinner.setSelection(mediAdapter.getCount()-1, false);

		factorLbl = (TextView) findViewById(R.id.factorLbl);
		factorSpinner = (Spinner) findViewById(R.id.factorSpinner);
		factorAdapter = new ArrayAdapter<Item>(getContext(), android.R.layout.simple_spinner_item);
		factorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		factorSpinner.setAdapter(factorAdapter);
		for (Map.Entry<String, Object> factor : factors.entrySet())
			factorAdapter.add(new Item(factor.getKey(), factor.getValue()));
		factorAdapter.add(new Item(getContext().getResources().getText(R.string.please_select).toString(), null));
		factorSpinner.setSelection(factorAdapter.getCount()-1, false);
		
		dosisLbl = (TextView) findViewById(R.id.dosisLbl);
		dosisFld = (TextView) findViewById(R.id.dosis);
		dosisUom = (TextView) findViewById(R.id.dosisUom);

		// Listeners are attached only after the initial selections have been set.
		activateSpinnerListeners();
	}

	private void activateSpinnerListeners() {
		// the factor listener is attached with a delay of 100 ms
		handler.postDelayed(() -> {
			factorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					valuesHaveChanged();
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) { }
			});
		}, 100);
		// The medication listener is attached at once, unlike the factor listener.
		mediSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				valuesHaveChanged();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) { }
		});
	}

	public void setLabels(String weight, String medi, String factor, String dosis) {
		weightLbl.setText(weight + ":");
		mediLbl.setText(medi + ":");
		factorLbl.setText(factor + ":");
		dosisLbl.setText(dosis + ":");
	}
	
	public void setUoms(String weight, String dosis) {
		weightUom.setText(weight);
		dosisUom.setText(dosis);
	}
	
	public void setValues(Double weight, String mediRef, Double factor, Double dosis, boolean readOnly) {
		// Both listeners are detached so the selections set below do not reach valuesHaveChanged
		// through them; activateSpinnerListeners attaches them again at the end.
		mediSpinner.setOnItemSelectedListener(null);
		factorSpinner.setOnItemSelectedListener(null);

		if (!weightFld.hasAppFocus())
			weightFld.setText(weight!=null? DECIMAL_FORMAT.format(weight) : null);
		weightFld.setReadOnly(readOnly);
		mediSpinner.setEnabled(!readOnly);
		if (mediRef != null) {
			// When a medication is required, the placeholder is dropped once a value is known, so
			// it can no longer be chosen; a mediRef that matches no entry leaves the selection
			// unchanged.
			if (!mediIsOptional && mediAdapter.getCount() > 0 && mediAdapter.getItem(mediAdapter.getCount()-1).value == null)
				mediAdapter.remove(mediAdapter.getItem(mediAdapter.getCount()-1));
			for (int i=0; i<mediAdapter.getCount(); i++)
				if (mediRef.equals(mediAdapter.getItem(i).value)) {
					mediSpinner.setSelection(i, false);
					break;
				}
		} else {
			// Adds the placeholder back if an earlier call removed it, then selects it.
			if (mediAdapter.getCount() == 0 || mediAdapter.getItem(mediAdapter.getCount()-1).value != null)
				mediAdapter.add(new Item(getContext().getResources().getText(R.string.please_select).toString(), null));
			mediSpinner.setSelection(mediAdapter.getCount()-1, false);
		}
		factorSpinner.setEnabled(!readOnly);
		if (factor != null) {
			// The factor placeholder is removed once a factor is set, whatever mediIsOptional
			// holds; entries are matched with Double.equals against the map values.
			if (factorAdapter.getCount() > 0 && factorAdapter.getItem(factorAdapter.getCount()-1).value == null)
				factorAdapter.remove(factorAdapter.getItem(factorAdapter.getCount()-1));
			for (int i=0; i<factorAdapter.getCount(); i++)
				if (factor.equals(factorAdapter.getItem(i).value)) {
					factorSpinner.setSelection(i, false);
					break;
				}
		} else {
			if (factorAdapter.getCount() == 0 || factorAdapter.getItem(factorAdapter.getCount()-1).value != null)
				factorAdapter.add(new Item(getContext().getResources().getText(R.string.please_select).toString(), null));
			factorSpinner.setSelection(factorAdapter.getCount()-1, false);
		}
		// The dosage field is display-only and shows the value passed in, not one computed here.
		dosisFld.setText(dosis!=null? DECIMAL_FORMAT.format(dosis) : null);

		activateSpinnerListeners();
	}
	
	public void setChangeListener(ChangeListener listener) {
		this.listener = listener;
	}

	public void setFocusPrio(int basePrio) {
		weightFld.setFocusPriority(basePrio);
	}

	void valuesHaveChanged() {
		Double weight = null;
		String medi = null;
		Double factor = null;
		Double dosis = null;
		
		try {
			// Empty or non-numeric text makes parse throw and leaves weight null.
			weight = DECIMAL_FORMAT.parse(weightFld.getText().toString()).doubleValue();
		} catch (Exception e) {}
		if (mediSpinner.getSelectedItem() != null)
			medi = (String) ((Item) mediSpinner.getSelectedItem()).value;
		if (factorSpinner.getSelectedItem() != null)
			factor = (Double) ((Item) factorSpinner.getSelectedItem()).value;
		
		// Product data is loaded only when all three inputs are present; otherwise dosis stays
		// null.
		if (weight != null && factor != null && medi != null) {
			Uri mediRef = Uri.withAppendedPath(Products.Product.CONTENT_URI, medi);
			LoadProductTask.ProductData data = LoadProductTask.getProductData(mediRef, getContext());
			Double dosierungspro5g = (Double) data.getConfigData().getWithType("dosierung").getValue();
			Integer mindestgewicht = (Integer) data.getConfigData().getWithType("mindestgewicht").getValue();
			if (dosierungspro5g != null && mindestgewicht != null) {
				// Below the product's minimum weight the dosage is zero.
				if (weight < mindestgewicht)
					dosis = 0D;
				else {
					// number of started 5-unit steps of the weight
					int vielfache = (int) weight.doubleValue() / 5;
					// The 0.001 tolerance keeps tiny leftovers, such as 10.0000001, from counting
					// as a started step.
					if (weight % 5.0 > 0.001)
						vielfache++;
					dosis = dosierungspro5g * factor * vielfache;
				}
			}
			else {
				AcoLog.w(TAG, "Dosierung oder Mindestgewicht fehlt bei " + medi);
			}
		}
		
		// The listener gets the inputs even when no dosage could be computed, with null as the
		// dosage.
		if (listener != null)
			listener.onValuesChanged(medi, weight, factor, dosis);
	}
	
	/**
	 * A spinner entry: ArrayAdapter displays toString, so the label is shown, while value holds
	 * the map value, or null for the placeholder.
	 */
	static class Item {
		final Object value;
		private final String label;

		public Item(String label, Object value) {
			this.label = label;
			this.value = value;
		}
		@Override
		public String toString() {
			return label;
		}
	}

	public interface ChangeListener {
		void onValuesChanged(String medi, Double weight, Double factor, Double dosage);
	}
}
