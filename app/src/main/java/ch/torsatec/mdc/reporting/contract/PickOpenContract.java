/*
 * Shows a dialog-sized list of contracts in the OPEN or READY state whose contractDate1 lies
 * before DateHelper.bod of the current date, oldest first. A CursorLoader runs the query, and a
 * SimpleCursorAdapter binds partner name and formatted date to each row. Tapping a row returns the
 * contract's URI, built from _id, together with its date, type and server id as extras, and then
 * closes the activity.
 */
package ch.torsatec.mdc.reporting.contract;

import android.app.ListActivity;
import android.app.LoaderManager;
import android.content.ContentUris;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import ch.torsatec.mdc.common.DateHelper;
import ch.torsatec.mdc.common.InsetsHelper;
import ch.torsatec.mdc.common.settings.Preferences;
import ch.torsatec.mdc.provider.contracts.Contracts;
import ch.torsatec.mdc.reporting.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PickOpenContract extends ListActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Formats as day.month.four-digit year; SimpleDateFormat is not thread-safe, and here it is
     * only used while binding list rows.
     */
    static final DateFormat DF = new SimpleDateFormat("dd.MM.yyyy");

    /**
     * Extra keys of the result intent set in onListItemClick.
     */
    public static final String DATE_KEY = "contractDate";
    public static final String CONTRACT_TYPE_KEY = "contractType";
    public static final String SERVER_ID_KEY = "serverId";

    private static final int OPEN_CONTRACT_LOADER = 1;

    SimpleCursorAdapter listAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(Preferences.getScreenOrientation(this));
        ViewGroup content = (ViewGroup) getLayoutInflater().inflate(R.layout.open_contract_list, null);
        setContentView(content);
        InsetsHelper.handleInsets(content);

        // The window is sized to the display minus the margin dimensions, so it shows as a dialog
        // that leaves a border around it.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getWindow().getAttributes());
        params.width = metrics.widthPixels - getResources().getDimensionPixelSize(R.dimen.dialogMarginHorizontal);
        params.height = metrics.heightPixels - getResources().getDimensionPixelSize(R.dimen.dialogMarginVertical);
        getWindow().setAttributes(params);

        // Starts without a cursor until the loader delivers one; flags 0 means the adapter
        // registers no content observer itself.
        listAdapter = new SimpleCursorAdapter(this,
                R.layout.open_contract_item, null,
                new String[]{"partnerName", "contractDate1"},
                new int[]{R.id.name, R.id.date},
                0);
        listAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
                                      @Override
                                      public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                                          // Index 1 is contractDate1 in the loader's projection, a
                                          // millisecond value shown through DF; returning false
                                          // leaves partnerName to the default text binding.
                                          if (columnIndex == 1) {
                                              ((TextView) view).setText(DF.format(new Date(cursor.getLong(1))));
                                              return true;
                                          }
                                          return false;
                                      }
                                  }
        );
        setListAdapter(listAdapter);
        // initLoader reuses an existing loader with this id, so a recreated activity gets its
        // cursor without a new query.
        getLoaderManager().initLoader(OPEN_CONTRACT_LOADER, new Bundle(), this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        int computed = getRequestedOrientation();
        int preferred = Preferences.getScreenOrientation(this);
        if (computed != preferred) setRequestedOrientation(preferred);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Adapter positions match cursor rows, so the clicked position selects the same record.
        Cursor elementCursor = listAdapter.getCursor();
        elementCursor.moveToPosition(position);
        // Column indexes follow the projection in onCreateLoader (1 date, 2 type, 3 serverId, 4
        // _id) and must change together with it.
        Uri contractUri = ContentUris.withAppendedId(Contracts.Contract.CONTENT_URI, elementCursor.getLong(4));
        Intent result = new Intent();
        result.setData(contractUri);
        result.putExtra(DATE_KEY, elementCursor.getLong(1));
        result.putExtra(CONTRACT_TYPE_KEY, elementCursor.getString(2));
        result.putExtra(SERVER_ID_KEY, elementCursor.getString(3));
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case OPEN_CONTRACT_LOADER:
                return new CursorLoader(
                        this,
                        Contracts.Contract.CONTENT_URI,
                        new String[]{"partnerName", "contractDate1", "contractType", "serverId", "_id"},
                        "contractState IN (?,?) AND contractDate1 < ?",
                        new String[] {Integer.toString(Contracts.Contract.ContractState.OPEN.ordinal()), Integer.toString(Contracts.Contract.ContractState.READY.ordinal()), Long.toString(DateHelper.bod(new Date()).getTime())},
                        "contractDate1 ASC");
        }
        // Any other loader id yields no loader.
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Results of other loaders are ignored; swapCursor installs the new cursor and leaves
        // closing the old one to the loader.
        if (loader.getId() != OPEN_CONTRACT_LOADER) return;
        listAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
