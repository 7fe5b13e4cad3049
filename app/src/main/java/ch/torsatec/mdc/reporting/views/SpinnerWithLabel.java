/*
 * Shows a labelled Spinner whose entries come from a map of display text to value, plus a unit
 * text. The large flag selects the fullscreen layout. Keys may carry a colour prefix that tints
 * their entry. A localized please-select entry with a null value follows the map's entries and is
 * selected at the start. Positions follow the map's iteration order, which setValue uses to locate
 * a value. SpinnerSelectedListener forwards the chosen value to a client listener only while the
 * Spinner is enabled, and paints the Spinner with the entry's colour.
 */
package ch.torsatec.mdc.reporting.views;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import ch.torsatec.mdc.reporting.R;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.welvobex.model.interface1.cci.DataType;

public class SpinnerWithLabel extends LinearLayout {
	public interface OnItemSelectedListener{
		public void onItemSelected(Object itemObj);
	}
	/**
	 * One Item per map entry in iteration order, possibly followed by the please-select Item.
	 */
	ArrayAdapter<Item> adapter;
	private final Spinner spinner;
	private final TextView label;
	private final TextView uom;
	Map<String, Object> valueMap;
	final DataType dataType;
	/**
	 * A key like "[00AA00]Done" yields the colour code in group 1 and the shown text "Done" in
	 * group 2.
	 */
	private static final Pattern colorPattern = Pattern.compile("\\s*\\[(\\w{6})\\](.*)"); 

	static class Item{
		public Item(String lbl, Object value, Integer color) {
			super();
			this.lbl = lbl;
			this.value = value;
			this.color = color;
		}
		private final String lbl;
		private final Object value;
		private final Integer color;
		/**
		 * ArrayAdapter uses this as the row text, so the colour prefix stays hidden.
		 */
		public String toString(){
			return lbl;
		}
	}
	private final SpinnerSelectedListener spinnerSelectionListener = new SpinnerSelectedListener();
	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener{
		private OnItemSelectedListener listener=null;
		void setListener(OnItemSelectedListener listener){
			this.listener = listener;
		}
		OnItemSelectedListener getListener(){
			return listener;
		}
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			Object itemObj = adapter.getItem(position).value;
			// Selections made while setValue has marked the spinner read-only are not forwarded;
			// the colour below is still applied.
			if (listener!=null && spinner.isEnabled()){
				listener.onItemSelected(itemObj);
			}
			Integer color = adapter.getItem(position).color;
			if (color != null ){
				spinner.setBackgroundColor(color);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

	public SpinnerWithLabel(Context context, Map<String, Object> valueMap, DataType dataType,
			boolean large) {
		super(context);
		LayoutInflater inflatar = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// The large flag picks the fullscreen layout; both variants carry a label.
		int id = large ? R.layout.fullscreen_fld_spinner_with_label : R.layout.fld_spinner_with_label;
		inflatar.inflate(id, this, true);
		spinner = (Spinner) findViewById(R.id.spinner);
		label = (TextView) findViewById(R.id.label);
		uom = (TextView) findViewById(R.id.uom);
		this.dataType = dataType;
		this.valueMap = valueMap;
		
		adapter = new ArrayAdapter<Item>(getContext(), android.R.layout.simple_spinner_item){
			@Override
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {
				TextView v = (TextView) super.getDropDownView(position, convertView, parent);
                // Recycled row views are reset to transparent when uncoloured, so they do not show
                // a previous row's colour.
                Integer color = adapter.getItem(position).color;
                if (color != null) {
                	v.setBackgroundColor(color);
                } else {
                	v.setBackgroundColor(Color.TRANSPARENT);
                }
                return v;
			}};
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		for (Map.Entry<String, Object> e : valueMap.entrySet()) {
			Matcher m = colorPattern.matcher(e.getKey());
			if (m.matches()) {
				// "[00AA00]Done" becomes text "Done" coloured from "#00AA00"; other keys are shown
				// as given.
				adapter.add(new Item(m.group(2), e.getValue(), Color.parseColor("#"+m.group(1))));
			} else {
				adapter.add(new Item(e.getKey(), e.getValue(), null));
			}
		}
		// The placeholder comes after the real entries, so their positions match valueMap's order.
		adapter.add(new Item(getContext().getResources().getText(R.string.please_select).toString(), null,null));
		spinner.setOnItemSelectedListener(spinnerSelectionListener);
		spinner.setSelection(adapter.getCount()-1, false);
	}

	public void updateValueMap(Map<String, Object> valueMap) {
        this.valueMap = valueMap;
        // Clears and refills in the new map's order, then selects the placeholder with the client
        // listener still attached.
        adapter.clear();
		for (Map.Entry<String, Object> e : valueMap.entrySet()) {
			Matcher m = colorPattern.matcher(e.getKey());
			if (m.matches()) {
				adapter.add(new Item(m.group(2), e.getValue(), Color.parseColor("#"+m.group(1))));
			} else {
				adapter.add(new Item(e.getKey(), e.getValue(), null));
			}
		}
		adapter.add(new Item(getContext().getResources().getText(R.string.please_select).toString(), null,null));
		spinner.setSelection(adapter.getCount() - 1, false);
	}

	public void setLabel(String lbl) {
		// The String overload appends a colon, while the resource-id overload does not.
		label.setText(lbl + ":");
	}

	public void setLabel(int lblId) {
		label.setText(getContext().getResources().getString(lblId));
	}

	public void setUom(String uomText) {
		// A null unit hides the unit view rather than showing empty text.
		if (uomText != null) {
			uom.setVisibility(VISIBLE);
			uom.setText(uomText);
		} else {
			uom.setVisibility(GONE);
		}
	}

	public void setValue(Object value, boolean isReadonly){
		// The enabled state also controls forwarding in SpinnerSelectedListener.
		spinner.setEnabled( ! isReadonly);
		OnItemSelectedListener listener = spinnerSelectionListener.getListener();
		spinnerSelectionListener.setListener(null);
		if (value != null) {
			// With the placeholder still last, the count is one above the map size, e.g. 5 items
			// for 4 entries, so it is removed first.
			if (adapter.getCount() > valueMap.size()) {
				adapter.remove(adapter.getItem(adapter.getCount()-1));
			}
			int i = 0;
			// The position counter matches the adapter because both follow valueMap's iteration
			// order; with no equal value, the selection is unchanged.
			for (Object v : valueMap.values()) {
				if (v.equals(value)) {
					spinner.setSelection(i, false);
					break;
				}
				i++;
			}
		} else {
			// The placeholder is re-added only when absent, then selected as the empty state.
			if (adapter.getCount() <= valueMap.size()) {
				adapter.add(new Item(getContext().getResources().getText(R.string.please_select).toString(), null,null));
			}
			spinner.setSelection(adapter.getCount() - 1, false);
		}
		spinnerSelectionListener.setListener(listener);
	}

	public void setOnItemSelectedListener(OnItemSelectedListener l) {
		spinnerSelectionListener.setListener(l);
	}

}
