/*
 * Shows one label from a string array and, on each click, moves to the next label, wrapping from
 * the last back to the first, then reports the new index to a registered listener. Clicks are
 * ignored while the array is empty or the view is read-only; the read-only flag and its colors
 * come from the parent text view.
 */
package ch.torsatec.mdc.common.widget;

import android.content.Context;
import android.util.AttributeSet;

public class MdcClickableEnum extends MdcTextView {
    private String[] valueMap = new String[0];
    private int currentPos = 0;
    private ChangeListener listener;

    public MdcClickableEnum(Context context) {
        super(context);
        initialize();
    }

    public MdcClickableEnum(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public MdcClickableEnum(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    public void setValueMap(String[] valueMap) {
        this.valueMap = valueMap;
    }

    /**
     * A position at or past the array length leaves both the text and the stored index unchanged,
     * but the read-only flag is still applied.
     */
    public void setValue(int pos, boolean readonly) {
        if(valueMap.length > pos) {
            setText(valueMap[pos]);
            currentPos = pos;
        }
        setReadOnly(readonly);
    }

    public void setChangeListener(ChangeListener listener) {
        this.listener = listener;
    }

    private void initialize() {
        setOnClickListener(view -> handleClick());
    }

    private void handleClick() {
        if(valueMap.length == 0 || isReadOnly()) return;

        // Example with three labels: index 2 becomes 3, which is not below the length 3, so it
        // wraps to 0 and the first label is shown.
        currentPos++;
        if(currentPos >= valueMap.length)
            currentPos = 0;

        setText(valueMap[currentPos]);

        if(listener != null) {
            listener.onValuesChanged(currentPos);
        }
    }

    public interface ChangeListener {
        void onValuesChanged(int pos);
    }
}
