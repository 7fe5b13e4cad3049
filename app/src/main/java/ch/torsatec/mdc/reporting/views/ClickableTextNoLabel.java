package ch.torsatec.mdc.reporting.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import ch.torsatec.mdc.common.widget.MdcTextView;
import ch.torsatec.mdc.reporting.R;

/**
 * Text field without label. Clicks and the read-only state belong to the inner text view.
 */
public class ClickableTextNoLabel extends LinearLayout {

    private final MdcTextView text;

    public ClickableTextNoLabel(final Context context) {
        this(context, R.layout.fld_clickable_text_no_label);
    }

    /**
     * The layout must provide a view with the id text.
     */
    public ClickableTextNoLabel(final Context context, int layoutId) {
        super(context);
        final LayoutInflater inflater =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(layoutId, this, true);
        text = findViewById(R.id.text);
    }

    public void setText(final String text, final boolean readOnly) {
        this.text.setReadOnly(readOnly);
        this.text.setText(text);
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        text.setOnClickListener(listener);
    }

    public boolean isReadOnly() {
        return this.text.isReadOnly();
    }
}
