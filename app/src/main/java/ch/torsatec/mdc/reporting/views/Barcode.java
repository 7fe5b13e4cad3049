/*
 * Shows a labelled barcode value and filters scanner results before passing them to a change
 * listener. setText stores the raw value and renders it through displayText, which can apply an
 * edit mask derived from the first symbology and shorten the result to maxLen. Clicking the text
 * toggles the mask and re-renders from the stored raw value. getBarcodeListener returns a scan
 * callback that forwards a scan's data only when the field is not read-only and the scan passes
 * the symbology and pattern checks; the callback does not update the displayed text itself.
 */
package ch.torsatec.mdc.reporting.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.torsatec.mdc.common.scannerApi.IScanCallback;
import ch.torsatec.mdc.common.scannerApi.Symbology;
import ch.torsatec.mdc.common.widget.MdcTextView;
import ch.torsatec.mdc.reporting.R;

import java.text.ParseException;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import net.welvobex.base.codes.NumberType;
import net.welvobex.model.admin1.cci.EditMask;

public class Barcode extends LinearLayout {

    private final static String TAG = Barcode.class.getSimpleName();

    private final MdcTextView text;
    private final TextView label;
    private final Integer maxLen;
    private final List<Symbology> symbology;
    private final Pattern barcodePattern;
    private final boolean unchangeable;

    /**
     * Only governs whether scans are accepted; the inner text view is always read-only, as set in
     * the constructor.
     */
    private boolean readOnly;

    private OnBarcodeChangedListener listener;

    private String rawText;
    private boolean formatted = true;  // toggled by clicking the text

    public Barcode(final Context context, Integer maxLen, String barcodeFormat, boolean unchangeable, Symbology... symbology) {
        super(context);
        final LayoutInflater inflater =
                (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        inflater.inflate(R.layout.fld_clickable_text_with_label, this, true);
        text = findViewById(R.id.text);
        text.setReadOnly(true);
        label = findViewById(R.id.label);
        this.maxLen = maxLen;
        // With no symbologies given, only scans reported as UNKNOWN are accepted, and UNKNOWN's
        // number prefix type drives the mask.
        this.symbology = (symbology.length > 0) ? Arrays.asList(symbology) : Arrays.asList(Symbology.UNKNOWN);
        this.barcodePattern = barcodeFormat != null
                ? Pattern.compile(barcodeFormat)
                : null;
        this.unchangeable = unchangeable;
        this.text.setOnClickListener((v) -> {
            formatted = !formatted;
            displayText (rawText);
        });
    }

    public void setLabel(final String label) {
        this.label.setText(label + ":");
    }

    public void setText(final String text, final boolean readOnly) {
        // An unchangeable field locks itself once it holds a non-empty value, whatever readOnly
        // the caller passes; null or empty text falls back to the passed flag.
        if (text != null && text.length() > 0 && unchangeable) {
            this.readOnly = true;
        } else {
            this.readOnly = readOnly;
        }
        this.rawText = text;
        displayText (text);
    }

    private void displayText (String text) {
        if (text == null) {
            this.text.setText(null);
            return;
        }

        try {
            if (formatted) {
                // A ParseException leaves the unmasked text to be displayed.
                text = new EditMask("{}{}{}", NumberType.fromCode(symbology.get(0).toNumberPrefixType())).format (text);
            }
        } catch (ParseException e) {
            // do nothing
        }

        // positive maxLen keeps the start, negative maxLen keeps the end
        if (maxLen != null && Math.abs(maxLen) < text.length()) {
            // Example: maxLen 5 and text ABCDEFGH give ABCDE.., while maxLen -3 gives ..FGH. A
            // value no longer than the absolute maxLen is shown whole.
            if (maxLen > 0) {
                text = text.subSequence (0, maxLen) + "..";
            } else {
                text = ".." + text.subSequence(text.length() + maxLen, text.length());
            }
        }
        this.text.setText(text);
    }

    public void setLabel(final int label) {
        this.label.setText(getContext().getResources().getString(label));
    }

    public void setOnBarcodeChangedListener(OnBarcodeChangedListener listener) {
        this.listener = listener;
    }

    public boolean isReadOnly() {
        return this.readOnly;
    }

    public IScanCallback getBarcodeListener() {
        return barcode -> {
            boolean matchSymbol = symbology.stream().anyMatch(s -> barcode.getSymbology().equals(s));
            if (!this.readOnly && matchSymbol && this.listener != null && barcode.getData() != null) {
                // matches() requires the whole scanned data to fit the pattern, not just a
                // substring; the listener receives the raw data, not the masked form.
                if (barcodePattern == null || barcodePattern.matcher(barcode.getData()).matches()) {
                    this.listener.onBarcodeChanged(barcode.getData());
                }
            }
        };
    }

    public interface OnBarcodeChangedListener {

        void onBarcodeChanged(final Object value);
    }
}
