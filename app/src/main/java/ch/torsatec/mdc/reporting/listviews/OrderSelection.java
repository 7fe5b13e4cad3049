/*
 * Lets the user find and pick an order from the order content provider in an expandable list, or
 * only view orders when started read-only. Intent extras set the mode: a group id limits the
 * query, a server id with the read-only flag limits it to one order, and the report date and "new"
 * button flag are optional. Text typed in the search field rebuilds the CursorLoader query;
 * expanding a group marks its server id as the selection, enables OK and loads its details
 * asynchronously into the child view through OrderDetail. OK looks up that order's row and returns
 * it to the caller; cancel and "new" return plain result codes. selectedServerId and the two
 * read-only flags are shared by the listeners, the loader and the adapter.
 */
package ch.torsatec.mdc.reporting.listviews;

import android.app.Activity;
import android.app.ExpandableListActivity;
import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import ch.torsatec.mdc.common.InsetsHelper;
import ch.torsatec.mdc.common.settings.Preferences;
import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.common.widget.ListWithExpandableDetailAdapter;
import ch.torsatec.mdc.provider.config.Configuration;
import ch.torsatec.mdc.provider.tasks.LoadDisposedOrderTask;
import ch.torsatec.mdc.provider.tasks.MediaData;
import ch.torsatec.mdc.reporting.R;
import ch.torsatec.mdc.reporting.navigation.Navigator;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OrderSelection extends ExpandableListActivity implements LoaderManager.LoaderCallbacks {

    public static final String PARTNER_ID_KEY = "partnerId";
    public static final String PARTNER_NAME_KEY = "name";
    public static final String SERVER_ID_KEY = "serverId";
    public static final String GROUP_ID_KEY = "orderGroupId";
    public static final String READ_ONLY_KEY = "readOnly";
    public static final String NEW_BUTTON_KEY = "canCreateNew";
    public static final String REPORTDATE_KEY = "reportDate";

    /**
     * Returned without data when the "new" button is pressed; it differs from RESULT_OK and
     * RESULT_CANCELED, so the caller can tell the three apart.
     */
    public static final int RESULT_CREATE_NEW = 1000;

    private static final String TAG = OrderSelection.class.getSimpleName();

    private static final NumberFormat NF = new DecimalFormat("##0.##");

    private static final int ORDER_LOADER = 1;

    /**
     * Used as the single query argument for groupServerId whenever the activity is not in
     * read-only multiple mode.
     */
    private String groupId = "???";
    ListWithExpandableDetailAdapter adapter;
    /**
     * Holds the server id of the expanded order, or null when none is selected; in read-only
     * single mode it also carries the order passed in by the caller.
     */
    String selectedServerId = null;
    ImageButton okButton;

    /**
     * At most one of the two flags is true: single when read-only with a server id, multiple when
     * read-only without one.
     */
    boolean readOnlySingleEntry = false;
    boolean readOnlyMultipleEntries = false;

    Navigator navigator;

    /**
     * Passed to OrderDetail to detect orders already reported on that day; it falls back to the
     * current time when no positive value is passed in.
     */
    Date reportDate;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(Preferences.getScreenOrientation(this));

        final ViewGroup view = (ViewGroup) getLayoutInflater().inflate(R.layout.expandable_pick_list, null);
        setContentView(view);

        InsetsHelper.handleInsets(view);

        if (getIntent() != null && getIntent().getExtras().getString(GROUP_ID_KEY) != null) {
            groupId = getIntent().getExtras().getString(GROUP_ID_KEY);
        }

        final boolean readonly = getIntent().getExtras().getBoolean(READ_ONLY_KEY);

        if (getIntent() != null && getIntent().getExtras().getString(SERVER_ID_KEY) != null) {
            // A server id makes the read-only flag select single-entry mode, where the loader
            // shows only that order.
            selectedServerId = getIntent().getExtras().getString(SERVER_ID_KEY);
            readOnlySingleEntry = readonly;
            readOnlyMultipleEntries = false;
        } else {
            readOnlyMultipleEntries = readonly;
            readOnlySingleEntry = false;
        }

        if (getIntent() != null && getIntent().getExtras().getLong(REPORTDATE_KEY, -1) > 0) {
            reportDate = new Date(getIntent().getExtras().getLong(REPORTDATE_KEY));
        } else {
            reportDate = new Date();
        }

        if (readOnlyMultipleEntries)
            setTitle(R.string.title_display_multiple_orders);
        else if (readOnlySingleEntry)
            setTitle(R.string.title_display_single_order);
        else
            setTitle(R.string.title_select_order);

        final TextView searchText = findViewById(R.id.search_text);
        searchText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                // Typing clears the selection; in read-only single mode this also drops the
                // server-id condition from the next query.
                selectedServerId = null;
                performSearch(s.toString());
            }

            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            public void afterTextChanged(final Editable s) {
            }
        });
        okButton = findViewById(R.id.ok_button);
        // Resolves the selected server id to its content row and returns the row URI together with
        // partner name, server id and partner id; if the query finds no row the activity stays
        // open.
        okButton.setOnClickListener(x -> {
            if (selectedServerId != null) {
                final ContentResolver resolver = getContentResolver();
                final Uri orderUri = Uri.withAppendedPath(Configuration.Order.CONTENT_URI, selectedServerId);
                try (Cursor cur = resolver.query(orderUri, new String[]{BaseColumns._ID, "partnerId", "partnerName"}, null,
                        null, null)) {
                    if (cur.moveToNext()) {
                        final long rowId = cur.getLong(0);
                        final Uri selectedRow = ContentUris.withAppendedId(Configuration.Order.CONTENT_URI, rowId);
                        final Intent intent = new Intent();
                        intent.setData(selectedRow);
                        intent.putExtra(OrderSelection.PARTNER_NAME_KEY, cur.getString(2));
                        intent.putExtra(OrderSelection.SERVER_ID_KEY, selectedServerId);
                        intent.putExtra(OrderSelection.PARTNER_ID_KEY, cur.getString(1));
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }
            }
        });
        if (readOnlySingleEntry || readOnlyMultipleEntries) {
            okButton.setVisibility(View.GONE);
        }

        if (getIntent() != null && getIntent().getBooleanExtra(NEW_BUTTON_KEY, false)) {
            final ImageButton newButton = findViewById(R.id.new_button);
            newButton.setVisibility(View.VISIBLE);
            newButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    setResult(RESULT_CREATE_NEW);
                    finish();
                }
            });
        }

        final ImageButton cancel = findViewById(R.id.cancel_button);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });

        // Group rows show partner name, order name and, when present, the related product name;
        // the child view holds the order detail table.
        adapter = new ListWithExpandableDetailAdapter(this, R.layout.order_group_open, R.layout.order_group_closed, R.layout.object_detail) {

            @Override
            protected void bindGroupView(final View view, final Context context, final Cursor cursor, final boolean isExpanded) {
                final long _id = cursor.getLong(OrderQuery.COL_ID);
                final String serverId = cursor.getString(OrderQuery.COL_SERVER_ID);
                final String partnerName = cursor.getString(OrderQuery.COL_PARTNER_NAME);
                final String orderName = cursor.getString(OrderQuery.COL_ORDER_NAME);
                final String relProductName = cursor.isNull(OrderQuery.COL_RELATED_PRODUCT_NAME) ? null : cursor.getString(OrderQuery.COL_RELATED_PRODUCT_NAME);

                ((TextView) view.findViewById(R.id.line1)).setText(partnerName);
                ((TextView) view.findViewById(R.id.line2)).setText(orderName);
                TextView relProductNameView = (TextView) view.findViewById(R.id.line3);
                if (relProductName == null)
                    relProductNameView.setVisibility(View.GONE);
                else {
                    relProductNameView.setVisibility(View.VISIBLE);
                    relProductNameView.setText(relProductName);
                }
            }

            @Override
            public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, final View convertView, final ViewGroup parent) {
                // The order's _id is stored as the child view's tag, so a recycled view for the
                // same order is returned as is and its details are not loaded again.
                final Long contactId = ((Cursor) adapter.getGroup(groupPosition)).getLong(OrderQuery.COL_ID);
                if (convertView == null || !contactId.equals(convertView.getTag())) {
                    AcoLog.d(OrderSelection.TAG, "create new View contactId:" + contactId + " convert:" + (convertView != null ? convertView.getTag() : "NULL"));
                    // Passing null instead of convertView forces a fresh child view, so details of
                    // another order never remain in the new one.
                    final ViewGroup childView = (ViewGroup) super.getChildView(groupPosition, childPosition, isLastChild, null, parent);
                    childView.setTag(contactId);
                    new LoadDisposedOrderTask(OrderSelection.this) {

                        @Override
                        protected void onPostExecute(final LoadDisposedOrderTask.OrderData data) {
                            if (data != null) {
                                // In read-only single mode the report date is withheld, so no
                                // same-day notice appears.
                                OrderDetail.load(childView, data, readOnlySingleEntry ? null : reportDate, navigator);
                            } else {
                                AcoLog.w(OrderSelection.TAG, "orderData was null");
                            }
                        }
                    }.execute(ContentUris.withAppendedId(Configuration.Order.CONTENT_URI, contactId));
                    return childView;
                } else {
                    return convertView;
                }
            }

        };

        final ExpandableListView listView = (ExpandableListView) findViewById(android.R.id.list);
        // Only one group stays expanded: the others are collapsed first, because each collapse
        // clears the selection and disables OK, and only afterwards is the new group's server id
        // stored.
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(final int groupPosition) {
                for (int i = 0; i < adapter.getGroupCount(); i++) {
                    if (listView.isGroupExpanded(i) && i != groupPosition) {
                        listView.collapseGroup(i);
                    }
                }
                if (readOnlySingleEntry || readOnlyMultipleEntries) {
                    // nothing to do
                } else {
                    Cursor c = (Cursor) adapter.getGroup(groupPosition);
                    selectedServerId = c.getString(OrderQuery.COL_SERVER_ID);
                    okButton.setEnabled(true);
                }
            }
        });

        listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            @Override
            public void onGroupCollapse(int groupPosition) {
                selectedServerId = null;
                okButton.setEnabled(false);
            }
        });

        setListAdapter(adapter);

        navigator = new Navigator(this);

        // The first search runs with null text, so the query has no LIKE condition and lists every
        // order that the mode allows.
        performSearch(null);
    }

    /**
     * Collapses every open group, disables OK and rebuilds the order loader with the new search
     * text; a null text means no text filter.
     */
    protected void performSearch(final String searchFor) {
        // collapse "selected order"
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            if (getExpandableListView().isGroupExpanded(i)) {
                getExpandableListView().collapseGroup(i);
            }
        }
        // perform search
        final Bundle search = new Bundle();
        search.putString(PARTNER_NAME_KEY, searchFor);

        // disable OK Button
        okButton.setEnabled(false);
        // restart the Loader
        final LoaderManager mgr = getLoaderManager();
        // Destroying first is needed because initLoader would reuse an existing loader with its
        // old arguments; forceLoad then starts the query right away.
        mgr.destroyLoader(ORDER_LOADER);
        mgr.initLoader(ORDER_LOADER, search, this).forceLoad();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the Navigator created in onCreate.
        navigator.disconnect();
    }

    @Override
    public Loader onCreateLoader(final int id, final Bundle args) {
        final String name = args.getString(PARTNER_NAME_KEY);
        AcoLog.d(TAG, "search: " + name + " group: " + groupId);

        final StringBuilder where = new StringBuilder();
        final List<String> args_list = new ArrayList<>();

        if (!readOnlyMultipleEntries) {
            where.append("groupServerId").append(" = ? ");
            args_list.add(groupId);
        } else {
            where.append("groupServerId").append(" is not null");
        }
        if (name != null) {
            where.append(" AND ").append("(").append("partnerName").append(" LIKE ? ");
            where.append(" OR ").append("name").append(" LIKE ? ").append(" OR ").append("searchKey").append(" LIKE ? )");
            args_list.add("%" + name + "%");
            args_list.add("%" + name + "%");
            args_list.add("%" + name + "%");
        }

        // The server-id condition only applies while a server id is still set, so after typing in
        // single mode the query falls back to the group filter.
        if (readOnlySingleEntry) {
            if (selectedServerId != null) {
                where.append(" AND ").append("serverId").append(" = ?");
                args_list.add(selectedServerId);
            }
        }

        return new CursorLoader(this, Configuration.Order.CONTENT_URI, OrderQuery.PROJECTION, where.toString(), args_list.toArray(new String[0]),
                OrderQuery.SORT_ORDER);
    }

    @Override
    public void onLoaderReset(final Loader loader) {
        if (loader.getId() != ORDER_LOADER)
            return;
        // Swapping in null drops the old cursor so the adapter no longer reads from it.
        adapter.swapCursor(null);
    }

    @Override
    public void onLoadFinished(final Loader loader, final Object data) {
        if (loader.getId() == ORDER_LOADER) {
            final Cursor cursor = (Cursor) data;
            adapter.swapCursor(cursor);
            // A single hit is expanded at once; the expand listener then selects it and enables OK
            // unless the activity is read-only.
            if (cursor.getCount() == 1) {
                getExpandableListView().expandGroup(0);
            }
        }
    }

    /**
     * Converts the first and last visible flat positions to group numbers and unchecks the
     * selector radio button in the list children at those indices, skipping children or buttons
     * that are missing.
     */
    protected void deselectAll() {
        final ExpandableListView lv = getExpandableListView();
        final int firstPosition = ExpandableListView.getPackedPositionGroup(lv.getExpandableListPosition(lv.getFirstVisiblePosition()));
        final int lastPosition = ExpandableListView.getPackedPositionGroup(lv.getExpandableListPosition(lv.getLastVisiblePosition()));
        for (int i = firstPosition; i <= lastPosition; i++) {
            final ViewGroup group = (ViewGroup) lv.getChildAt(i);
            if (group != null) {
                final RadioButton btn = group.findViewById(R.id.selector);
                if (btn != null) {
                    btn.setChecked(false);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // orientation might have changed in the settings
        final int currentOrientation = getRequestedOrientation();
        final int newOrientation = Preferences.getScreenOrientation(this);
        // The orientation is set again only when the stored preference differs from the one in
        // effect.
        if (currentOrientation != newOrientation) {
            setRequestedOrientation(newOrientation);
        }
    }

    private static final class OrderQuery {

        /**
         * Sorts by partner name, then order name, using localized collation.
         */
        static final String SORT_ORDER = "partnerName COLLATE LOCALIZED ASC, name COLLATE LOCALIZED ASC";

        static final String[] PROJECTION = {BaseColumns._ID, "serverId", "partnerName", "name", "partnerId", "relatedProductName"};

        /**
         * These indices must follow the order of PROJECTION; changing one requires changing the
         * other.
         */
        static final int COL_ID = 0;
        static final int COL_SERVER_ID = 1;
        static final int COL_PARTNER_NAME = 2;
        static final int COL_ORDER_NAME = 3;
        static final int COL_PARTNER_ID = 4;
        static final int COL_RELATED_PRODUCT_NAME = 5;
    }

    /**
     * Shows one popup entry per media item, using the array index as item id and an icon chosen by
     * MIME type; other MIME types get no icon.
     */
    private void showMediaPopup(final MediaData[] mediaData, final View btnView) {
        final PopupMenu popup = new PopupMenu(this, btnView);
        // hack to show icons
        try {
            // Looks for a declared field named mPopup on the PopupMenu and, if found, calls
            // setForceShowIcon(true) on its value by reflection so item icons are displayed; any
            // failure is only logged and the menu opens without forced icons.
            Field[] fields = popup.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popup);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception x) {
            AcoLog.d(TAG, "force Icon failed", x);
        }

        for (int i = 0; i < mediaData.length; i++) {
            final MenuItem item = popup.getMenu().add(Menu.NONE, i, Menu.NONE, mediaData[i].getName());
            final MediaData media = mediaData[i];
            switch (media.getMimeType()) {
                case "application/pdf":
                    item.setIcon(getResources().getDrawable(R.drawable.pdf));
                    break;
                case "image/png":
                case "image/jpeg":
                    item.setIcon(getResources().getDrawable(R.drawable.picture));
                    break;
                case "text/html":
                    item.setIcon(getResources().getDrawable(R.drawable.html));
                    break;
                case "text/plain":
                    item.setIcon(getResources().getDrawable(R.drawable.text));
                    break;
            }
            // Each listener captures its own media item, so a click opens the entry that was
            // selected.
            item.setOnMenuItemClickListener(mi -> {
                openMedia(media);
                return true;
            });
        }
        popup.show();
    }

    /**
     * Opens the media file in an external viewer via a FileProvider content URI; a missing or
     * unreadable file is logged and nothing opens.
     */
    private void openMedia(final MediaData media) {
        final File file = new File(media.getFileName());
        if (!file.exists() || !file.canRead()) {
            AcoLog.w(TAG, "cannot read from " + media.getFileName());
            return;
        }
        final Uri uri = FileProvider.getUriForFile(this, "ch.torsatec.mdc.files", file);
        AcoLog.d(TAG, "open file " + uri + " " + media.getMimeType());
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, media.getMimeType());
        // The read-permission flag lets the receiving app read the content URI; without it the
        // viewer could not open the file.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (Exception e) {
            AcoLog.e("error", "" + e);
        }
    }
}
