/*
 * Fills a contact's detail view with a table of warning, postal address and phone rows, a media
 * strip and an optional HTML detail pane. displayContactDetails reads the loaded contact data and
 * adds one row per entry through insertTableRow. It attaches a call button to each phone or mobile
 * number when the SIM state allows calls. After all rows exist it widens the content of
 * button-less rows. It then splits the contact's media into one details item, rendered in a
 * WebView, and the rest, which go to the Medias view. All views are looked up under the given
 * parent.
 */
package ch.torsatec.mdc.reporting.listviews;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import ch.torsatec.mdc.common.settings.Preferences;
import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.common.util.Files;
import ch.torsatec.mdc.provider.tasks.LoadContactTask;
import ch.torsatec.mdc.provider.tasks.MediaData;
import ch.torsatec.mdc.reporting.R;
import ch.torsatec.mdc.reporting.views.Medias;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class ContactDetail {
    private static final String TAG = ContactDetail.class.getSimpleName();


    private ContactDetail() {

    }

    /**
     * Rows are appended to detail_table without clearing it first, so each call expects a freshly
     * built child view. parent must contain detail_table, medias and detail_html.
     */
    public static void displayContactDetails(View parent, LoadContactTask.ContactData contact) {

        Context context = parent.getContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TableLayout contactDetails = parent.findViewById(R.id.detail_table);
        Medias medias = parent.findViewById(R.id.medias);
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        boolean callAllowed = true;
        // Calls are offered unless the SIM is absent, permanently disabled or unknown; every other
        // state, including READY, leaves callAllowed true.
        switch (telManager.getSimState()) {
            case TelephonyManager.SIM_STATE_ABSENT:
            case TelephonyManager.SIM_STATE_PERM_DISABLED:
            case TelephonyManager.SIM_STATE_UNKNOWN:
                callAllowed = false;
                break;
            case TelephonyManager.SIM_STATE_READY:
                callAllowed = true;
            default:
                break;
        }
        // One Intent is shared by all call buttons. Each click sets the tel: data immediately
        // before starting the intent, so a button always dials its own number.
        final Intent intent = new Intent(Intent.ACTION_CALL);

        // Warning rows use their own row layout and are filled directly, without insertTableRow.
        if (contact.getWarningText() != null) {
            // insert warning
            TableRow r = (TableRow) inflater.inflate(R.layout.object_detail_wrow, null, false);
            contactDetails.addView(r);
            TextView content = r.findViewById(R.id.content);
            content.setText(contact.getWarningText());
        }

        if (contact.getPostalAddress() != null) {
            // get address
            insertTableRow(contactDetails, contact.getPostalAddress().label, contact.getPostalAddress().address, null, null);
        }

        // Contact numbers use the number's own label, whereas employee numbers below are labelled
        // with the employee name.
        for (final LoadContactTask.Adr adr : contact.getPhoneNumber()) {
            if (callAllowed) {
                insertTableRow(contactDetails, adr.label, adr.address,
                        context.getResources().getDrawable(R.drawable.btn_phone), view -> {
                            intent.setData(Uri.parse("tel:" + adr.address));
                            context.startActivity(intent);
                        });
            } else {
                insertTableRow(contactDetails, adr.label, adr.address, null, null);
            }
        }
        for (final LoadContactTask.Adr adr : contact.getMobileNumber()) {
            if (callAllowed) {
                insertTableRow(contactDetails, adr.label, adr.address,
                        context.getResources().getDrawable(R.drawable.btn_phone), view -> {
                            intent.setData(Uri.parse("tel:" + adr.address));
                            context.startActivity(intent);
                        });
            } else {
                insertTableRow(contactDetails, adr.label, adr.address, null, null);
            }
        }
        // render the employees
        for (final LoadContactTask.EmployeeData employee : contact.getEmployees()) {
            for (final LoadContactTask.Adr adr : employee.getPhoneNumber()) {
                if (callAllowed) {
                    insertTableRow(contactDetails, employee.getName(), adr.address,
                            context.getResources().getDrawable(R.drawable.btn_phone), view -> {
                                intent.setData(Uri.parse("tel:" + adr.address));
                                context.startActivity(intent);
                            });
                } else {
                    insertTableRow(contactDetails, employee.getName(), adr.address, null, null);
                }
            }
            for (final LoadContactTask.Adr adr : employee.getMobileNumber()) {
                if (callAllowed) {
                    insertTableRow(contactDetails, employee.getName(), adr.address,
                            context.getResources().getDrawable(R.drawable.btn_phone), view -> {
                                intent.setData(Uri.parse("tel:" + adr.address));
                                context.startActivity(intent);
                            });
                } else {
                    insertTableRow(contactDetails, employee.getName(), adr.address, null, null);
                }
            }
        }

        // if any row has a button, let the content of button-less rows span two columns
        for (int childIt = 0; childIt < contactDetails.getChildCount(); childIt++) {
            if (((ViewGroup) contactDetails.getChildAt(childIt)).getChildCount() > 2) {
                for (int rowIt = 0; rowIt < contactDetails.getChildCount(); rowIt++) {
                    ViewGroup row = (ViewGroup) contactDetails.getChildAt(rowIt);
                    if (row.getChildCount() == 2) {
                        TableRow.LayoutParams lp = new TableRow.LayoutParams();
                        lp.span = 2;
                        row.getChildAt(1).setLayoutParams(lp);
                    }
                }
                break;
            }
        }


        // Media & Main Info
        List<MediaData> medi = new ArrayList<>();
        MediaData details = null;
        // If several media are marked as details, the last one wins, and the earlier ones appear
        // neither in the pane nor in the media list.
        for (MediaData media : contact.getMedia()) {
            if (media.isDetails())
                details = media;
            else
                medi.add(media);
        }

        medias.setMedias(medi.toArray(new MediaData[0]));
        WebView webView = parent.findViewById(R.id.detail_html);
        if (details != null) {
            String htmlText;
            // Any read failure, including an unresolvable uri, shows ??? in the pane instead of
            // failing the whole view.
            try (InputStream is = context.getContentResolver().openInputStream(details.getUri())) {
                htmlText = Files.getStringFromInputStream(is);
            } catch (Exception e) {
                AcoLog.w(TAG, "could not read media content", e);
                htmlText = "???";
            }
            if ("text/plain".equals(details.getMimeType()))
                htmlText = TextUtils.htmlEncode(htmlText).replaceAll("\\n", "<br>");
            webView.setVisibility(View.VISIBLE);
            // The stored scale is applied before loading, so the content first renders at that
            // zoom.
            webView.setInitialScale(Preferences.getWebviewScale(context));
            webView.loadDataWithBaseURL(null, htmlText, "text/html", "UTF-8", null);
            webView.requestLayout();
        } else {
            webView.setVisibility(View.GONE);
        }

    }

    /**
     * Inflates one label, content and button row and appends it to layout. A null callBtn hides
     * the button with INVISIBLE rather than GONE, so it keeps its space and the content column
     * lines up with rows that have a button. The listener is set only when a drawable is given.
     */
    private static void insertTableRow(TableLayout layout, String label, String text, Drawable callBtn, View.OnClickListener onClickListener) {
        LayoutInflater mInflater = (LayoutInflater) layout.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null root and adding the row afterwards lets the TableLayout give the
        // row its own layout params.
        TableRow row = (TableRow) mInflater.inflate(R.layout.object_detail_row, null, false);

        layout.addView(row);

        TextView labelView = row.findViewById(R.id.label);
        labelView.setText(label);
        TextView textView = row.findViewById(R.id.content);
        textView.setText(text);

        ImageButton btn = row.findViewById(R.id.button);

        if (callBtn == null) {
            btn.setVisibility(View.INVISIBLE);
        } else {
            btn.setImageDrawable(callBtn);
            btn.setOnClickListener(onClickListener);
        }


    }
}
