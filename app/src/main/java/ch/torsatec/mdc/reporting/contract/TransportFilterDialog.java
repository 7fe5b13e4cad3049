/*
 * Lets the user pick how transports are filtered: only open ones, one day, or one transportation
 * group. The dialog edits a ContractModel.TransportationFilter restored from the "filter" bundle,
 * first from saved state and otherwise from the arguments. The date buttons, radio group and group
 * spinner write straight into that filter. A loader fills the spinner with transportation groups
 * and preselects the filter's current group. OK hands the filter bundle back to the target
 * fragment's onActivityResult, so a target fragment and request code must be set before the dialog
 * is shown.
 */
package ch.torsatec.mdc.reporting.contract;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.provider.contracts.Contracts;
import ch.torsatec.mdc.reporting.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TransportFilterDialog extends DialogFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * Both products are computed in int and then widened, which works because they fit: 7 *
	 * 86,400,000 = 604,800,000, below the int limit of about 2.1 billion.
	 */
	static final long SEVEN_DAYS = 7 * 24 * 3600 * 1000;
	static final long ONE_DAY = 24 * 3600 * 1000;

	private static final String TAG = TransportFilterDialog.class.getSimpleName();
	public static final int DIALOG_ID = 101;
	private static final int TRANSPORTGROUP_LOADER = 1;
	private final static DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
	/**
	 * "EE" gives the short weekday name in the default locale, shown before the short date, for
	 * example "Mon 3/4/19".
	 */
	private final static DateFormat dayFormat = new SimpleDateFormat("EE");

	/**
	 * Captured when the fragment is created; the plus buttons use it as the upper bound for the
	 * date.
	 */
	Date now = new Date();
	ViewGroup dateSelection;
	RadioButton openButton, dayButton, groupButton;
	Spinner groupSpinner;
	SimpleCursorAdapter groupAdapter;
	ContractModel.TransportationFilter filter;

	public static TransportFilterDialog newInstance(Bundle filterBundle) {
		TransportFilterDialog instance = new TransportFilterDialog();
		Bundle args = new Bundle();
		args.putBundle("filter", filterBundle);
		instance.setArguments(args);
		return instance;
	}

	@Override public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		// The filter is already set here because onCreate runs before onCreateView.
		final View root = inflater.inflate(R.layout.transport_filter_dialog, container, true);

		dateSelection = (ViewGroup) root.findViewById(R.id.date_selection);

		((TextView) root.findViewById(R.id.filter_date)).setText(dayFormat.format(filter.getDate()) +
				" " + dateFormat.format(filter.getDate()));
		((ImageButton) root.findViewById(R.id.filter_date_minus)).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				filter.setDate(new Date(filter.getDate().getTime() - ONE_DAY));
				showDate();
			}
		});
		((ImageButton) root.findViewById(R.id.filter_date_fast_minus)).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				filter.setDate(new Date(filter.getDate().getTime() - SEVEN_DAYS));
				showDate();
			}
		});
		((ImageButton) root.findViewById(R.id.filter_date_plus)).setOnClickListener(new View.OnClickListener() {
			// One day forward is ignored unless the result is still before now, so the date never
			// moves into the future.
			@Override public void onClick(View view) {
				Date calcDate = new Date(filter.getDate().getTime() + ONE_DAY);
				if (calcDate.before(now)) {
					filter.setDate(calcDate);
					showDate();
				}
			}
		});
		((ImageButton) root.findViewById(R.id.filter_date_fast_plus)).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				// Seven days forward clamps to now instead of refusing. For example, with the date
				// three days back the result would be four days ahead, so the date becomes now.
				Date calcDate = new Date(filter.getDate().getTime() + SEVEN_DAYS);
				if (calcDate.before(now)) {
					filter.setDate(calcDate);
				} else {
					filter.setDate(now);
				}
				showDate();
			}
		});

		// The radio buttons are checked before the change listener is attached, so restoring the
		// state does not fire filterOnChanged; it is called explicitly at the end.
		openButton = (RadioButton) root.findViewById(R.id.filter_on_open);
		openButton.setChecked(filter.getFilterOn() == ContractModel.FilterOn.OPEN);
		dayButton = (RadioButton) root.findViewById(R.id.filter_on_day);
		dayButton.setChecked(filter.getFilterOn() == ContractModel.FilterOn.DAY);
		groupButton = (RadioButton) root.findViewById(R.id.filter_on_group);
		groupButton.setChecked(filter.getFilterOn() == ContractModel.FilterOn.GROUP);

		RadioGroup filterOn = (RadioGroup) root.findViewById(R.id.filteron_selection);
		filterOn.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override public void onCheckedChanged(RadioGroup radioGroup, int i) {
				if (i == R.id.filter_on_open) {
					filter.setFilterOn(ContractModel.FilterOn.OPEN);
				} else if (i == R.id.filter_on_day) {
					filter.setFilterOn(ContractModel.FilterOn.DAY);
				} else if (i == R.id.filter_on_group) {
					filter.setFilterOn(ContractModel.FilterOn.GROUP);
				}
				filterOnChanged();
			}
		});

		groupSpinner = (Spinner) root.findViewById(R.id.transportationGroup);
		// The adapter starts without a cursor; onLoadFinished swaps in the loaded groups.
		groupAdapter = new SimpleCursorAdapter(getActivity(),
				android.R.layout.simple_spinner_dropdown_item,
				null,
				new String[] { GroupQuery.PROJECTION[GroupQuery.COL_NAME] },
				new int[] { android.R.id.text1 }, 0);
		groupSpinner.setAdapter(groupAdapter);
		groupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				// The adapter's cursor is shared with the spinner, so it is repositioned to the
				// selected row before its key, name and closed flag are read.
				Cursor cursor = groupAdapter.getCursor();
				cursor.moveToPosition(i);
				filter.setTransportationGroup(cursor.getString(GroupQuery.COL_KEY), cursor.getString(GroupQuery.COL_NAME),
						cursor.getInt(GroupQuery.COL_CLOSED) == 1);
			}

			@Override public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});

		((ImageButton) root.findViewById(R.id.filter_ok)).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				Intent data = new Intent();
				// The result carries the filter under the same "filter" key that newInstance and
				// onCreate read.
				data.putExtra("filter", filter.asBundle());
				getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
				dismiss();
			}
		});

		((ImageButton) root.findViewById(R.id.filter_cancel)).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, new Intent());
				dismiss();
			}
		});

		getDialog().setTitle(R.string.title_transport_filter);
		filterOnChanged();
		// forceLoad makes the loader query even when initLoader reuses an existing loader.
		getLoaderManager().initLoader(TRANSPORTGROUP_LOADER, new Bundle(), this).forceLoad();
		return root;
	}

	void showDate() {
		((TextView) getView().findViewById(R.id.filter_date)).setText(dayFormat.format(filter.getDate())+" "+dateFormat.format(filter.getDate()));
	}

	/**
	 * INVISIBLE keeps the hidden controls' space in the layout, so the dialog does not change size
	 * when the mode changes.
	 */
	void filterOnChanged() {
		switch(filter.getFilterOn()) {
			case OPEN:
				dateSelection.setVisibility(View.INVISIBLE);
				groupSpinner.setVisibility(View.INVISIBLE);
				break;
			case DAY:
				dateSelection.setVisibility(View.VISIBLE);
				groupSpinner.setVisibility(View.INVISIBLE);
				break;
			case GROUP:
				dateSelection.setVisibility(View.INVISIBLE);
				groupSpinner.setVisibility(View.VISIBLE);
				break;
		}
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state wins over the arguments, so date and mode edits survive a recreation; both
		// bundles nest the filter under "filter".
		Bundle filter = savedInstanceState != null ? savedInstanceState : getArguments();
		this.filter = new ContractModel.TransportationFilter(filter.getBundle("filter"));
		setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Torsatec_Dialog);
	}

	@Override public void onSaveInstanceState(Bundle outState) {
		// Stores the current, possibly edited filter, so onCreate can restore it instead of the
		// original arguments.
		outState.putBundle("filter", filter.asBundle());
		super.onSaveInstanceState(outState);
	}

	@Override public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		//Create new cursor loader with Uri and Projection
		AcoLog.d(TAG, "loader created " + id);
		switch (id) {
			case TRANSPORTGROUP_LOADER:
				return new CursorLoader(getActivity(), GroupQuery.URI, GroupQuery.PROJECTION, null, null, GroupQuery.ORDER_BY);
			default:
				return null;
		}
	}

	@Override public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		int id = loader.getId();
		switch (id) {
			case TRANSPORTGROUP_LOADER:
				// Scans rows in query order and counts the position in i. If no row's key matches
				// the stored group, the spinner selection is left unchanged.
				if(filter.getTransportationGroupId() != null) {
					int i = 0;
					while (cursor.moveToNext()) {
						if(filter.getTransportationGroupId().equals(cursor.getString(GroupQuery.COL_KEY))) {
							groupSpinner.setSelection(i);
							break;
						}
						i++;
					}
				} else {
					// With no group in the filter, the first (newest) group is preselected when
					// there is one.
					if(cursor.moveToFirst()) {
						groupSpinner.setSelection(0);
					}
				}
				// The group option can only be chosen when at least one group exists.
				groupButton.setEnabled(cursor.getCount() > 0);
				groupAdapter.swapCursor(cursor);
				break;
		}
	}

	@Override public void onLoaderReset(Loader<Cursor> loader) {
	}

	/**
	 * The COL_ indices must match the order of PROJECTION. "_id" is included because
	 * SimpleCursorAdapter requires that column.
	 */
	private static class GroupQuery {
		static final String[] PROJECTION = new String[] {
				"name",
				"key",
				"isClosed",
				"_id"
		};
		/**
		 * Newest groups first, so position 0 is the most recently created group.
		 */
		static final String ORDER_BY = "createdAt DESC";
		static final Uri URI = Contracts.TransportationGroup.CONTENT_URI;
		static final int COL_NAME = 0;
		static final int COL_KEY = 1;
		static final int COL_CLOSED = 2;
	}
}
