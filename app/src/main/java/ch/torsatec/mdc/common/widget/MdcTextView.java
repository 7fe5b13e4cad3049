/*
 * Text view with a read-only flag that only switches its look: read-only shows the text color and
 * background the view had before attributes were applied, editable shows the edit color and
 * background from the MdcEditText attributes. Setting the flag changes appearance only; subclasses
 * such as the clickable enum check isReadOnly to block input.
 */
package ch.torsatec.mdc.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import ch.torsatec.mdc.common.R;

public class MdcTextView extends TextView {

    private boolean readOnly = false;
    private int textColorReadOnly;
    private int textColorEdit;
    private Drawable backgroundReadOnly;
    private Drawable backgroundEdit = null;

    /**
     * Without attributes both colors equal the current text color and there is no edit background.
     */
    protected MdcTextView(Context context) {
        super(context);
        backgroundReadOnly = getBackground();
        textColorReadOnly = textColorEdit = getTextColors().getDefaultColor();
        adjustColors();
    }

    public MdcTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Uses the MdcEditText attribute set, so the same layout attributes configure both
        // widgets.
        TypedArray input = context.obtainStyledAttributes(attrs, R.styleable.MdcEditText, defStyleAttr, R.style.MdcEdit_Large);
        initialize(context, input);
    }

    public MdcTextView(Context context, AttributeSet attrs) {
        this(context, attrs, R.styleable.MdcTheme_mdcEditStyle);
    }

    private void initialize(Context context, TypedArray input) {
        textColorReadOnly = getTextColors().getDefaultColor();
        backgroundReadOnly = getBackground();

        readOnly = input.getBoolean(R.styleable.MdcEditText_readOnly, false);
        backgroundEdit = input.getDrawable(R.styleable.MdcEditText_backgroundEdit);
        textColorEdit = input.getColor(R.styleable.MdcEditText_textColorEdit, textColorReadOnly);

        input.recycle();

        adjustColors();
    }

    public void setReadOnly(boolean readOnly) {
        // A change to the same state does nothing and leaves the look untouched.
        if(this.readOnly == readOnly)
            return;

        this.readOnly = readOnly;
        adjustColors();
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    /**
     * The edit background is set only when configured; without one, switching from read-only to
     * editable keeps the read-only background.
     */
    private void adjustColors() {
        if(readOnly) {
            setTextColor(textColorReadOnly);
            setBackgroundDrawable(backgroundReadOnly);
        } else {
            setTextColor(textColorEdit);
            if(backgroundEdit != null)
                setBackgroundDrawable(backgroundEdit);
        }
    }
}
