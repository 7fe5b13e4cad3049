/*
 * Wraps a Spinner whose entries come from a map of display text to value, plus a unit text. A key
 * may carry a colour prefix that tints its entry. A localized please-select entry with a null
 * value is appended after the map's entries and selected at the start. Entry positions follow the
 * map's iteration order, and setValue relies on that order to find a value's position.
 * SpinnerSelectedListener sits between the Spinner and a client OnItemSelectedListener; it passes
 * on the chosen entry's value and paints the Spinner in that entry's colour.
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

public class SpinnerNoLabel extends LinearLayout {
	public interface OnItemSelectedListener{
		public void onItemSelected(Object itemObj);
	}
	/**
	 * Holds one Item per map entry in iteration order, possibly followed by the please-select
	 * Item.
	 */
	ArrayAdapter<Item> adapter;
	private final Spinner spinner;
	private final TextView uom;
	Map<String, Object> valueMap;
	final DataType dataType;
	/**
	 * Matches keys such as "[FF8800]Orange", with optional leading whitespace: group 1 is the
	 * six-character colour code and group 2 the text shown.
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
		 * ArrayAdapter shows this text for the item, so the colour prefix is not displayed.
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
			// The placeholder carries null, so choosing it reports null to the client.
			Object itemObj = adapter.getItem(position).value;
			if (listener!=null){
				listener.onItemSelected(itemObj);
			}
			Integer color = adapter.getItem(position).color;
			// An item without a colour leaves the background as the previous selection set it.
			if (color != null ){
				spinner.setBackgroundColor(color);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

	public SpinnerNoLabel(Context context, Map<String, Object> valueMap, DataType dataType
			) {
		super(context);
		LayoutInflater inflatar = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		inflatar.inflate(R.layout.fld_spinner_no_label, this, true);
		spinner = (Spinner) findViewById(R.id.spinner);
		uom = (TextView) findViewById(R.id.uom);
		this.dataType = dataType;
		this.valueMap = valueMap;
		
		adapter = new ArrayAdapter<Item>(getContext(), android.R.layout.simple_spinner_item){
			@Override
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {
				TextView v = (TextView) super.getDropDownView(position, convertView, parent);
                // Rows can be recycled through convertView, so an uncoloured row is reset to
                // transparent instead of keeping an earlier row's colour.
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
				// "[FF8800]Orange" becomes the text "Orange" with its colour parsed from
				// "#FF8800"; keys without the prefix are shown unchanged.
				adapter.add(new Item(m.group(2), e.getValue(), Color.parseColor("#"+m.group(1))));
			} else {
				adapter.add(new Item(e.getKey(), e.getValue(), null));
			}
		}
		// The placeholder goes last, so positions 0 to n-1 still line up with the map's values.
		adapter.add(new Item(getContext().getResources().getText(R.string.please_select).toString(), null,null));
		spinner.setOnItemSelectedListener(spinnerSelectionListener);
		spinner.setSelection(adapter.getCount()-1, false);
	}

	public void updateValueMap(Map<String, Object> valueMap) {
        this.valueMap = valueMap;
        // Rebuilds from the new map; unlike setValue, the client listener is not held aside here.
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

	public void setUom(String uomText) {
		if (uomText != null) {
			uom.setVisibility(VISIBLE);
			uom.setText(uomText);
		} else {
			uom.setVisibility(GONE);
		}
	}

	public void setValue(Object value, boolean isReadonly){
		spinner.setEnabled( ! isReadonly);
		// The client listener is held aside while the selection changes and is put back at the
		// end.
		OnItemSelectedListener listener = spinnerSelectionListener.getListener();
		spinnerSelectionListener.setListener(null);
		if (value != null) {
			// A count above the map size means the placeholder is still last, so it is dropped;
			// with 3 entries, 4 items become 3.
			if (adapter.getCount() > valueMap.size()) {
				adapter.remove(adapter.getItem(adapter.getCount()-1));
			}
			int i = 0;
			for (Object v : valueMap.values()) {
				// Index i equals the adapter position because both follow valueMap's iteration
				// order; if no value is equal, the selection stays as it was.
				if (v.equals(value)) {
					spinner.setSelection(i, false);
					break;
				}
				i++;
			}
		} else {
			// Re-adds the placeholder only if an earlier call removed it, so it is never listed
			// twice.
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
