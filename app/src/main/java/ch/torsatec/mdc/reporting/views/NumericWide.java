/*
 * Wraps a labelled MdcEditText for numeric input and passes focus priority, input mask, pattern,
 * incrementer and text-change listener through to it.
 */
package ch.torsatec.mdc.reporting.views;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.torsatec.mdc.common.widget.MdcEditText;
import ch.torsatec.mdc.reporting.R;

public class NumericWide extends LinearLayout {

    private final MdcEditText text;
    private final TextView label;

    public NumericWide(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.fld_numeric_wide, this, true);

        text = (MdcEditText)findViewById(R.id.text);
        label = (TextView)findViewById(R.id.label);

    }

    public void setFocusPrio(int prio) {
        text.setFocusPriority(prio);
    }

    public void setOnTextChangedListener(MdcEditText.OnTextChangedListener listener) {
        text.setOnTextChangedListener(listener);
    }

    public void setLabel(String label) {
        this.label.setText(label + ":");
    }

    /**
     * Unlike the String overload, no colon is appended to the resource text.
     */
    public void setLabel(int textId) {
        label.setText(getContext().getResources().getString(textId));
    }

    public void setInputMask(String mask) {
        text.setInputMask(mask);
    }

    public void enableIncrementer(Integer min, Integer max) {
        text.enableIncrementer(min, max);
    }

    /**
     * Read-only state and alignment are always applied, but text is written only while the field
     * lacks focus, so typing is not overwritten.
     */
    public void setText(String txt, boolean readOnly) {
        text.setReadOnly(readOnly);
        text.setGravity(readOnly ? Gravity.LEFT : Gravity.RIGHT);
        if(!text.hasAppFocus())
            text.setText(txt);
    }

    public void setInputPattern(String pattern) {
        text.setInputPattern(pattern);
    }
}
