/*
 * Labelled text field whose layout is inflated from a resource id, with the boolean constructor
 * choosing between the fullscreen and the normal layout. Any layout used must contain the text and
 * label views looked up by id.
 */
package ch.torsatec.mdc.reporting.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.torsatec.mdc.common.widget.MdcTextView;
import ch.torsatec.mdc.reporting.R;

public class ClickableTextWithLabel extends LinearLayout {

    private final MdcTextView text;
    private final TextView label;

    public ClickableTextWithLabel (final Context context, boolean fullscreen) {
        this(context, fullscreen
                ? R.layout.fullscreen_fld_clickable_text_with_label
                : R.layout.fld_clickable_text_with_label);
    }

    public ClickableTextWithLabel (final Context context, int layoutId) {
        super(context);
        final LayoutInflater inflater =
                (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        inflater.inflate (layoutId, this, true);
        text = findViewById(R.id.text);
        label = findViewById(R.id.label);
    }

    public void setLabel(final String label) {
        // The colon is appended here, so callers pass the bare label.
        this.label.setText(label + ":");
    }

    /**
     * The inner views are already held in fields, so changing the text view's id does not break
     * later calls in this class.
     */
    public void setTextId(final int textId) {
        this.text.setId(textId);
    }

    public void setText(final String text, final boolean readOnly) {
    	this.text.setReadOnly(readOnly);
    	this.text.setText(text);
    }

    public void setLabel(final int label) {
        this.label.setText(getContext().getResources().getString(label));
    }

    /**
     * Attaches the listener to the inner text view instead of this container.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener){
    	text.setOnClickListener(listener);
    }

    public boolean isReadOnly() {
    	return this.text.isReadOnly();
    }
}
