/*
 * Combines a start time, an end time and a computed quantity into one grid widget for entering a
 * duration on a day picked from yesterday, today and tomorrow around a reference date. Editing
 * either time clears the quantity, and fireListener then computes it from the two times. Editing
 * the quantity clears both times, so the typed quantity is reported instead. The day selector
 * moves both time fields onto the chosen day. Each of these edits ends in fireListener, which
 * reports start, end and quantity to the single registered ChangeListener.
 */
package ch.torsatec.mdc.reporting.views;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import ch.torsatec.mdc.common.widget.MdcClickableEnum;
import ch.torsatec.mdc.common.widget.MdcEditText;
import ch.torsatec.mdc.common.widget.MdcTime;
import ch.torsatec.mdc.reporting.R;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DurationCalculation extends GridLayout {

    static final NumberFormat DECIMAL_FORMAT = new DecimalFormat("##,###,##0.###");
    /**
     * Abbreviated weekday plus day and month, used as the day selector's captions.
     */
    static final DateFormat DATE_FORMAT = new SimpleDateFormat("EEE dd.MM");

    public interface ChangeListener {
        void onValuesChanged(Date starttime, Date endtime, Double quantity);
    }



    final TextView startLbl;
    final MdcTime starttime;
    final TextView endLbl;
    final MdcTime endtime;
    final MdcEditText quantityFld;
    final TextView quantityLbl;
    final MdcClickableEnum daySelection;
    /**
     * Midnight of the day before, of, and after the reference date, at indexes 0, 1 and 2,
     * matching the day selector's positions.
     */
    Date[] referenceDates = new Date[3];
    ChangeListener changeListener;

    /**
     * Chooses the divisor in fireListener: minutes when the unit is "min" in any case, hours for
     * every other unit.
     */
    final boolean isMinutes;

    public DurationCalculation(final Context context, Date reference, String uom) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.fld_duration_calculation, this, true);

        isMinutes = "min".equalsIgnoreCase(uom);

        ((TextView)findViewById(R.id.quantity_uom)).setText(uom);

        starttime = (MdcTime)findViewById(R.id.startTime);
        starttime.setDate(reference);
        endtime = (MdcTime)findViewById(R.id.endTime);
        endtime.setDate(reference);

        startLbl = (TextView)findViewById(R.id.starTime_lbl);
        endLbl = (TextView) findViewById(R.id.endTime_lbl);
        quantityFld = (MdcEditText) findViewById(R.id.quantity);
        quantityFld.setReadOnly(true);
        quantityLbl = (TextView) findViewById(R.id.quantity_lbl);

        daySelection = (MdcClickableEnum) findViewById(R.id.dayEnum);

        // Truncating to midnight makes the three reference dates whole days; for a reference of
        // Wed 14:30 this yields Tue, Wed and Thu at 00:00.
        Calendar cal = Calendar.getInstance();
        cal.setTime(reference);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        String[] referenceNames = new String[3];

        referenceNames[1] = DATE_FORMAT.format(cal.getTime());
        referenceDates[1] = cal.getTime();
        // The calendar moves +1 and then -2, so the order of these steps fills index 2 before
        // index 0.
        cal.add(Calendar.DAY_OF_YEAR, 1);// +1
        referenceNames[2] = DATE_FORMAT.format(cal.getTime());
        referenceDates[2] = cal.getTime();
        cal.add(Calendar.DAY_OF_YEAR, -2);// -1
        referenceNames[0] = DATE_FORMAT.format(cal.getTime());
        referenceDates[0] = cal.getTime();

        daySelection.setValueMap(referenceNames);
        // Today, index 1, is preselected so that it matches the dates already given to both time
        // fields.
        daySelection.setValue(1, false);

        daySelection.setChangeListener(index -> {
            starttime.setDate(referenceDates[index]);
            endtime.setDate(referenceDates[index]);
            fireListener();
        });

        starttime.setOnTextChangedListener(new MdcEditText.OnTextChangedListener() {

            @Override
            public void onTextChanged(View view, CharSequence str) {
                // A time edit makes the old quantity stale; clearing it lets fireListener
                // recompute the quantity from the times.
                quantityFld.setText(null);
                fireListener();
            }

        });
        endtime.setOnTextChangedListener(new MdcEditText.OnTextChangedListener() {

            @Override
            public void onTextChanged(View view, CharSequence str) {
                quantityFld.setText(null);
                fireListener();
            }

        });

        quantityFld.setOnTextChangedListener(new MdcEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(View view, CharSequence str) {
                // Clearing both times is what makes fireListener take its quantity-parsing branch.
                starttime.setTime(null);
                endtime.setTime(null);
                fireListener();
            }
        });

    }

    public void setLabels(String startLbl, String endLbl, String qtyLbl) {
        this.startLbl.setText(startLbl + ":");
        this.endLbl.setText(endLbl + ":");
        this.quantityLbl.setText(qtyLbl + ":");
    }

    public void setValues(Date osta, boolean ostaReadOnly, Date osto, boolean ostoReadOnly, Double qty, boolean qtyReadOnly) {
        // A field the user is editing keeps its text, so a refresh from the model does not
        // overwrite typing in progress.
        if(!starttime.hasAppFocus())
            starttime.setTime(osta);
        starttime.setReadOnly(ostaReadOnly);
        starttime.setGravity(ostaReadOnly ? Gravity.LEFT : Gravity.RIGHT);
        if(!endtime.hasAppFocus())
            endtime.setTime(osto);
        endtime.setReadOnly(ostoReadOnly);
        endtime.setGravity(ostoReadOnly ? Gravity.LEFT : Gravity.RIGHT);
        if(osta != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(osta);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            int sel = 0;
            // Any start before the reference day maps to index 0 and any start after it to index
            // 2, even if it is several days away; a start on Thu 08:00 with a Wed reference
            // selects index 2.
            if (cal.getTime().before(referenceDates[1]))
                sel = 0;
            else if (cal.getTime().after(referenceDates[1]))
                sel = 2;
            else
                sel = 1;
            daySelection.setValue(sel, ostaReadOnly);
            starttime.setDate(referenceDates[sel]);
            endtime.setDate(referenceDates[sel]);
        }

        if(!quantityFld.hasAppFocus())
            quantityFld.setText(qty != null ? DECIMAL_FORMAT.format(qty) : null);
        quantityFld.setReadOnly(qtyReadOnly);
        quantityFld.setGravity(qtyReadOnly ? Gravity.LEFT : Gravity.RIGHT);
    }

    public void setChangeListener(ChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * Collects the current values and hands them to the listener. When both times are set, the
     * quantity is derived from them. When both are empty, it is parsed from the quantity field.
     * When exactly one is set, null is reported as the quantity.
     */
    void fireListener() {
        Double quantity = null;

        Date osta = starttime.getTime();
        Date osto = endtime.getTime();

        if(osta != null && osto != null) {
            // An end before the start is read as crossing midnight: 22:00 to 06:00 becomes 22:00
            // to 06:00 the next day, and the listener receives this shifted end.
            if(osta.after(osto)) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(osto);
                cal.add(Calendar.DAY_OF_YEAR, 1);
                osto = cal.getTime();
            }

            double millis = osto.getTime() - osta.getTime();
            // For that example, 28,800,000 ms gives 8 hours, or 480 when the unit is minutes.
            quantity = millis / (isMinutes ? 60000d : 3600000d);
            // Rounds to two decimals: 7 h 20 min gives 7.3333, then 733.33, which rounds to 733
            // and yields 7.33.
            quantity = (Math.round(quantity.doubleValue() * 100)) / 100d;
            quantityFld.setText(DECIMAL_FORMAT.format(quantity));
        }
        else if(osta == null && osto == null) {
            try {
                quantity = DECIMAL_FORMAT.parse(quantityFld.getText().toString()).doubleValue();
            }
            catch(Exception e) {
                // unparsable quantity is reported as null
            }
        }

        if(changeListener != null)
            changeListener.onValuesChanged(osta, osto, quantity);
    }

    /**
     * Gives start, end and quantity consecutive priorities, so the widget takes three slots
     * starting at startFocus.
     */
    public void setFocusPrio(int startFocus) {
        starttime.setFocusPriority(startFocus);
        endtime.setFocusPriority(startFocus+1);
        quantityFld.setFocusPriority(startFocus+2);
    }

}
