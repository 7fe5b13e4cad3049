/*
 * Shows a begin date and an end date as short-format text under their labels. The user edits both
 * together in a DateRangePicker dialog or clears either one with a long press. The dates are held
 * in begin and end, which setValues, clearValues, the long-press handlers and the picker callback
 * all write. Each user change reports both current dates to the ChangeListener.
 */
package ch.torsatec.mdc.reporting.views;

import android.content.Context;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.torsatec.mdc.common.widget.DateRangePicker;
import ch.torsatec.mdc.common.widget.MdcTextView;
import ch.torsatec.mdc.reporting.R;

import java.text.DateFormat;
import java.util.Date;

public class DateDiffCalculation extends LinearLayout {
	/**
	 * Short, locale-dependent date style used for both fields.
	 */
	private static final DateFormat DATE_FORMAT = DateFormat.getDateInstance(DateFormat.SHORT);

	Date begin;
	Date end;

	private final TextView label1;
	private final MdcTextView text1;

	private final TextView label2;
	private final MdcTextView text2;

	private ChangeListener changeListener;

	public DateDiffCalculation(Context ctx, boolean extendedFormat) {
		super(ctx);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.fld_date_diff_calculation, this, true);
		
		label1 = (TextView) findViewById(R.id.label1);
		text1 = (MdcTextView) findViewById(R.id.text1);

		label2 = (TextView) findViewById(R.id.label2);
		text2 = (MdcTextView) findViewById(R.id.text2);

	}

	public void setLabels(String label1, String label2) {
		// A null label leaves the current text; the colon added here is removed again by
		// stripColon before the labels reach the picker.
		if (label1 != null && this.label1 != null)
			this.label1.setText(label1 + ":");
		if (label2 != null && this.label2 != null)
			this.label2.setText(label2 + ":");
	}

	public void setValues(Date begin, boolean readOnly1, Date end, boolean readOnly2) {
		this.begin = begin;
		this.text1.setReadOnly(readOnly1);
		this.text1.setText(begin!=null? DATE_FORMAT.format(begin) : null);

		this.end = end;
		this.text2.setReadOnly(readOnly2);
		this.text2.setText(end!=null? DATE_FORMAT.format(end) : null);
	}
	
	public void clearValues() {
		begin = null;
		text1.setText(null);

		end = null;
		text2.setText(null);
	}
	
	public void setChangeListener(ChangeListener listener) {
		this.changeListener = listener;
		this.text1.setOnClickListener(v -> {
			// The picker opens from either field while at least one side is editable, and a
			// read-only side is passed to it as not editable.
			if (text1.isReadOnly() && text2.isReadOnly()) // Nichts editierbar
				return;
			showDateRangePicker();
		});
		this.text1.setOnLongClickListener(v -> {
			// Only an editable date is cleared; returning true in both cases consumes the long
			// press, so the click handler does not also open the picker.
			if (!text1.isReadOnly()) {
				begin = null;
				text1.setText(null);
				listener.onValuesChanged(begin, end);
				vibrate();
			}
			return true;
		});
		this.text2.setOnClickListener(v -> {
			if (text1.isReadOnly() && text2.isReadOnly()) // Nichts editierbar
				return;
			showDateRangePicker();
		});
		this.text2.setOnLongClickListener(v -> {
			if (!text2.isReadOnly()) {
				end = null;
				text2.setText(null);
				listener.onValuesChanged(begin, end);
				vibrate();
			}
			return true;
		});
	}

	private void showDateRangePicker() {
		DateRangePicker.show(getContext(), 
				stripColon(label1!=null? label1.getText() : null),
				stripColon(label2!=null? label2.getText() : null),
				begin, !text1.isReadOnly(),	
				end, !text2.isReadOnly(),
				(d1, d2) -> {
					// A side is taken from the picker only when it is editable, so a read-only
					// date keeps its value.
					if (!text1.isReadOnly()) {
						begin = d1;
						text1.setText(d1!=null? DATE_FORMAT.format(d1) : null);
					}
					if (!text2.isReadOnly()) {
						end = d2;
						text2.setText(d2!=null? DATE_FORMAT.format(d2) : null);
					}
					if (changeListener != null)
						changeListener.onValuesChanged(begin, end);
				});
	}
	
	/**
	 * Turns "Begin:" into "Begin" and null into "", and leaves text without a trailing colon
	 * unchanged.
	 */
	private static String stripColon(CharSequence text) {
		if (text == null)
			return "";
		String txt = text.toString();
		if (txt.endsWith(":"))
			txt = txt.substring(0, txt.length()-1);
		return txt;
	}

	private void vibrate() {
		Vibrator v = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
		// A 150 ms pulse signals that a date was cleared; the call is skipped when there is no
		// vibrator service.
		if (v != null)
			v.vibrate(150);
	}

	public interface ChangeListener {
		void onValuesChanged(Date begin, Date end);
	}
}
