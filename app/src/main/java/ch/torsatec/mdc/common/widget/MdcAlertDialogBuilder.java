/*
 * Builds AlertDialogs that use the app's own title and message layouts. The constructor inflates
 * both layouts once and installs them as the custom title and the content view. The setTitle,
 * setMessage and setIcon overrides then write into those views instead of the framework's. After
 * show, the dialog's negative, positive and neutral buttons are restyled one by one, skipping any
 * that getButton returns as null.
 */
package ch.torsatec.mdc.common.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import ch.torsatec.mdc.common.R;

public class MdcAlertDialogBuilder extends AlertDialog.Builder
{

    /**
     * Kept for the setTextAppearance calls on the buttons in show.
     */
    private final Context mContext;
    private TextView mTitle;
    private TextView mMessage;
    private ImageView mIcon;

    /**
     * Constructs a new Builder with the specified context and custom
     * title and message views.
     *
     * @param context the parent context
     */
    public MdcAlertDialogBuilder(Context context)
    {
        super(context);
        mContext = context;
        // inflate title
        View customTitleView = View.inflate(context, R.layout.alert_dialog_title, null);
        // Held so the overrides below can fill the custom title text and icon.
        mTitle = customTitleView.findViewById(R.id.alertTitle);
        mIcon = customTitleView.findViewById(R.id.icon);
        setCustomTitle(customTitleView);
        // inflate message
        View customMessageView = View.inflate(context, R.layout.alert_dialog_message, null);
        mMessage = customMessageView.findViewById(R.id.message);
        setView(customMessageView);
    }

    /**
     * Returns this builder's own type, so chained calls keep reaching the overridden setters.
     */
    @Override
    public MdcAlertDialogBuilder setTitle(int titleId)
    {
        mTitle.setText(titleId);
        return this;
    }

    @Override
    public MdcAlertDialogBuilder setTitle(CharSequence title)
    {
        mTitle.setText(title);
        return this;
    }

    @Override
    public MdcAlertDialogBuilder setMessage(int messageId)
    {
        mMessage.setText(messageId);
        return this;
    }

    @Override
    public MdcAlertDialogBuilder setMessage(CharSequence message)
    {
        mMessage.setText(message);
        return this;
    }

    @Override
    public MdcAlertDialogBuilder setIcon(int iconId)
    {
        mIcon.setImageResource(iconId);
        return this;
    }

    @Override
    public MdcAlertDialogBuilder setIcon(Drawable icon)
    {
        mIcon.setImageDrawable(icon);
        return this;
    }

    @Override
    public AlertDialog show()
    {
        // The buttons are looked up only after super.show() returns; the null checks skip any
        // button getButton does not return.
        AlertDialog ad = super.show();
        Button btNegative = ad.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (btNegative != null)
        {
            btNegative.setTextAppearance(mContext, R.style.TextAppearance_Medium_Title);
            btNegative.setBackgroundResource(R.drawable.area_header_background);
        }
        Button btPositive = ad.getButton(DialogInterface.BUTTON_POSITIVE);
        if (btPositive != null)
        {
            btPositive.setTextAppearance(mContext, R.style.TextAppearance_Medium_Title);
            btPositive.setBackgroundResource(R.drawable.area_header_background);
        }
        Button btNeutral = ad.getButton(DialogInterface.BUTTON_NEUTRAL);
        if (btNeutral != null)
        {
            btNeutral.setTextAppearance(mContext, R.style.TextAppearance_Medium_Title);
            btNeutral.setBackgroundResource(R.drawable.area_header_background);
        }
        return ad;
    }
}
