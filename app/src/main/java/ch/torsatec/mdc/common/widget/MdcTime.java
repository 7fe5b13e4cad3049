package ch.torsatec.mdc.common.widget;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;

import ch.torsatec.mdc.common.R;

import java.text.DateFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 
 * Display and edit the time as a editable text box
 * 
 * 
 */
public class MdcTime extends MdcEditText {

    /**
     * Pattern for plain time entry; getTime splits the text on ':' to read it back. Shared static
     * instances, so every field uses the same formatter.
     */
    private static final DateFormat FORMAT = new SimpleDateFormat("HH:mm");
    /**
     * Display pattern in picker mode only; this text is never parsed back, and the value comes
     * from dateTimeValue instead.
     */
    private static final DateFormat DATE_TIME_FORMAT = new SimpleDateFormat("dd.MM.yy HH:mm");

    /**
     * The locale's decimal separator is read once, when the class loads.
     */
    private static final char DECIMAL_SEPARATOR = new DecimalFormatSymbols().getDecimalSeparator();

    /** The current set date (ignore the time) */
    private Calendar date;
    private boolean dateTimePickerMode;
    private Date dateTimeValue;
    private Date minimumDateTime;
    private Date maximumDateTime;

    /**
     * Standard constructor
     * 
     * @param context the current context
     */
    public MdcTime(Context context) {
        super(context);
        setDate(new Date());
    }

    /**
     * Standard constructor
     * 
     * @param context the current context
     * @param attrs the view attributes
     * @param defStyle the default style
     */
    public MdcTime(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setDate(new Date());
    }

    /**
     * Standard constructor
     * 
     * @param context the current context
     * @param attrs the view attributes
     */
    public MdcTime(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDate(new Date());
    }

    /**
     * In picker mode typed input is refused (returns false). Otherwise the locale decimal
     * separator becomes ':', so "8.30" or "8,30" is stored as "8:30".
     */
    @Override
    public boolean appendInput(CharSequence input) {
        if (dateTimePickerMode) {
            return false;
        }
        // decimal separator
        String cleanInput = input.toString().replace(DECIMAL_SEPARATOR, ':');
        return super.appendInput(cleanInput);
    }

    /**
     * In picker mode the field never takes app focus, so typed input cannot be aimed at it.
     */
    @Override
    public void setAppFocus(boolean focus) {
        if (dateTimePickerMode) {
            super.setAppFocus(false);
        } else {
            super.setAppFocus(focus);
        }
    }

    @Override
    public boolean hasAppFocus() {
        if (dateTimePickerMode) {
            return false;
        }
        return super.hasAppFocus();
    }

    /**
     * In picker mode a click opens the date dialog, then the time dialog, before the normal click
     * handling runs.
     */
    @Override
    public boolean performClick() {
        if (dateTimePickerMode) {
            showDateTimePicker();
            return super.performClick();
        }
        return super.performClick();
    }

    /**
     * Shows both date and time selection when the field is clicked instead of
     * editing the time as text.
     * 
     * @param pickerMode whether clicking opens date/time selection
     */
    public void setDateTimePickerMode(boolean pickerMode) {
        this.dateTimePickerMode = pickerMode;
    }

    /**
     * Sets the lower date/time boundary used by the field-level picker.
     * 
     * @param minimumDateTime lower selectable date/time
     */
    public void setMinimumDateTime(Date minimumDateTime) {
        this.minimumDateTime = minimumDateTime;
    }

    /**
     * Sets the upper date/time boundary used by the field-level picker.
     * 
     * @param maximumDateTime upper selectable date/time
     */
    public void setMaximumDateTime(Date maximumDateTime) {
        this.maximumDateTime = maximumDateTime;
    }

    /**
     * Sets lower and upper date/time picker bounds.
     * 
     * @param minimumDateTime lower selectable date/time
     * @param maximumDateTime upper selectable date/time
     */
    public void setDateTimeBounds(Date minimumDateTime, Date maximumDateTime) {
        this.minimumDateTime = minimumDateTime;
        this.maximumDateTime = maximumDateTime;
    }

