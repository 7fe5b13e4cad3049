/*
 * A grid view for entering a start time, an end time and, when a map of break choices is given, a
 * break picked from a spinner; it reports each user change through ChangeListener. The constructor
 * inflates the layout and bounds both time fields against the reference day. setValues and
 * clearValues push values in with the spinner listener detached, so only user actions reach
 * fireListener. fireListener reads the fields, lets syncEndMinimum raise an end that is too early,
 * and adjusts the pair before calling the listener.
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

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class WorkTime extends GridLayout {
	
	/**
	 * Receives start, end and break after each user change; the break is null while the
	 * placeholder entry is selected.
	 */
	public interface ChangeListener {
		public abstract void onValuesChanged(Date pStartTime, Date pEndTime, Integer pBreakTime);
	}
	final MdcTime starttime;
	final MdcTime endtime;
	final TextView startLbl;
	final TextView endLbl;
	final TextView breakLbl;
	final Spinner breaktime;
	final ArrayAdapter<String> adapter;
	/**
	 * Spinner label to break value; when null, breaktime and adapter are null and every break
	 * branch below is skipped.
	 */
	final Map<String, Object> valueMap;
	final Date referenceDate;
	final boolean dateTimeFields;

	/**
	 * Break value of the current selection, compared in onItemSelected so picking an entry with
	 * the same value fires nothing.
	 */
	Integer breakt;
	ChangeListener changeListener;

	public WorkTime(Context pContext, Date pReferenceDate, Map<String, Object> pValueMap, boolean pDateTime) {
		super(pContext);
		valueMap = pValueMap;
		dateTimeFields = pDateTime;
		// Must be set before the configure calls below, which read referenceDate and
		// dateTimeFields.
		referenceDate = startOfDay(pReferenceDate);
		LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		vi.inflate(R.layout.fld_worktime, this, true);
		starttime = (MdcTime) findViewById(R.id.startTime);
		endtime = (MdcTime) findViewById(R.id.endTime);
		configureStartTimeField(starttime);
		configureEndTimeField(endtime);
		startLbl = (TextView) findViewById(R.id.starTime_lbl);
		endLbl = (TextView) findViewById(R.id.endTime_lbl);
		breakLbl = (TextView) findViewById(R.id.breakTime_lbl);
		if (pValueMap == null) {
			breaktime = null;
			adapter = null;
		} else {
			breaktime = (Spinner) findViewById(R.id.breakTime);
			// Spinner and label are made visible only here, so without a value map they keep the
			// layout's visibility.
			breaktime.setVisibility(GridLayout.VISIBLE);
			((TextView) findViewById(R.id.breakTime_lbl)).setVisibility(GridLayout.VISIBLE);
			adapter = new ArrayAdapter<String>(getContext(),
					android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			breaktime.setAdapter(adapter);
			for (String name : valueMap.keySet()) {
				adapter.add(name);
			}
			// The placeholder is always appended last, so while it is present the count is
			// valueMap.size() + 1; with three keys it sits at index 3.
			adapter.add(getContext().getResources().getText(R.string.please_select).toString());
			breaktime.setSelection(adapter.getCount()-1, false);
		}
	}

	private void configureStartTimeField(MdcTime pField) {
		pField.setDateTimePickerMode(dateTimeFields);
		pField.setDate(referenceDate);
		if (dateTimeFields) {
			pField.setDateTimeBounds(
					WorkTimeDateTimes.minimumStartDateTime(referenceDate),
					WorkTimeDateTimes.maximumStartDateTime(referenceDate));
		}
	}

	private void configureEndTimeField(MdcTime pField) {
		pField.setDateTimePickerMode(dateTimeFields);
		pField.setDate(referenceDate);
		// The end's lower bound starts at midnight and is narrowed to the start by syncEndMinimum.
		if (dateTimeFields) {
			pField.setDateTimeBounds(
					referenceDate,
					WorkTimeDateTimes.maximumEndDateTime(referenceDate));
		}
	}

	public void setLabels(String pStartLbl, String pEndLbl, String pBreakLbl) {
		startLbl.setText(pStartLbl + ":");
		endLbl.setText(pEndLbl  + ":");
		starttime.setPickerTitle(pStartLbl);
		endtime.setPickerTitle(pEndLbl);
		if (pBreakLbl != null) {
			breakLbl.setText(pBreakLbl + ":");
		}
	}

	public void setValues(Date pStart, boolean pStartReadOnly, Date pEnd, boolean pEndReadOnly, Integer pBreak, boolean pBreakReadOnly) {
		// A field that reports app focus keeps its current time, so pushed values do not overwrite
		// it.
		if (!starttime.hasAppFocus()) {
			starttime.setTime(pStart);
		}
		starttime.setReadOnly(pStartReadOnly);
		starttime.setGravity(pStartReadOnly ? Gravity.LEFT : Gravity.RIGHT);
		if (!endtime.hasAppFocus()) {
			endtime.setTime(pEnd);
		}
		endtime.setReadOnly(pEndReadOnly);
		endtime.setGravity(pEndReadOnly ? Gravity.LEFT : Gravity.RIGHT);
		// false: the end's bounds follow the new start, but the pushed end is not changed.
		syncEndMinimum(starttime.getTime(), false);

		if (breaktime != null) {
			breaktime.setEnabled(!pBreakReadOnly);

			AdapterView.OnItemSelectedListener onItemSelectedListener = breaktime.getOnItemSelectedListener();
			// Detached so the programmatic setSelection calls below do not reach onItemSelected
			// and fire a change.
			breaktime.setOnItemSelectedListener(null);

			if (pBreak != null) {
				// A real break drops the placeholder; with three keys the count goes from 4 to 3.
				if (adapter.getCount() > valueMap.size()) {
					adapter.remove(adapter.getItem(adapter.getCount() - 1));
				}
				int i = 0;
				// The index matches the adapter because keys and values come from the same map's
				// iteration order.
				for (Object o : valueMap.values()) {
					if (o.equals(pBreak)) {
						breaktime.setSelection(i, false);
						break;
					}
					i += 1;
				}
			} else {
				if (adapter.getCount() <= valueMap.size()) {
					adapter.add(getContext().getResources().getText(R.string.please_select).toString());
				}
				breaktime.setSelection(adapter.getCount() - 1, false);
			}
			breaktime.setOnItemSelectedListener(onItemSelectedListener);
			breakt = pBreak;
		}
	}

	public void clearValues() {
		starttime.setTime(null);
		endtime.setTime(null);
		syncEndMinimum(null, false);
		if (breaktime != null) {
			AdapterView.OnItemSelectedListener onItemSelectedListener = breaktime.getOnItemSelectedListener();
			breaktime.setOnItemSelectedListener(null);

			if (adapter.getCount() <= valueMap.size()) {
				adapter.add(getContext().getResources().getText(R.string.please_select).toString());
			}
			breaktime.setSelection(adapter.getCount() - 1, false);
			breaktime.setOnItemSelectedListener(onItemSelectedListener);
		}
		breakt = null;
	}

	public void setChangeListener(final ChangeListener pListener) {
		changeListener = pListener;
		starttime.setOnTextChangedListener(new MdcEditText.OnTextChangedListener() {
			@Override
			public void onTextChanged(View pView, CharSequence pText) {
				fireListener();
			}
		});
		endtime.setOnTextChangedListener(new MdcEditText.OnTextChangedListener() {
			@Override
			public void onTextChanged(View pView, CharSequence pText) {
				fireListener();
			}
		});
		if (breaktime != null) {
			AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(
						AdapterView<?> parent, View view, int position, long id) {
					String key = adapter.getItem(position);
					// The placeholder label is not a map key, so get returns null and selecting it
					// counts as a change only if a break was set.
					if (!eq((Integer) valueMap.get(key), breakt)) {
						// Sets the same app-focus state that setValues checks before overwriting
						// the end time.
						endtime.setAppFocus(true);
						breakt = (Integer) valueMap.get(key);
						fireListener();
					}
				}
				
				boolean eq(Integer pItem, Integer pBreak) {
					if (pItem == null && pBreak == null) {
						return true;
					} else if (pItem == null || pBreak == null) {
						return false;
					} else {
						return pItem.equals(pBreak);
					}
				}
				
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			};
			breaktime.setOnItemSelectedListener(listener);
		}
	}

	void fireListener() {
		if (changeListener != null) {
			Date start = starttime.getTime();
			// May move the end field up to the minimum end, which can change its text.
			Date end = syncEndMinimum(start, true);
			fireListener(changeListener, start, end, breakt);
		}
	}

	/**
	 * Returns the end to report; in date-time mode it also narrows the end field's bounds to those
	 * derived from pStart and, when pAdjustEnd is set, raises an earlier end to that minimum.
	 */
	private Date syncEndMinimum(Date pStart, boolean pAdjustEnd) {
		if (!dateTimeFields) {
			return endtime.getTime();
		}
		Date minimumEnd = WorkTimeDateTimes.minimumEndDateTime(referenceDate, pStart);
		endtime.setDateTimeBounds(minimumEnd, WorkTimeDateTimes.maximumEndDateTime(referenceDate));
		Date end = endtime.getTime();
		if (pAdjustEnd && end != null && end.before(minimumEnd)) {
			endtime.setTime(minimumEnd);
			return minimumEnd;
		}
		return end;
	}

	/**
	 * Truncates to midnight in the default time zone, e.g. 14:35:12.250 becomes 00:00:00.000 on
	 * the same day.
	 */
	private static Date startOfDay(Date pDate) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(pDate);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	void fireListener(ChangeListener pListener, Date pStart, Date pEnd, Integer pBreak) {
		if (dateTimeFields) {
			// An end equal to or before the start, e.g. both 08:00, is replaced by the minimum end
			// derived from that start.
			if (pStart != null && pEnd != null && !pEnd.after(pStart)) {
				pEnd = WorkTimeDateTimes.minimumEndDateTime(referenceDate, pStart);
			}
			pListener.onValuesChanged(pStart, pEnd, pBreak);
			return;
		}
		// an end before the start means the shift began on the previous day
		if (pStart != null && pEnd != null && pEnd.before(pStart)) {
			Calendar calStart = Calendar.getInstance();
			calStart.setTime(pStart);
			Calendar calEnd = Calendar.getInstance();
			calEnd.setTime(pEnd);
			// Only the start moves: start 22:00 and end 06:00 on one date become 22:00 the
			// previous day to 06:00.
			calStart.add(Calendar.DAY_OF_YEAR, -1);
			pListener.onValuesChanged(calStart.getTime(), calEnd.getTime(), pBreak);
		} else {
			pListener.onValuesChanged(pStart, pEnd, pBreak);
		}
	}

	/**
	 * End gets the next priority after start, so the pair takes two consecutive values.
	 */
	public void setFocusPrio(int pPrio) {
		starttime.setFocusPriority(pPrio);
		endtime.setFocusPriority(pPrio+1);
	}

}
