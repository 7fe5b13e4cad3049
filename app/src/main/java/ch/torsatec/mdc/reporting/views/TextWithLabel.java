/*
 * A labelled text field, optionally with a unit caption, inflated into this layout from one of
 * three layouts chosen at construction. Like the unlabelled variant, it forwards input rules and
 * listeners to the inner MdcEditText and keeps text updates from overwriting a focused field.
 */
package ch.torsatec.mdc.reporting.views;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.torsatec.mdc.common.widget.MdcEditText;
import ch.torsatec.mdc.reporting.R;

public class TextWithLabel extends LinearLayout {

    private final MdcEditText text;
    private final TextView label;
    private final TextView uom;

    public TextWithLabel(Context context, boolean isFullScreen) {
        this(context, false, isFullScreen);
    }

    /**
     * withUom picks a layout with a unit caption, and isFullScreen only matters then, choosing the
     * full-screen variant. Without a unit the plain labelled layout is used whatever isFullScreen
     * is.
     */
    public TextWithLabel(Context context, boolean withUom, boolean isFullScreen) {
        super(context);

        LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        vi.inflate(
                withUom ? (isFullScreen ? R.layout.fullscreen_fld_text_with_label_and_uom : R.layout.fld_text_with_label_and_uom)
                        : R.layout.fld_text_with_label, this, true);

        this.text = (MdcEditText) findViewById(R.id.text);
        this.label = (TextView) findViewById(R.id.label);
        this.uom = (TextView) findViewById(R.id.uom);
    }

    public void setFocusPrio(int prio) {
        this.text.setFocusPriority(prio);
    }

    public void setOnTextChangedListener(MdcEditText.OnTextChangedListener l) {
        this.text.setOnTextChangedListener(l);
    }

    /**
     * Appends a colon, so "Weight" shows as "Weight:".
     */
    public void setLabel(String label) {
        this.label.setText(label + ":");
    }

    /**
     * Resolves a string resource id; unlike the String overload, no colon is appended.
     */
    public void setLabel(int label) {
        this.label.setText(this.getContext().getResources().getString(label));
    }


    public void setInputMask(String mask) {
        this.text.setInputMask(mask);
    }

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
     * Editable values align right and read-only ones left. The text is only rewritten when forced
     * or when the field lacks app focus, which keeps typing in progress intact.
     */
    public void setText(String text, boolean readOnly, boolean forceRefresh) {
        this.text.setReadOnly(readOnly);
        this.text.setGravity(readOnly ? Gravity.LEFT : Gravity.RIGHT);
        if (forceRefresh || !this.text.hasAppFocus()) {
            this.text.setText(text);
        }
    }

    public void enableIncrementer(Integer minValue, Integer maxValue) {
        this.text.enableIncrementer(minValue, maxValue);
    }

    public void setInputPattern(String pattern) {
        text.setInputPattern(pattern);
    }
}
