/*
 * Fills the expanded detail area of one order in the order list from an already loaded
 * LoadDisposedOrderTask.OrderData. load appends rows to the view's detail table in a fixed order:
 * a same-day report notice, the partner address with an optional navigation button, one row per
 * phone number with an optional call button, and the planned duration. It then widens two-cell
 * rows, hands the ordinary media to the Medias view and shows the one details HTML entry in a
 * WebView. Every row goes through insertTableRow, which hides the row button when no image is
 * given.
 */
package ch.torsatec.mdc.reporting.listviews;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.telephony.TelephonyManager;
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
import ch.torsatec.mdc.provider.tasks.LoadDisposedOrderTask;
import ch.torsatec.mdc.provider.tasks.MediaData;
import ch.torsatec.mdc.reporting.R;
import ch.torsatec.mdc.reporting.navigation.NavigationButton;
import ch.torsatec.mdc.reporting.navigation.Navigator;
import ch.torsatec.mdc.reporting.views.Medias;

import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

final class OrderDetail {
    private static final String TAG = OrderDetail.class.getSimpleName();

    /**
     * Drops trailing zeros and keeps at most two decimals, e.g. 2.0 gives "2", 1.5 gives "1.5" and
     * 1.256 gives "1.26".
     */
    private static final NumberFormat NF = new DecimalFormat("##0.##");

