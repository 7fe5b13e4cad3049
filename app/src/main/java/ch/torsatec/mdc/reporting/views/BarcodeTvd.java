/*
 * Collects scanned codes into a sorted, newline-separated list shown in a labelled text field. The
 * scan callback from getBarcodeListener accepts only EAN128 data of exactly 16 digits. It turns
 * the first four digits into a two-letter country code via Country and reformats the rest. It then
 * merges the result into the entries already shown, writes the list back to the field and reports
 * the whole list to the change listener. Rejected scans are only logged.
 */
package ch.torsatec.mdc.reporting.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.torsatec.mdc.common.scannerApi.IScanCallback;
import ch.torsatec.mdc.common.scannerApi.Symbology;
import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.common.widget.MdcTextView;
import ch.torsatec.mdc.reporting.R;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.welvobex.base.codes.Country;

public class BarcodeTvd extends LinearLayout {

    private final static String TAG = BarcodeTvd.class.getSimpleName();
    /**
     * Captures digit groups of 4, 3, 4, 4 and 1; group 1 is the numeric country code, and the
     * others are kept as they are.
     */
    private final static Pattern bcPattern =
            Pattern.compile("(\\d{4})(\\d{3})(\\d{4})(\\d{4})(\\d)");

    private final MdcTextView text;
    private final TextView label;

    private OnBarcodeChangedListener listener;

    public BarcodeTvd (final Context context) {
        super(context);
        final LayoutInflater inflater =
                (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        inflater.inflate(R.layout.fld_clickable_text_with_label, this, true);
        text = findViewById(R.id.text);
        label = findViewById(R.id.label);
    }

    public void setLabel(final String label) {
        this.label.setText(label + ":");
    }

    public void setText(final String text, final boolean readOnly) {
        this.text.setReadOnly(readOnly);
        this.text.setText(text);
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener){
        text.setOnClickListener(listener);
    }

    public boolean isReadOnly() {
        return this.text.isReadOnly();
    }

    public void setOnBarcodeChangedListener(OnBarcodeChangedListener listener) {
        this.listener = listener;
    }

    public IScanCallback getBarcodeListener() {
        return barcode -> {
            // The read-only state comes from the inner text view, as set by setText.
            if (!this.isReadOnly() && this.listener != null && barcode.getData() != null) {

                AcoLog.d(TAG, barcode.getData());

                if (!barcode.getSymbology().equals(Symbology.EAN128)) {
                    AcoLog.w(TAG, "not EAN128");
                    return;
                }

                Matcher m = bcPattern.matcher(barcode.getData());
                if (!m.matches()) {
                    AcoLog.w(TAG, "invalid Format");
                    return;
                }

                // Four digits never exceed the range of a short, so parseShort cannot overflow
                // here.
                String countryCode = Country.fromCode(Short.parseShort(m.group(1))).alpha2();
                if (countryCode == null) {
                    AcoLog.w(TAG, "unknown Country");
                    return;
                }
                // Example: 1234567890123456 gives groups 1234, 567, 8901, 2345 and 6, yielding the
                // alpha-2 code followed by a space and 567.8901.2345.6.
                String vvvv = countryCode + " " + m.group(2) + "." + m.group(3) + "." + m.group(4)
                        + "." + m.group(5);

                // The TreeSet drops a code scanned twice and sorts entries as strings; whitespace
                // around line breaks is trimmed before comparing.
                Set<String> tvdList = new TreeSet<>(Arrays.asList (this.text.getText().toString().split("\\s*\\n\\s*")));
                tvdList.add (vvvv);
                AcoLog.d (TAG, "size " + tvdList.size());
                StringBuilder sb = new StringBuilder();
                for (String s : tvdList) {
                    // Empty field text splits into one empty entry, which sorts first and adds
                    // nothing, so the first real entry gets no leading newline.
                    if (sb.length() > 0) sb.append ('\n');
                    sb.append (s);
                }
                this.text.setText(sb.toString());
                AcoLog.d(TAG, sb.toString());

                this.listener.onBarcodeChanged(sb.toString());
            }
        };
    }

    public interface OnBarcodeChangedListener {

        void onBarcodeChanged(final Object value);
    }
}