    /**
     * Set the default date for time editing
     * 
     * @param date the date to edit the time
     */
    public void setDate(Date date) {
        this.date = Calendar.getInstance();
        this.date.setTime(date);
        this.date.set(Calendar.HOUR_OF_DAY, 0);
        this.date.set(Calendar.MINUTE, 0);
        this.date.set(Calendar.SECOND, 0);
        this.date.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Set the time to edit
     * 
     * @param time the time to edit
     */
    public void setTime(Date time) {
        // Set the picker mode before calling this. The mode decides whether the full Date is kept
        // and which text pattern is shown. A null time clears the text, and in picker mode it also
        // clears the stored value.
        if (dateTimePickerMode) {
            dateTimeValue = time;
            setText(time != null ? DATE_TIME_FORMAT.format(time) : null);
        } else if (time != null) {
            setText(FORMAT.format(time));
        } else {
            setText(null);
        }
    }

    /**
     * Get the time for the entered hour and minute with the specified default
     * date
     * 
     * @return the entered time or null if nothing is entered
     */
    public Date getTime() {
        // Empty text returns null in both modes, even if dateTimeValue is still set.
        if (getText() == null || getText().length() == 0) {
            return null;
        } else if (dateTimePickerMode) {
            return dateTimeValue;
        }

        // parse hour
        String[] vals = getText().toString().split(":");
        // Non-numeric text throws NumberFormatException. The hour is not range-checked here, so
        // Calendar leniency rolls values like 25 into the next day.
        int hour = Integer.parseInt(vals[0]);
        // minute is optional
        int minute = 0;
        if (vals.length > 1) {
            String minuteString = vals[1];
            // A single minute digit counts as tens: "8:3" gives 08:30, not 08:03.
            if (minuteString.length() == 1) {
                minuteString += "0";
            }
            minute = Integer.parseInt(minuteString);
        }

        // set date and time
        Calendar cal = (Calendar) date.clone();
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);

        return cal.getTime();
    }

    private void showDateTimePicker() {
        if (isReadOnly()) {
            return;
        }
        // Starts from the stored value, or from midnight of the default date if none is set.
        // Either way it is pulled inside the bounds.
        Calendar selectedCal = selectedDateTime();
        showDatePicker(selectedCal);
    }

    private Calendar selectedDateTime() {
        Calendar selected = Calendar.getInstance();
        if (dateTimeValue != null) {
            selected.setTime(dateTimeValue);
        } else {
            selected.setTime(date.getTime());
        }
        clampSelectedValue(selected);
        return selected;
    }

    private void showDatePicker(final Calendar selectedCal) {
        DatePickerDialog datePicker = new DatePickerDialog(getContext(), R.style.MdcDateTimePickerDialogTheme,
                (view, year, monthOfYear, dayOfMonth) -> {
                    // The chosen day plus the earlier hour and minute can fall before the minimum
                    // on the minimum's day. It is clamped before the time dialog opens.
                    Calendar newCal = (Calendar) selectedCal.clone();
                    newCal.set(year, monthOfYear, dayOfMonth, selectedCal.get(Calendar.HOUR_OF_DAY),
                            selectedCal.get(Calendar.MINUTE), 0);
                    newCal.set(Calendar.MILLISECOND, 0);
                    clampSelectedValue(newCal);
                    showTimePicker(newCal);
                }, selectedCal.get(Calendar.YEAR), selectedCal.get(Calendar.MONTH),
                selectedCal.get(Calendar.DAY_OF_MONTH));
        applyPickerBounds(datePicker.getDatePicker());
        datePicker.show();
    }

    private void showTimePicker(final Calendar selectedCal) {
        TimePickerDialog timePicker = new TimePickerDialog(getContext(), R.style.MdcDateTimePickerDialogTheme,
                (view, hourOfDay, minute) -> {
                    Calendar newCal = (Calendar) selectedCal.clone();
                    newCal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    newCal.set(Calendar.MINUTE, minute);
                    newCal.set(Calendar.SECOND, 0);
                    newCal.set(Calendar.MILLISECOND, 0);
                    clampSelectedValue(newCal);
                    setTime(newCal.getTime());
                    notifiyChangeListener();
                }, selectedCal.get(Calendar.HOUR_OF_DAY), selectedCal.get(Calendar.MINUTE),
                true);
        timePicker.show();
    }

    /**
     * The date dialog can only limit whole days. The minimum is moved back to 00:00 and the
     * maximum forward to 23:59:59.999, so the bounding days stay selectable. The exact times are
     * enforced by clamping.
     */
    private void applyPickerBounds(DatePicker datePicker) {
        if (minimumDateTime != null) {
            Calendar minimum = Calendar.getInstance();
            minimum.setTime(minimumDateTime);
            minimum.set(Calendar.HOUR_OF_DAY, 0);
            minimum.set(Calendar.MINUTE, 0);
            minimum.set(Calendar.SECOND, 0);
            minimum.set(Calendar.MILLISECOND, 0);
            datePicker.setMinDate(minimum.getTimeInMillis());
        }
        if (maximumDateTime != null) {
            Calendar maximum = Calendar.getInstance();
            maximum.setTime(maximumDateTime);
            maximum.set(Calendar.HOUR_OF_DAY, 23);
            maximum.set(Calendar.MINUTE, 59);
            maximum.set(Calendar.SECOND, 59);
            maximum.set(Calendar.MILLISECOND, 999);
            datePicker.setMaxDate(maximum.getTimeInMillis());
        }
    }

    private void clampSelectedValue(Calendar selected) {
        MdcTimeDateBounds.clampInPlace(selected, minimumDateTime, maximumDateTime);
    }

    /**
     * The picker dialogs show no title, so the given title is ignored.
     * 
     * @param title dialog title
     */
    public void setPickerTitle(String title) {
    }
}
