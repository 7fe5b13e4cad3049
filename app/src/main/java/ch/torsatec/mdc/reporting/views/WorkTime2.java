/*
 * A grid form for entering one work period, built from an inflated layout: start and end time
 * pickers, a count field, and, when a value map is given, a break spinner listing the map's keys.
 * setValues pushes values in from outside, skipping any field that has app focus and detaching the
 * spinner listener so no change is reported. Edits made by the user reach the ChangeListener
 * through fireListener, which reads the current fields and adjusts the end or start before
 * reporting. The breakt field mirrors the spinner's selected map value and is what gets reported.
 */
package ch.torsatec.mdc.reporting.views;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridLayout;
import android.widget.Spinner;
import android.widget.TextView;

import ch.torsatec.mdc.common.widget.MdcEditText;
import ch.torsatec.mdc.common.widget.MdcTime;
import ch.torsatec.mdc.reporting.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class WorkTime2 extends GridLayout {

	/**
	 * The pattern has no fraction digits and no grouping, so 12.6 formats as "13". Parsing stops
	 * at the first character it cannot read, so "12abc" gives 12.
	 */
	final static NumberFormat INTEGER_FORMAT = new DecimalFormat("##0");

	public interface ChangeListener {
		void onValuesChanged(Date start, Date end, Integer breakt,
				Integer count);
	}

	ChangeListener changeListener;
	final MdcTime starttime;
	final MdcTime endtime;
	final TextView startLbl;
	final TextView endLbl;
	final TextView breakLbl;
	final MdcEditText count;
	final TextView countLbl;
	final Spinner breaktime;
	/**
	 * The map value of the selected break entry. It is null while the placeholder is selected or
	 * no spinner exists.
	 */
	Integer breakt;
	final ArrayAdapter<String> adapter;
	final Date referenceDate;
	/**
	 * Keys are the spinner labels and values the break amounts. The adapter adds keys in keySet
	 * order and setValues walks values() in the same order, so the indices match.
	 */
	final Map<String, Object> valueMap;
	final boolean dateTimeFields;

	public WorkTime2(Context context, Date referenceDate,
			Map<String, Object> values, boolean dateTimeFields) {
		super(context);
		this.valueMap = values;
		this.dateTimeFields = dateTimeFields;
		// Cut to midnight so that setDate and every bound are computed from the start of that day.
		this.referenceDate = startOfDay(referenceDate);
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.fld_worktime, this, true);

		starttime = (MdcTime) findViewById(R.id.startTime);
		endtime = (MdcTime) findViewById(R.id.endTime);
		configureStartTimeField(starttime);
		configureEndTimeField(endtime);

		startLbl = (TextView) findViewById(R.id.starTime_lbl);
		endLbl = (TextView) findViewById(R.id.endTime_lbl);
		breakLbl = (TextView) findViewById(R.id.breakTime_lbl);
		count = (MdcEditText) findViewById(R.id.count);
		count.setVisibility(View.VISIBLE);
		countLbl = (TextView) findViewById(R.id.count_lbl);
		countLbl.setVisibility(View.VISIBLE);

		// A null map means no break spinner; breaktime and adapter stay null, and each later use
		// checks breaktime first.
		if (values == null) {
			breaktime = null;
			adapter = null;
		}

		else {
			breaktime = (Spinner) findViewById(R.id.breakTime);
			breaktime.setVisibility(VISIBLE);

			((TextView) findViewById(R.id.breakTime_lbl)).setVisibility(VISIBLE);
			adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			breaktime.setAdapter(adapter);
			for (final String key : values.keySet()) {
				adapter.add(key);
			}
			// The placeholder is always the last adapter item, so the adapter holds either
			// valueMap.size() or valueMap.size()+1 entries.
			adapter.add(getContext().getResources().getText(R.string.please_select).toString());
			breaktime.setSelection(adapter.getCount() - 1, false);
		}

	}

	private void configureStartTimeField(MdcTime startTimeField) {
		startTimeField.setDateTimePickerMode(dateTimeFields);
		startTimeField.setDate(referenceDate);
		if (dateTimeFields) {
			startTimeField.setDateTimeBounds(
					WorkTimeDateTimes.minimumStartDateTime(referenceDate),
					WorkTimeDateTimes.maximumStartDateTime(referenceDate));
		}
	}

	private void configureEndTimeField(MdcTime endTimeField) {
		endTimeField.setDateTimePickerMode(dateTimeFields);
		endTimeField.setDate(referenceDate);
		if (dateTimeFields) {
			endTimeField.setDateTimeBounds(referenceDate,
					WorkTimeDateTimes.maximumEndDateTime(referenceDate));
		}
	}

	public void setLabels(String startTimeLabel, String endTimeLabel,
			String breakTimeLabel, String countLabel) {
		startLbl.setText(startTimeLabel + ":");
		endLbl.setText(endTimeLabel + ":");
		starttime.setPickerTitle(startTimeLabel);
		endtime.setPickerTitle(endTimeLabel);
		if (breakTimeLabel != null)
			breakLbl.setText(breakTimeLabel + ":");
		countLbl.setText(countLabel + ":");
	}

	public void setValues(Date start, boolean startReadonly, Date end,
			boolean endReadonly, Integer breakt, boolean breaktreadonly,
			Integer count, boolean countReadonly) {
		// A field the user is editing is not overwritten, so a refresh cannot discard what they
		// are typing.
		if (!this.count.hasAppFocus()) {
			this.count.setText(count != null ? INTEGER_FORMAT.format(count)
					: null);
		}
		this.count.setReadOnly(countReadonly);
		this.count.setGravity(countReadonly ? Gravity.LEFT : Gravity.RIGHT);

		if (!starttime.hasAppFocus())
			starttime.setTime(start);
		starttime.setReadOnly(startReadonly);
		starttime.setGravity(startReadonly ? Gravity.LEFT : Gravity.RIGHT);
		if (!endtime.hasAppFocus())
			endtime.setTime(end);
		endtime.setReadOnly(endReadonly);
		endtime.setGravity(endReadonly ? Gravity.LEFT : Gravity.RIGHT);
		// Only the end field's bounds are refreshed here; passing false leaves the end value
		// itself unchanged.
		syncEndMinimum(starttime.getTime(), false);
		if (breaktime != null) {
			breaktime.setEnabled(!breaktreadonly);

			AdapterView.OnItemSelectedListener listener = breaktime
					.getOnItemSelectedListener();
			// Detached so that the programmatic setSelection calls below do not reach
			// onItemSelected, which would report a change.
			breaktime.setOnItemSelectedListener(null);

			if (breakt != null) {
				// A real value is being shown, so the placeholder entry is removed if it is still
				// present.
				if (adapter.getCount() > valueMap.size()) {
					adapter.remove(adapter.getItem(adapter.getCount() - 1));
				}
				int cnt = 0;
				// Selects the first entry whose value equals breakt. If none matches, the
				// selection stays as it was.
				for (Object val : valueMap.values()) {
					if (val.equals(breakt)) {
						breaktime.setSelection(cnt, false);
						break;
					}
					++cnt;
				}

			}

			else {
				// The placeholder is added back only when missing, which keeps it from being added
				// twice.
				if (adapter.getCount() <= valueMap.size()) {
					adapter.add(getContext().getResources().getText(R.string.please_select).toString());
				}
				breaktime.setSelection(adapter.getCount() - 1, false);
			}
			breaktime.setOnItemSelectedListener(listener);
			this.breakt = breakt;
		}

	}

	/**
	 * Empties every field and reselects the placeholder with the spinner listener detached, so
	 * nothing is reported.
	 */
	public void clearValues() {
		starttime.setTime(null);
		endtime.setTime(null);
		syncEndMinimum(null, false);
		count.setText(null);
		if (breaktime != null) {
			AdapterView.OnItemSelectedListener listener = breaktime
					.getOnItemSelectedListener();
			breaktime.setOnItemSelectedListener(null);
			if (adapter.getCount() <= valueMap.size()) {

				adapter.add(getContext().getResources().getText(R.string.please_select).toString());
			}
			breaktime.setSelection(adapter.getCount() - 1, false);
			breaktime.setOnItemSelectedListener(listener);
		}
		breakt = null;
	}

	/**
	 * Each call replaces the text listeners on all three fields. Until this is called, spinner
	 * picks do not update breakt.
	 */
	public void setChangeListener(ChangeListener cl) {
		this.changeListener = cl;
		starttime.setOnTextChangedListener((field, newValue) -> fireListener());
		endtime.setOnTextChangedListener((field, newValue) -> fireListener());
		count.setOnTextChangedListener((field, newValue) -> fireListener());
		if (breaktime != null) {

			AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long r) {
					String selItem = adapter.getItem(position);
					// Reports only when the selected value differs from breakt, so selecting an
					// entry with the same value stays silent.
					if (!eq((Integer) valueMap.get(selItem), breakt)) {
						endtime.setAppFocus(true);
						breakt = (Integer) valueMap.get(selItem);
						fireListener();
					}
				}

				boolean eq(Integer one, Integer two) {
					if (one == null && two == null)
						return true;
					if (one == null || two == null)
						return false;
					return one.equals(two);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			};
			breaktime.setOnItemSelectedListener(listener);
		}
	}

	/**
	 * Returns null for empty or unreadable text, because the ParseException is caught. A partly
	 * numeric entry such as "7x" still yields 7.
	 */
	private Integer readCount() {
		try {
			int value = INTEGER_FORMAT.parse(count.getText().toString())
					.intValue();
			return value;
		} catch (Exception ex) {
			return null;
		}
	}

	void fireListener() {
		if (changeListener != null) {
			Date startTime = starttime.getTime();
			// With true, an end earlier than the start-dependent minimum is moved up to that
			// minimum and also written back into the end field.
			Date endTime = syncEndMinimum(startTime, true);
			fireListener(changeListener, startTime, endTime, breakt,
					readCount());
		}
	}

	/**
	 * In time-only mode no bounds apply and the end is returned unchanged. Otherwise the end
	 * bounds are reset on every call. For example, with a minimum of 10:00 and an end of 09:30,
	 * adjusting sets the end to 10:00.
	 */
	private Date syncEndMinimum(Date startTime, boolean adjustEndTime) {
		if (!dateTimeFields) {
			return endtime.getTime();
		}
		Date minimum = WorkTimeDateTimes.minimumEndDateTime(referenceDate,
				startTime);
		endtime.setDateTimeBounds(minimum,
				WorkTimeDateTimes.maximumEndDateTime(referenceDate));
		Date currentEnd = endtime.getTime();
		if (adjustEndTime && currentEnd != null && currentEnd.before(minimum)) {
			endtime.setTime(minimum);
			currentEnd = minimum;
		}
		return currentEnd;
	}

	/**
	 * Uses the default calendar and time zone. For example, 14:35:10.250 becomes 00:00:00.000 on
	 * the same day.
	 */
	private static Date startOfDay(Date value) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(value);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}

	void fireListener(ChangeListener listener, Date start, Date end,
			Integer breakt, Integer count) {
		if (dateTimeFields) {
			Date adjustedEnd = end;
			// An end equal to or before the start is replaced by the minimum end for that start.
			// Only the reported value changes, not the field.
			if (start != null && end != null && !end.after(start)) {
				adjustedEnd = WorkTimeDateTimes.minimumEndDateTime(
						referenceDate, start);
			}
			listener.onValuesChanged(start, adjustedEnd, breakt, count);
			return;
		}
		// time-only fields: an end before the start means the work began the previous day
		if (start != null && end != null && end.before(start)) {
			Calendar summaryStart = Calendar.getInstance();
			summaryStart.setTime(start);
			Calendar summaryEnd = Calendar.getInstance();
			summaryEnd.setTime(end);
			// Example: a start of 22:00 and an end of 06:00 becomes a start of 22:00 on the
			// previous day, giving an 8-hour span. Equal times are not shifted.
			summaryStart.add(Calendar.DAY_OF_YEAR, -1);
			start = summaryStart.getTime();
			end = summaryEnd.getTime();
		}
		listener.onValuesChanged(start, end, breakt, count);
	}

	public void enableIncrementer(Integer minValue, Integer maxValue) {
		count.enableIncrementer(minValue, maxValue);
	}

	/**
	 * Gives start, end and count consecutive priorities starting at prio. The break spinner gets
	 * no priority.
	 */
	public void setFocusPrio(int prio) {
		starttime.setFocusPriority(prio);
		endtime.setFocusPriority(prio + 1);
		count.setFocusPriority(prio + 2);
	}

}
