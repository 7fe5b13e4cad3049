/*
 * A grid view for two time intervals, an optional break spinner and a quantity field, reporting
 * changes through ChangeListener. Edits to any time field or the spinner go to fireListener, which
 * adds up the interval lengths, subtracts the break and rounds to two decimals before passing all
 * values and the quantity on. Editing the quantity field instead clears every time and the break
 * and reports the quantity alone. setValues pushes values in with the spinner listener detached
 * and skips fields that report app focus.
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

public class WorkTime1 extends GridLayout {
	
	/**
	 * Receives both intervals, the break and the quantity; after a quantity edit all but the
	 * quantity are null.
	 */
	public interface ChangeListener {
		public abstract void onValuesChanged(
				Date pStartTime1, Date pEndTime1, 
				Date pStartTime2, Date pEndTime2, 
				Integer pBreakTime, Double pQuantity);
	}
	final MdcTime starttime1;
	final MdcTime endtime1;
	final TextView start1Lbl;
	final TextView end1Lbl;
	final MdcTime starttime2;
	final MdcTime endtime2;
	final TextView start2Lbl;
	final TextView end2Lbl;
	final TextView breakLbl;
	final MdcEditText quantityFld;
	final TextView quantityLbl;
	final Spinner breaktime;
	final ArrayAdapter<String> adapter;
	final Map<String, Object> valueMap;
	final Date referenceDate;
	final boolean dateTimeFields;
	/**
	 * Chooses the quantity unit: minutes when true, hours otherwise; the break is treated as
	 * minutes either way.
	 */
	final boolean isMinutes;

	Integer breakt;
	ChangeListener changeListener;
	
	/**
	 * Grouping separators and at most three fraction digits, using default-locale symbols; shared
	 * by display and parsing.
	 */
	static final NumberFormat DECIMAL_FORMAT = new DecimalFormat("##,###,##0.###");
	
	public WorkTime1(Context pContext, Date pReferenceDate, Map<String, Object> pValueMap, String pUom, boolean pDateTime) {
		super(pContext);
		valueMap = pValueMap;
		dateTimeFields = pDateTime;
		referenceDate = startOfDay(pReferenceDate);
		LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		vi.inflate(R.layout.fld_worktime1, this, true);
		// Called on the literal, so a null unit gives false and quantities are in hours.
		isMinutes = "min".equalsIgnoreCase(pUom);
		((TextView) findViewById(R.id.quantity_uom)).setText(pUom);
		starttime1 = (MdcTime) findViewById(R.id.startTime1);
		endtime1 = (MdcTime) findViewById(R.id.endTime1);
		configureStartTimeField(starttime1);
		configureEndTimeField(endtime1);
		start1Lbl = (TextView) findViewById(R.id.starTime1_lbl);
		end1Lbl = (TextView) findViewById(R.id.endTime1_lbl);
		starttime2 = (MdcTime) findViewById(R.id.startTime2);
		endtime2 = (MdcTime) findViewById(R.id.endTime2);
		configureStartTimeField(starttime2);
		configureEndTimeField(endtime2);
		start2Lbl = (TextView) findViewById(R.id.starTime2_lbl);
		end2Lbl = (TextView) findViewById(R.id.endTime2_lbl);
		breakLbl = (TextView) findViewById(R.id.breakTime_lbl);
		quantityFld = (MdcEditText) findViewById(R.id.quantity);
		// Read-only until setValues passes the caller's flag.
		quantityFld.setReadOnly(true);
		quantityLbl = (TextView) findViewById(R.id.quantity_lbl);
		if (pValueMap == null) {
			breaktime = null;
			adapter = null;
		} else {
			breaktime = (Spinner) findViewById(R.id.breakTime);
			breaktime.setVisibility(GridLayout.VISIBLE);
			((TextView) findViewById(R.id.breakTime_lbl)).setVisibility(GridLayout.VISIBLE);
			adapter = new ArrayAdapter<String>(getContext(),
					android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			breaktime.setAdapter(adapter);
			for (String name : valueMap.keySet()) {
				adapter.add(name);
			}
			adapter.add(getContext().getResources().getText(R.string.please_select).toString());
			// Placeholder appended last; while present the adapter count is valueMap.size() + 1.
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
		if (dateTimeFields) {
			pField.setDateTimeBounds(
					referenceDate,
					WorkTimeDateTimes.maximumEndDateTime(referenceDate));
		}
	}

	public void setLabels(String pStart1Lbl, String pEnd1Lbl, String pStart2Lbl, String pEnd2Lbl, String pBreakLbl, String pQuantityLbl) {
		start1Lbl.setText(pStart1Lbl + ":");
		end1Lbl.setText(pEnd1Lbl  + ":");
		start2Lbl.setText(pStart2Lbl + ":");
		end2Lbl.setText(pEnd2Lbl  + ":");
		starttime1.setPickerTitle(pStart1Lbl);
		endtime1.setPickerTitle(pEnd1Lbl);
		starttime2.setPickerTitle(pStart2Lbl);
		endtime2.setPickerTitle(pEnd2Lbl);
		if (pBreakLbl != null) {
			breakLbl.setText(pBreakLbl + ":");
		}
		quantityLbl.setText(pQuantityLbl + ":");
	}

	public void setValues(
			Date pStart1, boolean pStart1ReadOnly, Date pEnd1, boolean pEnd1ReadOnly, 
			Date pStart2, boolean pStart2ReadOnly, Date pEnd2, boolean pEnd2ReadOnly, 
			Integer pBreak, boolean pBreakReadOnly,
			Double pQuantity, boolean pQuantityReadOnly) {
		if (!starttime1.hasAppFocus()) {
			starttime1.setTime(pStart1);
		}
		starttime1.setReadOnly(pStart1ReadOnly);
		starttime1.setGravity(pStart1ReadOnly ? Gravity.LEFT : Gravity.RIGHT);
		if (!endtime1.hasAppFocus()) {
			endtime1.setTime(pEnd1);
		}
		endtime1.setReadOnly(pEnd1ReadOnly);
		endtime1.setGravity(pEnd1ReadOnly ? Gravity.LEFT : Gravity.RIGHT);
		// Each pair is synced on its own, so the second end's minimum depends only on the second
		// start.
		syncEndMinimum(starttime1, endtime1, false);

		if (!starttime2.hasAppFocus()) {
			starttime2.setTime(pStart2);
		}
		starttime2.setReadOnly(pStart2ReadOnly);
		starttime2.setGravity(pStart2ReadOnly ? Gravity.LEFT : Gravity.RIGHT);
		if (!endtime2.hasAppFocus()) {
			endtime2.setTime(pEnd2);
		}
		endtime2.setReadOnly(pEnd2ReadOnly);
		endtime2.setGravity(pEnd2ReadOnly ? Gravity.LEFT : Gravity.RIGHT);
		syncEndMinimum(starttime2, endtime2, false);

		if (breaktime != null) {
			breaktime.setEnabled(!pBreakReadOnly);

			AdapterView.OnItemSelectedListener onItemSelectedListener = breaktime.getOnItemSelectedListener();
			breaktime.setOnItemSelectedListener(null);

			if (pBreak != null) {
				// A real break drops the placeholder; with four keys the count goes from 5 to 4.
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

		// Formatted with DECIMAL_FORMAT, e.g. 7.5 shows as 7.5; null empties the field.
		if (!quantityFld.hasAppFocus()) {
			 quantityFld.setText(pQuantity != null ? DECIMAL_FORMAT.format(pQuantity) : null);
		}
		quantityFld.setReadOnly(pQuantityReadOnly);
		quantityFld.setGravity(pQuantityReadOnly ? Gravity.LEFT : Gravity.RIGHT);
	}

	/**
	 * Used by the quantity listener to reset the times and break before the quantity alone is
	 * reported.
	 */
	private void clearValues() {
		starttime1.setTime(null);
		endtime1.setTime(null);
		syncEndMinimum(starttime1, endtime1, false);
		starttime2.setTime(null);
		endtime2.setTime(null);
		syncEndMinimum(starttime2, endtime2, false);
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
		// Captured for the anonymous listeners, which pass it to fireListener explicitly.
		final ChangeListener listener = pListener;
		changeListener = pListener;
		starttime1.setOnTextChangedListener(new MdcEditText.OnTextChangedListener() {
			@Override
			public void onTextChanged(View pView, CharSequence pText) {
				fireListener(listener);
			}
		});
		endtime1.setOnTextChangedListener(new MdcEditText.OnTextChangedListener() {
			@Override
			public void onTextChanged(View pView, CharSequence pText) {
				fireListener(listener);
			}
		});
		starttime2.setOnTextChangedListener(new MdcEditText.OnTextChangedListener() {
			@Override
			public void onTextChanged(View pView, CharSequence pText) {
				fireListener(listener);
			}
		});
		endtime2.setOnTextChangedListener(new MdcEditText.OnTextChangedListener() {
			@Override
			public void onTextChanged(View pView, CharSequence pText) {
				fireListener(listener);
			}
		});
		quantityFld.setOnTextChangedListener(new MdcEditText.OnTextChangedListener() {
			@Override
			public void onTextChanged(View pView, CharSequence pText) {
				// A typed quantity replaces the computed one, so times and break are emptied and
				// reported as null.
				clearValues();
				Double quantity = null;
				try {
					// Text that does not parse leaves the quantity null; the exception is
					// swallowed.
					quantity = DECIMAL_FORMAT.parse(pText.toString()).doubleValue();
				} catch (Exception e) {
				}
				listener.onValuesChanged(null, null, null, null, null, quantity);
			}
		});
		if (breaktime != null) {
			AdapterView.OnItemSelectedListener selectionListener = new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(
						AdapterView<?> parent, View view, int position, long id) {
					String key = adapter.getItem(position);
					// The placeholder label is not a map key, so get returns null and selecting it
					// counts as a change only if a break was set.
					if (!eq((Integer) valueMap.get(key), breakt)) {
						breakt = (Integer) valueMap.get(key);
						fireListener(listener);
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
			breaktime.setOnItemSelectedListener(selectionListener);
		}
	}

	/**
	 * Does nothing for a null listener; otherwise reads both pairs, lets syncEndMinimum raise each
	 * end, then computes the quantity in the chosen unit.
	 */
	public void fireListener(ChangeListener pChngListener) {
		if (pChngListener == null) {
			return;
		}
		Date start1 = starttime1.getTime();
		Date end1 = syncEndMinimum(starttime1, endtime1, true);
		Date start2 = starttime2.getTime();
		Date end2 = syncEndMinimum(starttime2, endtime2, true);

		if (dateTimeFields) {
			Double v = 0d;
			if (start1 != null && end1 != null && start1.before(end1)) {
				// Milliseconds divided by 60000 for minutes or 3600000 for hours; 08:00 to 12:00
				// adds 4.0 hours.
				v += ((double)(end1.getTime() - start1.getTime()) / (isMinutes ? 60.d * 1000.d : 60.d * 60.d * 1000.d));
			}
			if (start2 != null && end2 != null && start2.before(end2)) {
				v += ((double)(end2.getTime() - start2.getTime()) / (isMinutes ? 60.d * 1000.d : 60.d * 60.d * 1000.d));
			}
			if (breakt != null) {
				// E.g. 4.0 + 4.5 hours minus a 30-minute break gives 8.0; the result is clamped at
				// zero only when a break is set.
				v -= (double)breakt / (isMinutes ? 1.d : 60.d);
				if (v < 0.d) {
					v = 0.d;
				}
			}
			// Rounds to two decimals: 7.3333 becomes 733.33, rounds to 733, then 7.33.
			v = (double)(Math.round(v * 100d)) / 100d;
			pChngListener.onValuesChanged(start1, end1, start2, end2, breakt, v);
		} else {
			Double v = 0d;
			// set when the first interval was moved back a day to span midnight
			boolean added = false;
			if (start1 != null && end1 != null) {
				// Start 22:00 and end 02:00 on one date become 22:00 the previous day, giving 4
				// hours.
				if (start1.after(end1)) {
					Calendar cal = Calendar.getInstance();
					cal.setTime(start1);
					cal.add(Calendar.DAY_OF_YEAR, -1);
					start1 = cal.getTime();
					added = true;
				}
				if (!start1.after(end1)) {
					v += ((double)(end1.getTime() - start1.getTime()) / (isMinutes ? 60.d * 1000.d : 60.d * 60.d * 1000.d));
				}
			}
			if (start2 != null && end2 != null) {
				// If both intervals cross midnight, time already summed is discarded and only the
				// break step below applies to zero.
				if (start2.after(end2) && added) {
					v = 0.d;
				} else {
					if (start2.after(end2)) {
						Calendar cal = Calendar.getInstance();
						cal.setTime(start2);
						cal.add(Calendar.DAY_OF_YEAR, -1);
						start2 = cal.getTime();
						// The first interval moves back a day with the second so it stays before
						// it; its length, already added, is unchanged.
						if (start1 != null) {
							cal.setTime(start1);
							cal.add(Calendar.DAY_OF_YEAR, -1);
							start1 = cal.getTime();
						}
						if (end1 != null) {
							cal.setTime(end1);
							cal.add(Calendar.DAY_OF_YEAR, -1);
							end1 = cal.getTime();
						}
					}
					if (!start2.after(end2)) {
						// The divisor condition is written inverted but yields the same values as
						// above.
						v += ((double)(end2.getTime() - start2.getTime()) / (!isMinutes ? 60.d * 60.d * 1000.d : 60.d * 1000.d));
					}
				}
			}
			if (breakt != null) {
				v -= (double)breakt / (isMinutes ? 1.d : 60.d);
				if (v < 0.d) {
					v = 0.d;
				}
			}
			v = (double)(Math.round(v * 100d)) / 100d;
			pChngListener.onValuesChanged(start1, end1, start2, end2, breakt, v);
		}
	}

	/**
	 * Same rule for one pair: outside date-time mode the end is returned as is; otherwise its
	 * bounds follow the pair's start and, when pAdjustEnd is set, an earlier end is raised to the
	 * minimum.
	 */
	private Date syncEndMinimum(MdcTime pStartTime, MdcTime pEndTime, boolean pAdjustEnd) {
		if (!dateTimeFields) {
			return pEndTime.getTime();
		}
		Date start = pStartTime.getTime();
		Date minimumEnd = WorkTimeDateTimes.minimumEndDateTime(referenceDate, start);
		pEndTime.setDateTimeBounds(minimumEnd, WorkTimeDateTimes.maximumEndDateTime(referenceDate));
		Date end = pEndTime.getTime();
		if (pAdjustEnd && end != null && end.before(minimumEnd)) {
			pEndTime.setTime(minimumEnd);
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

	/**
	 * Five consecutive priorities from pPrio: both pairs in order, then the quantity field.
	 */
	public void setFocusPrio(int pPrio) {
		starttime1.setFocusPriority(pPrio);
		endtime1.setFocusPriority(pPrio+1);
		starttime2.setFocusPriority(pPrio+2);
		endtime2.setFocusPriority(pPrio+3);
		quantityFld.setFocusPriority(pPrio+4);
	}

}
