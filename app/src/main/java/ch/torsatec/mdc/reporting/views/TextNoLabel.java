/*
 * Shows one editable text field with an optional unit-of-measure caption and no label, inflated
 * from fld_text_no_label into this layout. Its setters forward input rules, focus priority and the
 * change listener to the inner MdcEditText, so callers configure the field only through this
 * wrapper.
 */
package ch.torsatec.mdc.reporting.views;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.torsatec.mdc.common.widget.MdcEditText;
import ch.torsatec.mdc.reporting.R;

public class TextNoLabel extends LinearLayout {

    private final MdcEditText text;
    private final TextView uom;

    public TextNoLabel(Context context) {
        super(context);

        LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        vi.inflate(R.layout.fld_text_no_label, this, true);

        this.text = (MdcEditText) findViewById(R.id.text);
        this.uom = (TextView) findViewById(R.id.uom);
    }

    public void setFocusPrio(int prio) {
        this.text.setFocusPriority(prio);
    }

    public void setOnTextChangedListener(MdcEditText.OnTextChangedListener l) {
        this.text.setOnTextChangedListener(l);
    }

    /**
     * A null unit hides the caption with GONE, so it takes no space; any non-null value, even an
     * empty one, shows it.
     */
    public void setUom(String uom) {
        if (uom != null) {
            this.uom.setVisibility(VISIBLE);
            this.uom.setText(uom);
        } else {
            this.uom.setVisibility(GONE);
        }
    }

    public void setText(String text, boolean readOnly) {
        setText(text, readOnly, false);
    }

    /**
     * Read-only values align left and editable ones right. The text is replaced only when
     * forceRefresh is set or the field lacks app focus, so a refresh that arrives while the user
     * types does not overwrite the input.
     */
    public void setText(String text, boolean readOnly, boolean forceRefresh) {
        this.text.setReadOnly(readOnly);
        this.text.setGravity(readOnly ? Gravity.LEFT : Gravity.RIGHT);
        if (forceRefresh || !this.text.hasAppFocus()) {
            this.text.setText(text);
        }
    }

    public void setInputPattern(String pattern) {
        text.setInputPattern(pattern);
    }

    public void enableIncrementer(Integer minValue, Integer maxValue) {
        this.text.enableIncrementer(minValue, maxValue);
    }

    public void setInputMask(String mask) {
        this.text.setInputMask(mask);
    }
}
