/*
 * Shows a searchable, expandable list of contacts from the contacts content provider, with a
 * contact's details shown under its expanded group. Every search text change goes through
 * performSearch, and so does the more/less toggle between name-only and word-by-word search.
 * performSearch rebuilds the single cursor loader with the current search text. onCreateLoader
 * turns that text into a LIKE selection, and onLoadFinished swaps the resulting cursor into the
 * adapter. Expanding a group collapses all others, and its details are loaded asynchronously into
 * a newly inflated child view.
 */
package ch.torsatec.mdc.reporting.listviews;

import android.app.ExpandableListActivity;
import android.app.LoaderManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import ch.torsatec.mdc.common.InsetsHelper;
import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.common.widget.ListWithExpandableDetailAdapter;
import ch.torsatec.mdc.provider.contacts.Contacts;
import ch.torsatec.mdc.provider.tasks.LoadContactTask;
import ch.torsatec.mdc.reporting.R;

import java.util.ArrayList;
import java.util.List;

public class ContactList extends ExpandableListActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    static final String TAG = ContactList.class.getSimpleName();
    private final static String NAME_KEY = "name";
    private final static int CONTACT_LIST_LOADER = 0x0;
    ListWithExpandableDetailAdapter adapter;
    /**
     * searchAll selects word-by-word matching on the search1 column instead of a single substring
     * match on name. searchName stays null until the first text change, which lists all contacts.
     */
    private boolean searchAll = false;
    private String searchName = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup root = (ViewGroup) getLayoutInflater().inflate(R.layout.expandable_list, null);
        setContentView(root);
        InsetsHelper.handleInsets(root);

        TextView searchField = (TextView) findViewById(R.id.search_text);
        searchField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }


            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                // Groups are collapsed before the cursor changes, since their positions refer to
                // the old result.
                for (int i = 0; i < adapter.getGroupCount(); i++) {
                    if (ContactList.this.getExpandableListView().isGroupExpanded(i)) {
                        ContactList.this.getExpandableListView().collapseGroup(i);
                    }
                }
                // Clearing the field yields an empty string, which lists all contacts just as null
                // does.
                searchName = arg0.toString();
                performSearch();
            }


            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });


        ImageButton cancelButton = findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactList.this.finish();
            }
        });


        adapter = new ListWithExpandableDetailAdapter(this, R.layout.group_item_open, R.layout.group_item_closed, R.layout.object_detail) {

            @Override
            protected void bindGroupView(final View view, final Context context, Cursor cursor, final boolean isExpanded) {
                final String name = cursor.getString(ListQuery.COL_NAME);

                final TextView t = view.findViewById(R.id.name);
                t.setText(name);
            }

            @Override
            public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
                Cursor group = (Cursor) adapter.getGroup(groupPosition);
                // contactId is read from the group row at groupPosition and used both as view tag
                // and to build the contact uri.
                final Long contactId = group.getLong(ListQuery.COL_ID);
                final Uri uri = ContentUris.withAppendedId(Contacts.Contact.CONTENT_URI, contactId);


                // A recycled child view is kept only if its Long tag equals this contact's id.
                // Otherwise a new view is inflated with a null convertView and tagged. It is
                // returned at once and filled only when LoadContactTask delivers the data.
                if (convertView == null || !contactId.equals(convertView.getTag())) {
                    AcoLog.d(ContactList.TAG, "create new View contactId:" + contactId + " convert:" + (convertView != null ? convertView.getTag() : "NULL"));

                    View childView = super.getChildView(groupPosition, childPosition, isLastChild, null, parent);
                    childView.setTag(contactId);

                    new LoadContactTask(ContactList.this) {
                        @Override
                        protected void onPostExecute(LoadContactTask.ContactData data) {
                            ContactDetail.displayContactDetails(childView, data);
                        }
                    }.execute(uri);
                    return childView;
                }
                return convertView;
            }
        };
        setListAdapter(adapter);

        final ExpandableListView listView = (ExpandableListView) findViewById(android.R.id.list);
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Keeps at most one group expanded by collapsing every other expanded group.
                for (int i = 0; i < adapter.getGroupCount(); i++) {
                    if (listView.isGroupExpanded(i) && i != groupPosition) {
                        listView.collapseGroup(i);
                    }
                }
            }
        });

        listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            @Override
            public void onGroupCollapse(int groupPosition) {
            }
        });

        final ImageButton moreButton = (ImageButton) findViewById(R.id.more_button);
        final ImageButton lessButton = (ImageButton) findViewById(R.id.less_button);

        moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                moreButton.setVisibility(View.GONE);
                lessButton.setVisibility(View.VISIBLE);
                searchAll = true;
                performSearch();
            }
        });
        lessButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                lessButton.setVisibility(View.GONE);
                moreButton.setVisibility(View.VISIBLE);
                searchAll = false;
                performSearch();
            }
        });

        // Starts in name-only mode with the more button shown, and runs the first search for the
        // whole list.
        moreButton.setVisibility(View.VISIBLE);
        performSearch();
    }

    void performSearch() {
        Bundle bundle = new Bundle();
        bundle.putString(NAME_KEY, searchName);
        LoaderManager manager = getLoaderManager();
        // initLoader would reuse an existing loader with this id and ignore the new bundle, so the
        // loader is destroyed first; forceLoad then starts loading the new one.
        manager.destroyLoader(CONTACT_LIST_LOADER);
        manager.initLoader(CONTACT_LIST_LOADER, bundle, this).forceLoad();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        switch (id) {
            case CONTACT_LIST_LOADER:
                // bundle is the one built by performSearch, and name may be null.
                String name = bundle.getString(NAME_KEY);
                AcoLog.d(TAG, "search |" + name + "|");
                // Null or empty text selects every contact, sorted by name.
                if (TextUtils.isEmpty(name)) {
                    return new CursorLoader(this, Contacts.Contact.CONTENT_URI,
                            ListQuery.PROJECTION, null, null,
                            ListQuery.SORT_ORDER);
                } else {
                    StringBuilder where = new StringBuilder();
                    List<String> whereArgs = new ArrayList<>();

                    if (searchAll) {
                        // Each whitespace-separated word must appear in search1. For anna basel
                        // the selection is search1 like ? AND search1 like ? with args %anna% and
                        // %basel%. Leading or doubled whitespace yields an empty word, whose %%
                        // pattern matches any non-null value.
                        String[] names = name.split("\\s");
                        for (int q = 0; q < names.length; q++) {

                            // AND goes only between terms, never before the first one.
                            if (whereArgs.size() > 0) where.append(" AND ");
                            where.append("search1 like ? ");
                            whereArgs.add("%" + names[q] + "%");
                        }
                    } else {
                        where.append("name like ? ");
                        // Name-only mode matches the whole text, spaces included, as one substring
                        // of name.
                        whereArgs.add("%" + name + "%");
                    }

                    // Typed % and _ are bound as arguments, yet they still act as LIKE wildcards
                    // inside the pattern.
                    return new CursorLoader(this, Contacts.Contact.CONTENT_URI,
                            ListQuery.PROJECTION,
                            where.toString(), whereArgs.toArray(new String[0]),
                            ListQuery.SORT_ORDER);
                }
        }
        // Ids other than CONTACT_LIST_LOADER get no loader.
        return null;
    }

    /**
     * COL_NAME and COL_ID are indices into PROJECTION and must follow its order.
     */
    private static final class ListQuery {
        static final String[] PROJECTION = {"name", "_id"};

        /**
         * COLLATE LOCALIZED orders names by the device locale rather than by raw character codes.
         */
        static final String SORT_ORDER = "name COLLATE LOCALIZED ASC";
        static final int COL_NAME = 0;
        static final int COL_ID = 1;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case CONTACT_LIST_LOADER:
                adapter.swapCursor(cursor);
                break;
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case CONTACT_LIST_LOADER:
                // Dropping the cursor on reset, including the reset triggered by destroyLoader in
                // performSearch, stops the adapter from reading a cursor the loader is releasing.
                adapter.swapCursor(null);
                break;
        }
    }

}
