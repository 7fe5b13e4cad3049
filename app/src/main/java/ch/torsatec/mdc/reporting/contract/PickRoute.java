/*
 * Lets the user pick one order group ("route") of the type given in the starting intent, narrowed
 * by an assignee chosen in a spinner, and returns the pick as the activity result. onCreate sizes
 * the window and sets up both adapters, then starts PrepareRoutesTask, which reads order groups
 * and resources off the main thread into a PreparedRoutes holder. The task's onPostExecute stores
 * that holder, fills the spinner and applies a preselection. applySelection and onListItemClick
 * both read preparedRoutes, so they rely on the task having finished.
 */
package ch.torsatec.mdc.reporting.contract;

import android.app.Activity;
import android.app.ListActivity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import ch.torsatec.mdc.common.InsetsHelper;
import ch.torsatec.mdc.common.settings.Preferences;
import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.provider.config.Configuration;
import ch.torsatec.mdc.reporting.R;

import net.welvobex.model.interface1.cci.OrderGroupType;

public class PickRoute extends ListActivity
{
    private final static String TAG = PickRoute.class.getSimpleName();

    /**
     * One order group row built by PrepareRoutesTask; toString returns the name so the plain
     * ArrayAdapter rendering shows it, and assignedId holds the resourceId column that is matched
     * against Selection.id.
     */
    static final class Route
    {
        long    id;
        String  serverId;
        String  assignedId;
        String  name;
        String  description;
        /**
         * Read from the plannedExecutionAt column but returned to the caller under the
         * ROUTE_PLANNED_EXECUTION_AT key, whose value is "nextExecutionAt".
         */
        long    plannedExecutionAt;

        @Override
        public String toString()
        {
            return name;
        }
    }

    /**
     * One resource offered in the spinner; id comes from the resource's serverId and is compared
     * with Route.assignedId, and toString supplies the dropdown text.
     */
    static final class Selection
    {
        String  id;
        String  name;

        @Override
        public String toString()
        {
            return name;
        }
    }

    /**
     * Extra keys of the result intent built in onListItemClick; ROUTE_TYPE_KEY is instead read
     * from the starting intent.
     */
    public static final String ROUTE_NAME_KEY = "name";
    public static final String ROUTE_SERVERID_KEY = "serverId";
    public static final String ROUTE_PLANNED_EXECUTION_AT = "nextExecutionAt";
    public static final String ROUTE_ASSIGNET_TO_KEY = "assignedTo";

    public static final String ROUTE_TYPE_KEY = "groupType";

    OrderGroupType          orderGroupType;
    Spinner                 selections;
    PreparedRoutes          preparedRoutes;
    ArrayAdapter<Route>     listAdapter;
    ArrayAdapter<Selection> spinnerAdapter;

    private final static int ROUTE_LOADER = 1;

    /**
     * Holds the background query result: routes ordered by plannedExecutionAt ascending,
     * selections ordered by sortKey, and initialSelection taken from the stored resource id, which
     * can be null.
     */
    static class PreparedRoutes
    {
        Route[]     routes;
        Selection[] selections;
        String      initialSelection;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(Preferences.getScreenOrientation(this));

        // The caller must pass a valid OrderGroupType ordinal under ROUTE_TYPE_KEY; the default -1
        // is not an index of values(). The same ordinal later filters the route query.
        orderGroupType = OrderGroupType.values()[getIntent().getIntExtra(ROUTE_TYPE_KEY, -1)];

        if (orderGroupType == OrderGroupType.SCHEDULED_TRANSPORTATION)
        {
            setTitle(R.string.title_select_disposed_route);
        }
        else
        {
            setTitle(R.string.title_select_route);
        }

        ViewGroup content = (ViewGroup) getLayoutInflater().inflate(R.layout.route_list, null);
        setContentView(content);
        InsetsHelper.handleInsets(content);

        // Shrinks the window to the display size minus the dialog margins, e.g. a 1080 px wide
        // display with a 120 px horizontal margin gives a 960 px wide window.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = getWindowManager();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getWindow().getAttributes());
        params.width = displayMetrics.widthPixels - getResources().getDimensionPixelSize(R.dimen.dialogMarginHorizontal);
        params.height = displayMetrics.heightPixels - getResources().getDimensionPixelSize(R.dimen.dialogMarginVertical);
        getWindow().setAttributes(params);

        // Inflates a fresh row on every call without reusing convertView, and hides the
        // description line when the route has no description.
        listAdapter = new ArrayAdapter<Route>(this, R.layout.route_item)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View row = inflater.inflate(R.layout.route_item, parent, false);
                Route item = this.getItem(position);
                TextView nameView = row.findViewById(R.id.name);
                TextView textView = row.findViewById(R.id.description);

                nameView.setText(item.name);
                if (item.description != null)
                {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(item.description);
                }
                else
                {
                    textView.setVisibility(View.GONE);
                }