    /**
     * Rows are added to whatever the table already holds, so callers pass a freshly inflated child
     * view. A null reportDate suppresses the same-day notice, and a null navigator suppresses
     * every navigation button.
     */
    static void load(final ViewGroup view, final LoadDisposedOrderTask.OrderData orderData, final Date reportDate, final Navigator navigator) {
        final Context context = view.getContext();
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final TableLayout table = view.findViewById(R.id.detail_table);
        final Medias mediaView = view.findViewById(R.id.medias);

        final TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        final int simState = telMgr.getSimState();
        // Call buttons are offered only when the SIM state is none of absent, unknown or
        // permanently disabled; in every other state the phone rows get a call button.
        final boolean hasSim = (simState != TelephonyManager.SIM_STATE_ABSENT && simState != TelephonyManager.SIM_STATE_UNKNOWN
                && simState != TelephonyManager.SIM_STATE_PERM_DISABLED);

        // One intent is shared by all phone rows; each click sets its own tel: data right before
        // starting the activity, so the last click decides the number.
        final Intent callIntent = new Intent(Intent.ACTION_CALL);
        final boolean hasNavigation = navigator != null && Navigator.hasCoordinates(orderData.getLongitude(), orderData.getLatitude());

        // Same calendar day means the same year and the same day of year in the default time zone,
        // e.g. day 45 against day 45 of the same year adds the notice, while day 45 against day 46
        // does not.
        if (reportDate != null && orderData.getLastReportAt() != null) {
            final Calendar cal = Calendar.getInstance();
            cal.setTime(reportDate);
            final int year1 = cal.get(Calendar.YEAR);
            final int dayOfYear1 = cal.get(Calendar.DAY_OF_YEAR);
            cal.setTime(orderData.getLastReportAt());
            final int year2 = cal.get(Calendar.YEAR);
            final int dayOfYear2 = cal.get(Calendar.DAY_OF_YEAR);
            if (year1 == year2 && dayOfYear1 == dayOfYear2) {
                final TableRow row = (TableRow) inflater.inflate(R.layout.object_detail_wrow, null, false);
                table.addView(row);
                final TextView contentTextView = row.findViewById(R.id.content);
                contentTextView.setText(context.getResources().getString(R.string.message_order_has_allready_report_today, reportDate));
            }
        }
        // Without a partner address but with coordinates, the navigation row still appears with
        // empty label and content so the button stays reachable.
        if (orderData.getPartnerAddress() != null) {
            if (hasNavigation) {
                final double[] ll = orderData.getLongitude();
                final double[] lat = orderData.getLatitude();
                insertTableRow(table, orderData.getPartnerAddress().label, orderData.getPartnerAddress().address, NavigationButton.drawable(context, true), (vw) -> {
                    navigator.startNavigation(ll, lat, orderData.getPartnerName());
                });
            } else {
                insertTableRow(table, orderData.getPartnerAddress().label, orderData.getPartnerAddress().address, null, null);
            }
        } else {
            if (hasNavigation) {
                final double[] ll = orderData.getLongitude();
                final double[] lat = orderData.getLatitude();
                insertTableRow(table, null, null, NavigationButton.drawable(context, true), (vw) -> {
                    navigator.startNavigation(ll, lat, orderData.getPartnerName());
                });
            }
        }
        if (orderData.getPhoneNumbers() != null) {
            for (final LoadDisposedOrderTask.Adr num : orderData.getPhoneNumbers()) {
                if (hasSim) {
                    insertTableRow(table, num.label, num.address, context.getResources().getDrawable(R.drawable.btn_phone), x -> {
                        callIntent.setData(Uri.parse("tel:" + num.address));
                        context.startActivity(callIntent);
                    });
                } else
                    insertTableRow(table, num.label, num.address, null, null);
            }
        }
        if (orderData.getPlannedDuration() != null) {
            insertTableRow(table, context.getString(R.string.label_planned_duration), NF.format(orderData.getPlannedDuration()), null, null);
        }
        // set spans if necessary
        for (int i = 0; i < table.getChildCount(); i++) {
            final ViewGroup row = (ViewGroup) table.getChildAt(i);
            if (row.getChildCount() > 2) {
                for (int j = 0; j < table.getChildCount(); j++) {
                    final ViewGroup dataRow = (ViewGroup) table.getChildAt(j);
                    if (dataRow.getChildCount() == 2) {
                        TableRow.LayoutParams lp = new TableRow.LayoutParams();
                        lp.span = 2;
                        dataRow.getChildAt(1).setLayoutParams(lp);
                    }
                }
                break;
            }
        }
        // Entries flagged as details are kept out of the media list; if several are flagged, the
        // last one seen is shown.
        final List<MediaData> media = new ArrayList<>();
        MediaData htmlDetails = null;
        for (final MediaData m : orderData.getMedias()) {
            if (m.isDetails())
                htmlDetails = m;
            else
                media.add(m);
        }
        mediaView.setMedias(media.toArray(new MediaData[0]));

        final WebView wv = view.findViewById(R.id.detail_html);
        if (htmlDetails != null) {
            String htmlDetailsContent;
            // A read failure is logged and the WebView shows "???" instead of staying empty.
            try (InputStream inputStream = context.getContentResolver().openInputStream(htmlDetails.getUri())) {
                htmlDetailsContent = Files.getStringFromInputStream(inputStream);
            } catch (Exception ex) {
                AcoLog.w(TAG, "could not read media content", ex);
                htmlDetailsContent = "???";
            }
            wv.setVisibility(View.VISIBLE);
            // The initial zoom comes from the stored preference, so every detail page opens at the
            // same scale.
            wv.setInitialScale(Preferences.getStoredWebviewScale(context));
            wv.loadDataWithBaseURL(null, htmlDetailsContent, "text/html", "UTF-8", null);
            wv.requestLayout();
        } else {
            wv.setVisibility(View.GONE);
        }
    }

    /**
     * @param btnImage may be null to hide the button
     */
    private static void insertTableRow(final TableLayout table, final String label, final String content, final Drawable btnImage, final View.OnClickListener listener) {
        final LayoutInflater inflater = (LayoutInflater) table.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final TableRow row = (TableRow) inflater.inflate(R.layout.object_detail_row, null, false);
        table.addView(row);
        final TextView labelTextView = row.findViewById(R.id.label);
        labelTextView.setText(label);
        final TextView contentTextView = row.findViewById(R.id.content);
        contentTextView.setText(content);
        final ImageButton btn = row.findViewById(R.id.button);
        // INVISIBLE keeps the button's space in the row, so label and content columns stay aligned
        // with rows that do have a button.
        if (btnImage == null)
            btn.setVisibility(View.INVISIBLE);
        else {
            btn.setImageDrawable(btnImage);
            btn.setOnClickListener(listener);
        }
    }
}
