/*
 * Lets the user pick a contact from one contact group, or view one contact's details without
 * picking, in an expandable list where each row expands into a detail view that loads in the
 * background. The static pickContact entry resolves the group and any preselected contact off the
 * main thread, then starts this activity with extras. If the group has exactly one contact, it
 * skips the screen and hands that contact straight to the caller's result handler. Inside the
 * activity, typing or pressing the more/less buttons restarts one CursorLoader whose selection is
 * built from the search text, search mode and group id. The selected contact id is shared between
 * the radio buttons, group expansion, the search box and the OK button, and it is saved with the
 * other inputs when the activity is recreated.
 */
package ch.torsatec.mdc.reporting.listviews;

import android.app.Activity;
import android.app.ExpandableListActivity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import ch.torsatec.mdc.common.InsetsHelper;
import ch.torsatec.mdc.common.settings.Preferences;
import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.common.widget.ListWithExpandableDetailAdapter;
import ch.torsatec.mdc.provider.contacts.Contacts;
import ch.torsatec.mdc.provider.tasks.LoadContactTask;
import ch.torsatec.mdc.reporting.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Supports interactively choosing a contact, either read only or with ability
 * to select.
 * <p>
 * When invoked with an intent without the {@link #READ_ONLY_KEY} extra, it will
 * allow to select a contact, if one was chosen, the contact's name and server id
 * will be returned.
 * <p>
 * If {@link #READ_ONLY_KEY} is set to true in the intent, then it will allow to
 * browse through contact details but prevent selection. Returns
 * {@link android.app.Activity#RESULT_CANCELED} if cancelled, or
 * {@link android.app.Activity#RESULT_OK} if selected.
 * 
 * <p>
 * Both modes support searching by string by typing.
 */
public class ContactSelection extends ExpandableListActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Log tag; it is also used by the nested helper class when a reflective result delivery fails.
     */
    static final String TAG = ContactSelection.class.getSimpleName();

    /**
     * Output values will contain the selected contact's name.
     */
    public static final String NAME_KEY = "name";

    /**
     * Output values will contain the selected contact serverId.
     */
    public static final String SERVER_ID_KEY = "serverId";

    /*
     * Input values:
     */
    private static final String TITLE_KEY = "title";
    /**
     * Read from the start intent on first creation, or from the saved state on recreation, because
     * onSaveInstanceState writes these same keys back.
     */
    private static final String READ_ONLY_KEY = "readOnly";
    /**
     * Local row id of the contact to preselect and expand. It is not the server id that
     * pickContact receives.
     */
    private static final String CONTACT_ID_KEY = "id";
    /**
     * Row id of the contact group to list. When it is absent, the loader shows only the single
     * contact given by CONTACT_ID_KEY.
     */
    private static final String GROUP_ID_KEY = "contactGroup";

    /**
     * Inflated root view, kept so that window insets can be applied to it.
     */
    private View view;

    /**
     * When true, each whitespace-separated word of the search must match the search1 column; when
     * false, the whole text must match name.
     */
    private boolean searchAll = false;
    /**
     * Last text typed in the search box. It is null until the first edit, which the loader treats
     * the same as an empty search.
     */
    private String searchName = null;
    ImageButton okButton;

    /**
     * When true, selection is disabled and OK just closes with RESULT_OK and no data.
     */
    boolean readOnly = false;
    /**
     * Local row id of the currently chosen contact; null means nothing is chosen and OK does
     * nothing in pick mode.
     */
    Long selectedId = null;
    /**
     * Id of the row to expand once after the first load; onLoadFinished clears it so later
     * searches do not reopen it.
     */
    Long initialExpandedGroup = null;

    /**
     * Non-null only when browsing a group; it switches onCreateLoader between a group query and a
     * single-contact query.
     */
    Long groupId = null;

    ListWithExpandableDetailAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Orientation comes from app preferences instead of following the device.
        setRequestedOrientation(Preferences.getScreenOrientation(this));

        view = getLayoutInflater().inflate(R.layout.expandable_pick_list,
                null);
        setContentView(view);
        InsetsHelper.handleInsets(view);

        Bundle args;
        // On recreation the saved state replaces the intent extras, so changes made since the
        // start, such as the selected id, survive.
        if (savedInstanceState == null) {
            args = getIntent().getExtras();
        } else {
            args = savedInstanceState;
        }

        if (args.containsKey(TITLE_KEY)) {
            setTitle(args.getString(TITLE_KEY));
        }

        // getBoolean yields false when the key is missing, so the default is pick mode.
        readOnly = args.getBoolean(READ_ONLY_KEY);

        if (args.containsKey(CONTACT_ID_KEY)) {
            // The same id serves both as the current selection and as the row to expand after the
            // first load.
            initialExpandedGroup = selectedId = args.getLong(CONTACT_ID_KEY);
        }

        if (args.containsKey(GROUP_ID_KEY)) {
            groupId = args.getLong(GROUP_ID_KEY);
        }

        TextView searchText = (TextView) findViewById(R.id.search_text);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // if any are expanded, collapse them
                for (int i = 0; i < adapter.getGroupCount(); i++) {
                    // The list is about to be refilled, so expanded rows are collapsed first;
                    // otherwise expansion state would stay attached to positions that now hold
                    // other contacts.
                    if (getExpandableListView().isGroupExpanded(i)) {
                        getExpandableListView().collapseGroup(i);
                    }
                }

                // Any pending choice is dropped because the chosen contact may not appear in the
                // new results.
                if (!readOnly) {
                    selectedId = null;
                    okButton.setEnabled(false);
                }

                // The new text is kept in the field so that later more/less toggles rerun the same
                // search.
                searchName = s.toString();
                performSearch();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        okButton = (ImageButton) findViewById(R.id.ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In read-only mode OK only closes the screen; no contact data is returned.
                if (readOnly) {
                    setResult(RESULT_OK);
                    finish();
                    return;
                }

                // Without a selection the click is ignored and the activity stays open.
                if (selectedId != null) {
                    // return the selected contact's name and server id.
                    Bundle bundle = new Bundle();

                    Uri contact = ContentUris.withAppendedId(Contacts.Contact.CONTENT_URI, selectedId);

                    // Name and server id are read from the provider at click time, so the returned
                    // values are the stored ones and not what the row displays.
                    try (Cursor cursor = getContentResolver().query(contact, new String[] {
                            "name", "serverId"
                    }, null, null, null)) {
                        // we are only interested in the one that exists.
                        cursor.moveToNext();
                        // Column indexes 0 and 1 follow the order of the projection in the query
                        // above.
                        bundle.putString(NAME_KEY, cursor.getString(0));
                        bundle.putString(SERVER_ID_KEY, cursor.getString(1));
                    }

                    Intent returnValue = new Intent();
                    returnValue.putExtras(bundle);

                    setResult(RESULT_OK, returnValue);
                    finish();
                }
            }
        });

        // Cancel returns RESULT_CANCELED with no data in both modes.
        ImageButton cancelButton = (ImageButton) findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        // Set up our adapter
        adapter = new ListWithExpandableDetailAdapter(this,
                R.layout.group_item_single_selectable_open,
                R.layout.group_item_single_selectable_closed,
                R.layout.object_detail) {
            @Override
            protected void bindGroupView(View view, final Context context, Cursor cursor,
                    boolean isExpanded) {
                // Column indexes come from ListQuery, which matches the projection used by every
                // loader query in this class.
                String name = cursor.getString(ListQuery.COL_NAME);
                final long id = cursor.getLong(ListQuery.COL_ID);

                ((TextView) view.findViewById(R.id.name)).setText(name);
                // Row views are recycled, so the listener and the checked state are set again on
                // every bind.
                final RadioButton rb = ((RadioButton) view.findViewById(R.id.selector));
                // The listener is only attached in pick mode; in read-only mode the button is just
                // disabled.
                if (!readOnly) {
                    rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                // Checking the row that is already selected does nothing, which
                                // also stops the setChecked call below from looping back into a
                                // second selection.
                                if (selectedId == null || id != selectedId) {
                                    // this contact is being selected; deselect
                                    // all
                                    deselectAll();
                                    // deselectAll may have unchecked this very button along with
                                    // the others, so it is checked again.
                                    rb.setChecked(isChecked);

                                    selectedId = id;
                                    // readOnly is always false here because the listener is only
                                    // installed in pick mode, so this enables OK.
                                    okButton.setEnabled(!readOnly);
                                }
                            }
                        }

                    });
                } else {
                    rb.setEnabled(false);
                }

                // Runs after the listener is set, so restoring a recycled row's state fires the
                // listener only when this row is the selected one, and that case is ignored by the
                // check above.
                rb.setChecked(selectedId != null && selectedId.equals(id));
            }

            @Override
            public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                    ViewGroup parent) {
                View groupView = super.getGroupView(groupPosition, isExpanded, convertView, parent);

                // Without a group the loader queries one contact by id, and every row after the
                // first is hidden.
                if (groupPosition > 0 && groupId == null) {
                    // in read only mode, only display the first group
                    groupView.setVisibility(View.GONE);
                }

                return groupView;
            }

            @Override
            public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                    View convertView, ViewGroup parent) {
                // The detail view needs the contact id, so it is read from the group cursor at
                // this position.
                Cursor cursor = (Cursor) adapter.getGroup(groupPosition);

                Long id = cursor.getLong(ListQuery.COL_ID); // contact id
                Uri contact = ContentUris.withAppendedId(Contacts.Contact.CONTENT_URI, id);

                View v;
                // Detail views are tagged with their contact id and reused only for the same
                // contact; any other convertView gets a fresh view, so stale details from another
                // contact are never shown.
                if (convertView == null || !(id.equals(convertView.getTag()))) {
                    AcoLog.d(TAG,
                            "create new View contactId:" + id + " convert:"
                                    + (convertView != null ? convertView.getTag() : "NULL"));

                    v = super.getChildView(groupPosition, childPosition, isLastChild,
                            null, parent);
                    // The tag is set before the background load starts so that a later
                    // getChildView call for this contact can reuse the view.
                    v.setTag(id);

                    // load in the background
                    new LoadContactTask(ContactSelection.this) {
                        @Override
                        protected void onPostExecute(ContactData data) {
                            // insert data in view passed in
                            ContactDetail.displayContactDetails(v, data);
                        }
                    }.execute(contact);
                } else {
                    // Same contact as last time, so its already loaded details are returned as
                    // they are.
                    return convertView;
                }

                return v;
            }
        };

        // Only one group is kept open at a time, and in pick mode expanding a row also selects it.
        final ExpandableListView listView = (ExpandableListView) findViewById(android.R.id.list);
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // collapse all but the newly expanded one
                for (int i = 0; i < adapter.getGroupCount(); i++) {
                    if (listView.isGroupExpanded(i) && i != groupPosition) {
                        listView.collapseGroup(i);
                    }
                }

                // The group cursor supplies the contact id of the expanded row.
                Cursor cursor = (Cursor) adapter.getGroup(groupPosition);
                long id = cursor.getLong(ListQuery.COL_ID);
                // In pick mode, expanding a row counts as choosing it: OK is enabled and visible
                // radio buttons are cleared, while bindGroupView checks the button again on the
                // next rebind because selectedId now matches.
                if (!readOnly) {
                    selectedId = id;
                    okButton.setEnabled(true);

                    deselectAll();
                }
            }
        });

        listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                // nothing to do yet.
            }
        });

        // The more/less buttons switch between name matching and word-by-word search1 matching and
        // rerun the current search; exactly one of the two is visible at a time.
        final ImageButton moreButton = (ImageButton) findViewById(R.id.more_button);
        final ImageButton lessButton = (ImageButton) findViewById(R.id.less_button);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreButton.setVisibility(View.GONE);
                lessButton.setVisibility(View.VISIBLE);

                // Each word of the current text is now matched on its own against search1.
                searchAll = true;

                performSearch();
            }
        });
        lessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lessButton.setVisibility(View.GONE);
                moreButton.setVisibility(View.VISIBLE);
                
                // Back to matching the whole text against the name column.
                searchAll = false;
                
                performSearch();
            }
        });
        // The screen starts in name-matching mode, so the more button is shown.
        moreButton.setVisibility(View.VISIBLE); // default

        setListAdapter(adapter);

        performSearch();
    }

    /**
     * Passes the current search text to a freshly created loader; searchAll and groupId are read
     * from fields when onCreateLoader runs.
     */
    void performSearch() {
        Bundle bundle = new Bundle();
        bundle.putString(NAME_KEY, searchName);

        LoaderManager lm = getLoaderManager();
        // The old loader is destroyed first because initLoader would otherwise reuse it along with
        // its old arguments and ignore the new bundle.
        lm.destroyLoader(CONTACT_LIST_LOADER);
        // forceLoad starts the query at once.
        lm.initLoader(CONTACT_LIST_LOADER, bundle, this).forceLoad();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Written under the same keys that onCreate reads, so a recreated activity goes through
        // the same setup path.
        outState.putString(TITLE_KEY, getTitle().toString());
        outState.putBoolean(READ_ONLY_KEY, readOnly);
        // The selection is saved only when present; on restore, a missing key leaves both
        // selectedId and initialExpandedGroup null.
        if (selectedId != null) {
            outState.putLong(CONTACT_ID_KEY, selectedId);

            AcoLog.d(TAG, "saved selectedId " + selectedId);
        }
        if (groupId != null) {
            outState.putLong(GROUP_ID_KEY, groupId);
        }
    }

    /*
     * Contact choosing loader
     */
    private static final int CONTACT_LIST_LOADER = 0; // start at zero

    /**
     * Builds the contact list query from the search text, searchAll and groupId; only
     * CONTACT_LIST_LOADER is known, and any other id gets a null loader.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle arguments) {
        Loader<Cursor> loader;

        switch (id) {
            case CONTACT_LIST_LOADER:
                String search = arguments.getString(NAME_KEY);
                AcoLog.d(TAG, "search |" + search + "|");

                // With a group, the WHERE clause joins the optional search clauses and the group
                // condition with AND; without a group, the loader queries the single contact with
                // id selectedId.
                if (groupId != null) {
                    // Search within single group.

                    StringBuilder sb = new StringBuilder();
                    List<String> whereParams = new ArrayList<>();
                    if (!TextUtils.isEmpty(search)) {
                        // If query supplied, build "name like" param
                        if (searchAll) {
                            // For example, the text "anna bern" gives "search1 like ? AND search1
                            // like ?" with arguments "%anna%" and "%bern%", so every word must
                            // appear.
                            String[] parts = search.split("\\s");
                            for (int i = 0; i < parts.length; i++) {
                                if (whereParams.size() > 0) {
                                    sb.append(" AND ");
                                }

                                sb.append("search1 like ? ");
                                // The separator is added only once a parameter exists, so the
                                // first clause has no leading AND.
                                whereParams.add("%" + parts[i] + "%"); // unescaped
                            }
                        } else {
                            sb.append("name like ? ");
                            whereParams.add("%" + search + "%"); // unescaped
                        }
                    }

                    // For example, a name search "mo" in group 7 gives "name like ?  AND groupId =
                    // ?" with arguments "%mo%" and "7".
                    if (groupId != null) {
                        if (whereParams.size() > 0) {
                            sb.append(" AND ");
                        }

                        sb.append("groupId = ?");
                        whereParams.add(Long.toString(groupId));
                    }

                    // Passes a null selection when no clause was built; inside this group branch
                    // the group condition is always added, so that case does not arise here.
                    if (whereParams.isEmpty()) {
                        loader = new CursorLoader(this, Contacts.Contact.CONTENT_URI,
                                ListQuery.PROJECTION, null, null, ListQuery.SORT_ORDER);
                    } else {
                        loader = new CursorLoader(this, Contacts.Contact.CONTENT_URI,
                                ListQuery.PROJECTION, sb.toString(),
                                whereParams.toArray(new String[0]), ListQuery.SORT_ORDER);
                    }
                } else {
                    // Show single contact.
                    loader = new CursorLoader(this, ContentUris.withAppendedId(
                            Contacts.Contact.CONTENT_URI, selectedId), ListQuery.PROJECTION, null,
                            null, ListQuery.SORT_ORDER);
                }

                break;

            default:
                loader = null;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case CONTACT_LIST_LOADER:
                // The list should now be shown.

                adapter.swapCursor(data);

                // The initial contact is expanded and scrolled to only once; the field is cleared
                // afterwards so later searches leave the list alone.
                if (initialExpandedGroup != null) {
                    // open the proper one
                    for (int i = 0; i < adapter.getGroupCount(); i++) {
                        Cursor groupCursor = (Cursor) adapter.getGroup(i);
                        // The Long field is unboxed here, so ids are compared by value.
                        if (initialExpandedGroup == groupCursor.getLong(ListQuery.COL_ID)) {
                            getExpandableListView().expandGroup(i);
                            getExpandableListView().setSelection(i);

                            break;
                        }
                    }
                    // Cleared even when the contact is not in the results, so the expand step is
                    // tried only on the first load.
                    initialExpandedGroup = null;
                }

                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The adapter drops its cursor so that it no longer holds one the loader is about to
        // release.
        switch (loader.getId()) {
            case CONTACT_LIST_LOADER:
                // Clear the Cursor we were using with another call to the
                // same method.
                adapter.swapCursor(null);
                break;
        }
    }

    /**
     * Clears the radio buttons of the rows now on screen; rows that are off screen get their state
     * from selectedId when bindGroupView runs again.
     */
    protected void deselectAll() {
        // unselect all the others. must do this manually, because the child
        // views are reused.
        final ExpandableListView listView = getExpandableListView();
        // The visible flat positions are converted to group indexes to bound the loop; k walks the
        // list's child views from the first visible one.
        int firstGroup = ExpandableListView
                .getPackedPositionGroup(listView.getExpandableListPosition(listView
                        .getFirstVisiblePosition()));
        int lastGroup = ExpandableListView
                .getPackedPositionGroup(listView.getExpandableListPosition(listView
                        .getLastVisiblePosition()));
        // Missing children and rows without a selector view are skipped.
        for (int k = 0, i = firstGroup; i <= lastGroup; i++, k++) {
            ViewGroup child = (ViewGroup) listView.getChildAt(k);
            if (child != null) {
                RadioButton rb = ((RadioButton) child.findViewById(R.id.selector));
                if (rb != null) {
                    rb.setChecked(false);
                }
            }
        }
    }

    //
    // Static helpers to start an activity for result.
    //

    private static class ActivityOrFragment {

        private Activity activity;
        private Fragment fragment;

        /**
         * Any object that is not a Fragment is cast to Activity, so a caller must pass one of the
         * two.
         */
        ActivityOrFragment(Object activityOrFragment) {
            if (activityOrFragment instanceof Fragment) {
                this.fragment = (Fragment) activityOrFragment;
            } else {
                this.activity = (Activity) activityOrFragment;
            }
        }

        /**
         * For a fragment this is its host activity, which can be null when the fragment is not
         * attached.
         */
        Context getContext() {
            if (fragment != null) {
                return fragment.getActivity();
            }

            return activity;
        }

        /**
         * Sends the request through the fragment when one is present, so that the fragment's own
         * onActivityResult receives the reply.
         */
        void startActivityForResult(Intent activity, int requestCode) {
            if (fragment != null) {
                fragment.startActivityForResult(activity, requestCode);
            } else {
                this.activity.startActivityForResult(activity, requestCode);
            }
        }

        void startActivity(Intent activity) {
            if (fragment != null) {
                fragment.startActivity(activity);
            } else {
                this.activity.startActivity(activity);
            }
        }

        /**
         * Delivers a result as if it came from a started activity; pickContact uses this when it
         * can answer without showing the screen.
         */
        void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            } else {
                // fake the call
                try {
                    // Activity declares onActivityResult as protected. Invoking Activity's own
                    // method runs the activity's override, public or protected.
                    Method method = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class,
                            Intent.class);
                    method.setAccessible(true);
                    method.invoke(activity, requestCode, resultCode, data);
                } catch (Throwable t) {
                    // Any failure, including one thrown by the caller's handler, is only logged,
                    // so the caller then receives no result.
                    AcoLog.w(TAG, "returning result failed for class " + this.activity.getClass()
                            .getName(), t);
                }
            }
        }
    }

    /**
     * Entry point: viewOnly requires selectedServerId and opens that contact's details without
     * returning a result; otherwise groupUri is required and the reply arrives through
     * onActivityResult with requestCode.
     */
    public static void pickContact(final Object activityOrFragment, final int requestCode, String groupUri,
            String title, String selectedServerId, boolean viewOnly) {
        // Each mode's required argument is checked before any background work starts.
        if (viewOnly && selectedServerId == null) {
            throw new RuntimeException("serverId required if readOnly");
        } else if (!viewOnly && groupUri == null) {
            throw new RuntimeException("groupId required if not readOnly");
        }

        // Wraps the caller so the same code can start activities and return results for either an
        // activity or a fragment.
        final ActivityOrFragment requester = new ActivityOrFragment(activityOrFragment);

        // Background tasks add more extras to this intent before it is sent, so it must not be
        // started until onPostExecute.
        final Intent startIntent = new Intent(Intent.ACTION_PICK, Contacts.Contact.CONTENT_URI,
                requester.getContext(), ContactSelection.class);
        if (title != null) {
            startIntent.putExtra(TITLE_KEY, title);
        }
        startIntent.putExtra(READ_ONLY_KEY, viewOnly);

        // Pick mode: the background task returns an Intent when it can answer directly, a Long to
        // preselect a contact, or null to open the plain group list.
        if (!viewOnly) {
            new AsyncTask<Void, Void, Object>() {
                @Override
                protected Object doInBackground(Void... unused) {
                    // if the group has a single member, return it directly
                    long rowId;

                    // get group id
                    // groupUri is partial uri
                    Uri thisGroup = Uri.withAppendedPath(Contacts.Group.CONTENT_URI, groupUri);

                    // groupUri is appended as a path segment to the group content URI; the first
                    // row's _id becomes the group row id.
                    try (Cursor cursor = requester.getContext().getContentResolver().query(
                            thisGroup, new String[] {"_id"}, null, null, null)) {
                        cursor.moveToNext();

                        rowId = cursor.getLong(0);
                    }

                    // The group id is always added in pick mode, so the activity searches inside
                    // this group.
                    startIntent.putExtra(GROUP_ID_KEY, rowId);

                    // find contact record to open
                    try (Cursor cursor = requester.getContext().getContentResolver().query(
                            Contacts.Contact.CONTENT_URI, new String[] {
                                    "_id",
                                    "name",
                                    "serverId"
                            }, "groupId = ?", new String[] {
                                    Long.toString(rowId)
                            }, null)) {
                        // The projection order _id, name, serverId matches the ListQuery indexes
                        // used to read this cursor.
                        if (cursor.moveToFirst()) {
                            Uri contact = ContentUris.withAppendedId(Contacts.Contact.CONTENT_URI,
                                    cursor.getLong(ContactSelection.ListQuery.COL_ID));
                            
                            String name = cursor.getString(ListQuery.COL_NAME);
                            String serverId = cursor.getString(ListQuery.COL_SERVER_ID);
                            
                            // A second row means a real choice remains; with exactly one member
                            // the screen is skipped and its URI, name and server id are returned.
                            if (!cursor.moveToNext()) {
                                // there is only one - reuse contact to return data
                                Intent contactData = new Intent();
                                contactData.setData(contact);
                                contactData.putExtra(NAME_KEY, name);
                                contactData.putExtra(SERVER_ID_KEY, serverId);
                                
                                // fake a result and directly return
                                return contactData;
                            }
                        }
                    }

                    // The server id is resolved to a local row id because the activity selects and
                    // expands rows by _id.
                    if (selectedServerId != null) {
                        try (Cursor cursor = requester.getContext().getContentResolver().query(
                                Uri.withAppendedPath(Contacts.Contact.CONTENT_URI, selectedServerId),
                                new String[] {"_id"}, null, null, null)) {
                            if (cursor.moveToFirst()) {
                                // found the contact
                                return cursor.getLong(0);
                            }
                        }
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Object result) {
                    // The dispatch runs on the main thread and depends on the type of the
                    // background result.
                    if (result == null) {
                        requester.startActivityForResult(startIntent, requestCode);
                    } else if (result instanceof Intent) {
                        // A single-member group never opens the screen; the caller gets RESULT_OK
                        // with data at once.
                        requester.onActivityResult(requestCode, Activity.RESULT_OK, (Intent) result);
                    } else if (result instanceof Long) {
                        // select this one and open right away
                        startIntent.putExtra(CONTACT_ID_KEY, (Long) result);
                        requester.startActivityForResult(startIntent, requestCode);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // View-only mode: only the contact's row id is looked up, and the screen is started
            // without a request code, so no result comes back.
            new AsyncTask<Void, Void, Long>() {
                @Override
                protected Long doInBackground(Void... unused) {
                    // find contact record to open

                    try (Cursor cursor = requester.getContext().getContentResolver()
                            .query(Uri.withAppendedPath(Contacts.Contact.CONTENT_URI,
                                            selectedServerId), new String[] {"_id"}, null, null,
                                    null)) {
                        // When no contact matches, null is returned and the id extra is stored as
                        // null.
                        if (cursor.moveToFirst()) {
                            // found the contact
                            return cursor.getLong(0);
                        }
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Long contactId) {
                    // With no group id in the extras, the activity loads only this contact and
                    // hides all rows after the first.
                    startIntent.putExtra(CONTACT_ID_KEY, contactId);
                    requester.startActivity(startIntent);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * The query projection (for speed) for storing all contact data needed for
     * display in a single query.
     */
    private static final class ListQuery {
        /**
         * Sorts by name with the collation of the current locale.
         */
        private static final String SORT_ORDER = "name COLLATE LOCALIZED ASC";

        /**
         * Shared by the list loaders; column order must stay in step with the COL_ constants
         * below.
         */
        static final String[] PROJECTION = new String[] {
                "_id", // 0
                "name", // 1
                "serverId" // 2
        };

        /**
         * Indexes into PROJECTION, also used in pickContact on a query that lists the same three
         * columns in the same order.
         */
        static final int COL_ID = 0;
        static final int COL_NAME = 1;
        static final int COL_SERVER_ID = 2;
    }
}
