package ch.torsatec.mdc.reporting.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.torsatec.mdc.reporting.R;

/**
 * Label plus check box. Only a click by the user reports the new state; values set from code
 * report nothing.
 */
public class BooleanFld extends LinearLayout {

	public interface OnCheckedListener {
		public void itemChecked(boolean itemChecked);
	}

	private final TextView label;
	private final CheckBox checkbox;
	private OnCheckedListener listener;

	public BooleanFld(Context context) {
		super(context);
		LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		vi.inflate(R.layout.fld_boolean, this, true);
		label = (TextView) findViewById(R.id.label);
		checkbox = (CheckBox) findViewById(R.id.checkbox);
		checkbox.setOnClickListener(v -> {
			if (listener != null) {
				listener.itemChecked(checkbox.isChecked());
			}
		});
	}

	public void setLabel(String label) {
		this.label.setText(label + ":");
	}

	public void setOnCheckedListener(OnCheckedListener listener) {
		this.listener = listener;
	}

	/**
	 * A null value shows as unchecked. A read-only field can't be clicked.
	 */
	public void setValue(Boolean value, boolean readOnly) {
		checkbox.setChecked(value != null && value);
		checkbox.setEnabled(!readOnly);
	}
}
