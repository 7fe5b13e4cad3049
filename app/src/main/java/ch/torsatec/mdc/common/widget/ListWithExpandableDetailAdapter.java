package ch.torsatec.mdc.common.widget;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import ch.torsatec.mdc.common.util.AcoLog;

/**
 * List adapter that expands list entries to show more details
 */
public abstract class ListWithExpandableDetailAdapter extends BaseExpandableListAdapter
{

    private final static String TAG = "ListWithExpandableDetailAdapter";

    protected LayoutInflater inflater;
    private Cursor cursor;

    private final int groupLayoutCollapsed;
    private final int groupLayoutExpanded;
    /**
     * While this is false, the getters return null or 0, and getGroupView and getChildView throw.
     */
    boolean dataValid = false;
    /**
     * The row id column.
     */
    private int rowIdColumn = -1;
    // A fixed detail view
    private View detailView;
    // The layoutResId
    private int detailViewId = -1;
    private Context context;
    /**
     * Created once and moved from cursor to cursor by swapCursor.
     */
    private MyContentObserver contentObserver = new MyContentObserver();
    private MyDataSetObserver dataSetObserver = new MyDataSetObserver();

    /**
     * Constructor  - Called by subclasses of this class
     *
     * @param context              the context - used for inflaters
     * @param groupLayoutExpanded  a layout resource used for the expanded view of a group
     * @param groupLayoutCollapsed a layout resource used for the collapsed view of a group
     */
    public ListWithExpandableDetailAdapter(Context context,
                                           int groupLayoutExpanded,
                                           int groupLayoutCollapsed)
    {
        this.groupLayoutCollapsed = groupLayoutCollapsed;
        this.groupLayoutExpanded = groupLayoutExpanded;
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Constructor - Called by subclasses of this class - Same as the above, except specifying a detail layout...
     *
     * @param context              the context - used for inflaters
     * @param groupLayoutExpanded  a layout resource used for the expanded view of a group
     * @param groupLayoutCollapsed a layout resource used for the collapsed view of a group
     * @param detailViewId         a layout resource used as detail view
     */
    public ListWithExpandableDetailAdapter(Context context,
                                           int groupLayoutExpanded,
                                           int groupLayoutCollapsed,
                                           int detailViewId)
    {
        this.groupLayoutCollapsed = groupLayoutCollapsed;
        this.groupLayoutExpanded = groupLayoutExpanded;
        this.context = context;
        this.detailViewId = detailViewId;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Constructor - Called by subclasses of this class - Same as the above, except specifying a single detail view...
     *
     * @param context              the context - used for inflaters
     * @param groupLayoutExpanded  a layout resource used for the expanded view of a group
     * @param groupLayoutCollapsed a layout resource used for the collapsed view of a group
     * @param detailView           a view returned as detail view when no view is to be reused
     */
    @Deprecated
    public ListWithExpandableDetailAdapter(Context context,
                                           int groupLayoutExpanded,
                                           int groupLayoutCollapsed,
                                           View detailView)
    {
        this.groupLayoutCollapsed = groupLayoutCollapsed;
        this.groupLayoutExpanded = groupLayoutExpanded;
        this.context = context;
        this.detailView = detailView;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Swap in a new Cursor, returning the old Cursor.
     *
     * @param newCursor The new cursor to be used.
     * @return Returns the previously set Cursor, or null if there was not one. If the given new Cursor is the same instance is the
     * previously set Cursor, null is also returned.
     */
    public Cursor swapCursor(Cursor newCursor)
    {
        // For the same instance nothing is re-registered, so observers are never added twice. The
        // old cursor is returned but not closed; closing it is left to the caller.
        if (newCursor == cursor)
        {
            return null;
        }
        Cursor oldCursor = cursor;
        if (oldCursor != null)
        {
            if (contentObserver != null)
            {
                oldCursor.unregisterContentObserver(contentObserver);
            }
            if (dataSetObserver != null)
            {
                oldCursor.unregisterDataSetObserver(dataSetObserver);
            }
        }
        cursor = newCursor;
        if (newCursor != null)
        {
            if (contentObserver != null)
            {
                newCursor.registerContentObserver(contentObserver);
            }
            if (dataSetObserver != null)
            {
                newCursor.registerDataSetObserver(dataSetObserver);
            }
            // A cursor without an "_id" column makes this throw IllegalArgumentException.
            rowIdColumn = newCursor.getColumnIndexOrThrow("_id");
            dataValid = true;
            // notify the observers about the new cursor
            notifyDataSetChanged();
        }
        else
        {
            // With no cursor the list shows no groups and every id is 0.
            rowIdColumn = -1;
            dataValid = false;
            // notify the observers about the lack of a data set
            notifyDataSetInvalidated();
        }

        return oldCursor;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        // all child ids are the same as the group ids
        return getGroupId(groupPosition);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent)
    {
        if (!dataValid)
        {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        // A group has exactly one child, so the child sits on the group's row.
        if (!cursor.moveToPosition(groupPosition))
        {
            throw new IllegalStateException("couldn't move cursor to position " +
                    groupPosition);
        }
        // reuse convertView, otherwise inflate a resource, or use the view from constructor
        return convertView != null ? convertView :
                (detailView == null ?
                        inflater.inflate(detailViewId, parent, false) :
                        detailView);
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        // return the cursor (it is - as it is -  usable for implementations)
        if (dataValid && cursor != null)
        {
            // The cursor itself is shared and moved here, so its values must be read before any
            // other adapter call moves it again. The move result is not checked; out of range, the
            // cursor is left before the first row or after the last.
            cursor.moveToPosition(groupPosition);
            return cursor;
        }
        return null;
    }

    @Override
    public int getGroupCount()
    {
        if (dataValid && cursor != null)
        {
            return cursor.getCount();
        }
        return 0;
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        // A row that cannot be reached gets id 0.
        if (dataValid && cursor != null && cursor.moveToPosition(groupPosition))
        {
            return cursor.getLong(rowIdColumn);
        }
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent)
    {
        if (!dataValid)
        {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        if (!cursor.moveToPosition(groupPosition))
        {
            // This only logs, so bindGroupView still runs with the cursor off any row.
            AcoLog.w(TAG, "couldn't move cursor to position " + groupPosition + " of " + cursor.getCount());
        }
        // Allow the subclass to bind a newly inflated view...
        // it is a good idea to create a new view... Because views are maintained and are rebound
        // when the data changes... If we always return the same view here - there will probably
        // be errors on a changing dataset
        final View v = inflater
                .inflate(isExpanded ? groupLayoutExpanded : groupLayoutCollapsed, parent,
                        false);
        bindGroupView(v, context, cursor, isExpanded);
        return v;
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return true;
    }

    /**
     * Called when our cursor notifies us that the content has changed.
     */
    protected void onContentChanged()
    {
        // Cursor.requery returns false when it fails, and that marks the data invalid. When it
        // succeeds it notifies the data set observer, which refreshes the list.
        Cursor currentCursor = cursor;
        if (currentCursor != null && !currentCursor.isClosed())
        {
            dataValid = cursor.requery();
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        return null;
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        // a single child displays all details
        return 1;
    }

    /**
     * Bind an existing view to the group row item's data
     *
     * @param groupView  the group's view
     * @param context    the interface to the application's global information
     * @param cursor     the cursor to get information from
     * @param isExpanded whether the group is expanded
     */
    protected abstract void bindGroupView(View groupView, Context context, Cursor cursor,
                                          boolean isExpanded);

    private class MyDataSetObserver extends DataSetObserver
    {

        @Override
        public void onChanged()
        {
            // Sets the data valid again, for example after a successful requery following an
            // earlier invalidation.
            dataValid = true;
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated()
        {
            dataValid = false;
            // notify the observers about the lack of a data set
            notifyDataSetInvalidated();
        }
    }

    /**
     * new Handler() binds to the Looper of the thread that builds the adapter, because this
     * observer is a field initializer. That thread must have a Looper, and onChange runs on it.
     */
    private class MyContentObserver extends ContentObserver
    {

        public MyContentObserver()
        {
            super(new Handler());
        }

        @Override
        public boolean deliverSelfNotifications()
        {
            // Changes reported by this same observer also trigger a requery.
            return true;
        }

        @Override
        public void onChange(boolean selfChange)
        {
            onContentChanged();
        }
    }
}