                return row;
            }
        };

        spinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item);
        selections = findViewById(R.id.assignedTo);
        selections.setAdapter(spinnerAdapter);
        // Picking a resource refilters the list. Entries exist only after onPostExecute has added
        // them, by which time preparedRoutes is already set.
        selections.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
            {
                Selection item = spinnerAdapter.getItem(position);
                applySelection(item.id);
            }

            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });
        setListAdapter(listAdapter);

        new PrepareRoutesTask()
        {
            @Override
            protected void onPostExecute(PreparedRoutes preparedRoutes)
            {
                PickRoute.this.preparedRoutes = preparedRoutes;
                spinnerAdapter.addAll(preparedRoutes.selections);
                // Preselection order: the stored resource id first, else the assignee of the
                // earliest planned route, else none, which leaves the list empty until the user
                // picks. For example, with no stored id and routes ordered A then B, A's
                // assignedId is used.
                String preSelection = null;
                if (preparedRoutes.initialSelection != null)
                {
                    preSelection = preparedRoutes.initialSelection;
                }
                else if (preparedRoutes.routes.length > 0)
                {
                    preSelection = preparedRoutes.routes[0].assignedId;
                }

                if (preSelection != null)
                {
                    // Moves the spinner to the matching entry; if no entry matches, the spinner
                    // position is left unchanged.
                    for (int i = 0; i < preparedRoutes.selections.length; i++)
                    {
                        if (preparedRoutes.selections[i].id.equals(preSelection))
                        {
                            selections.setSelection(i);
                            break;
                        }
                    }

                    // Called directly so the list is filtered by preSelection even when no spinner
                    // entry matched.
                    applySelection(preSelection);
                }
            }
        }.execute();
    }

    /**
     * Rebuilds the list with only the routes whose assignedId equals selectionId, keeping their
     * planned-time order; an id matching no route leaves the list empty.
     */
    void applySelection(String selectionId)
    {
        listAdapter.clear();
        for (int i = 0; i < preparedRoutes.routes.length; i++)
        {
            if (preparedRoutes.routes[i].assignedId.equals(selectionId))
            {
                listAdapter.add(preparedRoutes.routes[i]);
            }
        }
    }

    /**
     * Reapplies the orientation preference, since it may have changed while this activity was in
     * the background; it is only set again when it differs.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        int selectedOrientation = getRequestedOrientation();
        int requestedOrientation = Preferences.getScreenOrientation(this);

        if (selectedOrientation != requestedOrientation)
        {
            setRequestedOrientation(requestedOrientation);
        }
    }

    /**
     * Returns the order group URI with the row _id appended (e.g. id 42 gives CONTENT_URI/42),
     * plus the server id, planned time, name and the assignee's display name.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        Route route = listAdapter.getItem(position);

        Intent intent = new Intent();
        intent.setData(ContentUris.withAppendedId(Configuration.OrderGroup.CONTENT_URI, route.id));
        intent.putExtra(ROUTE_SERVERID_KEY, route.serverId);
        intent.putExtra(ROUTE_PLANNED_EXECUTION_AT, route.plannedExecutionAt);
        intent.putExtra(ROUTE_NAME_KEY, route.name);

        // There is no break, so with duplicate ids the last match wins; if no resource matches,
        // the assignee extra is left out.
        for (int i = 0; i < preparedRoutes.selections.length; i++)
        {
            if (preparedRoutes.selections[i].id.equals(route.assignedId))
            {
                intent.putExtra(ROUTE_ASSIGNET_TO_KEY, preparedRoutes.selections[i].name);
            }
        }

        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Runs both content queries on a background thread; the inner class reads orderGroupType from
     * the activity.
     */
    class PrepareRoutesTask extends AsyncTask<Void, Void, PreparedRoutes>
    {
        @Override
        protected PreparedRoutes doInBackground(Void... params)
        {
            Cursor routeData = null;
            Cursor selectionData = null;
            PreparedRoutes result;

            try
            {
                // Keeps only rows whose type equals the ordinal and that are not hidden. The
                // column indices used below follow this projection: serverId 0, name 1, resourceId
                // 2, _id 3, plannedExecutionAt 4, description 5.
                routeData = getContentResolver().query(Configuration.OrderGroup.CONTENT_URI,
                        new String[]{
                                "serverId",
                                "name",
                                "resourceId",
                                "_id",
                                "plannedExecutionAt",
                                "description"},
                        "type = ? AND hidden = 0",
                        new String[]{Integer.toString(orderGroupType.ordinal())},
                        "plannedExecutionAt ASC");

                result = new PreparedRoutes();
                // The array is sized from getCount and filled in cursor order, so index i matches
                // the i-th row.
                result.routes = new Route[routeData.getCount()];
                for (int i = 0; routeData.moveToNext(); i++)
                {
                    Route route = new Route();
                    route.name = routeData.getString(1);
                    // A SQL NULL description stays null, which makes the row view hide the
                    // description line.
                    if (!routeData.isNull(5))
                    {
                        route.description = routeData.getString(5);
                    }
                    route.id = routeData.getLong(3);
                    route.plannedExecutionAt = routeData.getLong(4);
                    route.serverId = routeData.getString(0);
                    route.assignedId = routeData.getString(2);
                    result.routes[i] = route;
                }

                // Resource projection: serverId at index 0 and name at index 1, sorted by sortKey.
                selectionData = getContentResolver().query(Configuration.Resource.CONTENT_URI, new String[]{"serverId",
                                "name"
                        },
                        null, null, "sortKey asc");

                result.selections = new Selection[selectionData.getCount()];
                for (int i = 0; selectionData.moveToNext(); i++)
                {
                    Selection item = new Selection();
                    item.name = selectionData.getString(1);
                    item.id = selectionData.getString(0);

                    result.selections[i] = item;
                }

                result.initialSelection = Preferences.getResourceId(PickRoute.this);

                AcoLog.d(TAG, "returning " + result.routes.length + " routes with " + result.selections.length + " selections");
            }
            finally
            {
                // Each close sits in its own try/catch, so a cursor left null by an earlier
                // failure, or a failing close, does not stop the other cursor from being closed.
                try
                {
                    routeData.close();
                }
                catch (Exception ignored)
                {
                }

                try
                {
                    selectionData.close();
                }
                catch (Exception ignored)
                {
                }

            }

            return result;
        }
    }
}
