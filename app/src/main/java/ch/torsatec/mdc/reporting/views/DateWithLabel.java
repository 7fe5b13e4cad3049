/*
 * Shows one date as short-format text beside a label and lets the user pick a new date in a
 * date-picker dialog or clear it with a long press. setValue stores the date in value and updates
 * the text. The dialog starts from value, or from defaultDate when value is null. A picked or
 * cleared date is passed to the OnChangedListener, but picking does not update the field itself.
 */
package ch.torsatec.mdc.reporting.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.common.widget.MdcTextView;
import ch.torsatec.mdc.reporting.R;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateWithLabel extends LinearLayout {
    private static final DateFormat DATE_FORMAT = DateFormat.getDateInstance(DateFormat.SHORT);
    private static final String TAG = DateWithLabel.class.getSimpleName();

    /**
     * Current date or null; written by setValue and cleared by the long press.
     */
    Date value;
    /**
     * Starting date for the picker when no value is set.
     */
    Date defaultDate;
    private final MdcTextView text;
    private final TextView label;

    public DateWithLabel(Context canvas, Date defaultDate) {
        super(canvas);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.fld_clickable_text_with_label3, this, true);

        text = (MdcTextView) findViewById(R.id.text);
        label = (TextView) findViewById(R.id.label);

        this.defaultDate = defaultDate;
    }

    public void setLabel(String labelValue) {
        label.setText(labelValue + ":");
    }

    public void setValue(Date value, boolean readOnly) {
        text.setReadOnly(readOnly);
        this.value = value;
        text.setText(value!=null? DATE_FORMAT.format(value) : null);
    }

    /**
     * Unlike setLabel(String), this does not append a colon to the resource text.
     */
    public void setLabel(int id) {
        label.setText(getContext().getResources().getString(id));
    }

    public boolean isReadOnly() {
        return text.isReadOnly();
    }

    public void setOnChangedListener(final OnChangedListener listener) {
        // If the context is not an Activity, the cast throws, the error is logged and submitted,
        // and neither click listener is installed.
        try {
            ((Activity)getContext()).getFragmentManager();
        } catch (ClassCastException e) {
            AcoLog.e(TAG, "cannot get FragmentManager", e);
            AcoLog.submitException(new RuntimeException("cannot get FragmentManager", e));
            return;
        }
        text.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isReadOnly()) {
                    Calendar c = Calendar.getInstance();
                    // Calendar splits the date into year, month and day for the picker; both use
                    // zero-based months, so no conversion is needed.
                    c.setTime(value!=null? value : defaultDate);

                    View dialogView = View.inflate(getContext(), R.layout.date_picker, null);
                    final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();

                    final DatePicker datePicker = (DatePicker) dialogView.findViewById(R.id.date_picker);
                    datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                    // Only this button reports a date, and it changes neither value nor the text,
                    // so the field shows the new date only after setValue is called with it.
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Builds midnight of the picked day in the default time zone, so the
                            // reported date has a time of 00:00:00.
                            Calendar nc = new GregorianCalendar(datePicker.getYear(),
                                    datePicker.getMonth(),
                                    datePicker.getDayOfMonth(), 0, 0, 0);
                            listener.onChanged(nc.getTime());
                            alertDialog.dismiss();
                        }
                    } );
                    // Cancel only closes the dialog and does not call the listener.
                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog.dismiss();
                        }
                    } );
                    alertDialog.setView(dialogView);
                    alertDialog.show();
                }
            }
        });
        text.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Clearing works only on an editable field. Unlike picking, it resets the text and
                // value here before passing null to the listener, and returning true keeps the
                // click listener from also firing.
                if (!isReadOnly()) {
                    text.setText(null);
                    value = null;
                    listener.onChanged(null);
                    Vibrator vib = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                    vib.vibrate(150);
                }
                return true;
            }
        });
    }

    public interface OnChangedListener {
        void onChanged(Date date);
    }
}
