/*
 * Lets the user edit a contract filter in a dialog: a date, whether open or all contracts are
 * shown, and a contract type. onCreate rebuilds one StandardFilter from the saved state or, on
 * first creation, from the bundle that newInstance puts in the arguments. Every widget listener
 * bound in onCreateView writes straight into that one filter object. Contract types arrive from a
 * background task that fills the spinner afterwards. OK passes the filter back to the target
 * fragment as a bundle extra, cancel reports RESULT_CANCELED, and both dismiss the dialog, so the
 * caller must set a target fragment first.
 */
package ch.torsatec.mdc.reporting.contract;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.provider.tasks.ContractTypeData;
import ch.torsatec.mdc.provider.tasks.LoadContractTypeTask;
import ch.torsatec.mdc.reporting.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import net.welvobex.model.interface1.cci.ReportType;

public class StandardFilterDialog extends DialogFragment {

    public static final String KEY_FILTER_BUNDLE = "filter";

    static final String TAG = StandardFilterDialog.class.getSimpleName();
    public static final int DIALOG_ID = 100;
    /**
     * 24 * 60 * 60 * 1000 is 86,400,000 ms, which still fits in int arithmetic; SEVEN_DAYS is then
     * computed as a long, giving 604,800,000 ms.
     */
    static final long ONE_DAY = 24 * 60 * 60 * 1000;  // 1 day
    static final long SEVEN_DAYS = 7 * ONE_DAY;  // 7 day
    /**
     * Holds the filter state that every listener reads and mutates; onCreate assigns it, so it
     * must exist before onCreateView runs.
     */
    ContractModel.StandardFilter filter;

    /**
     * Taken once, when the fragment object is constructed, and used as the upper limit for
     * stepping the date forward.
     */
    Date now = new Date();

    /**
     * The caller's filter bundle is nested under KEY_FILTER_BUNDLE, which is the key onCreate
     * reads back with getBundle.
     */
    public static StandardFilterDialog newInstance(Bundle b) {
        StandardFilterDialog f = new StandardFilterDialog();
        Bundle args = new Bundle();
        args.putBundle(KEY_FILTER_BUNDLE, b);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.standard_filter_dialog, container, true);
        // set date
        TextView filterDate = (TextView) v.findViewById(R.id.filter_date);
        // Shows the abbreviated weekday followed by the locale's short date; showDate repeats the
        // same format after every change.
        filterDate.setText(dayFormat.format(filter.getDate()) + " " + dateFormat.format(filter.getDate()));

        ImageButton dateMinus = (ImageButton) v.findViewById(R.id.filter_date_minus);
        dateMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stepping backwards has no lower bound.
                filter.setDate(new Date(filter.getDate().getTime() - ONE_DAY));
                showDate();
            }
        });

        ImageButton dateFastMinus = (ImageButton) v.findViewById(R.id.filter_date_fast_minus);
        dateFastMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filter.setDate(new Date(filter.getDate().getTime() - SEVEN_DAYS));
                showDate();
            }
        });

        ImageButton datePlus = (ImageButton) v.findViewById(R.id.filter_date_plus);
        datePlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Date tmp = new Date(filter.getDate().getTime() + ONE_DAY);
                // A forward step is kept only if the result is strictly before now. For example,
                // with the filter 12 hours before now, adding one day would pass now, so the click
                // does nothing.
                if (tmp.before(now)) {
                    filter.setDate(tmp);
                    showDate();
                }
            }
        });

        ImageButton dateFastPlus = (ImageButton) v.findViewById(R.id.filter_date_fast_plus);
        dateFastPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Date tmp = new Date(filter.getDate().getTime() + SEVEN_DAYS);
                if (tmp.before(now)) {
                    filter.setDate(tmp);
                } else {  // jump to now date
                    filter.setDate(now);
                }
                showDate();
            }
        });


        // state
        RadioButton open = (RadioButton) v.findViewById(R.id.filter_open);
        open.setChecked(!filter.isFilterAll());
        RadioButton all = (RadioButton) v.findViewById(R.id.filter_all);
        all.setChecked(filter.isFilterAll());
        RadioGroup state = (RadioGroup) v.findViewById(R.id.contractstate_selection);
        state.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // The listener receives the checked button id; any id other than filter_all means
                // only open contracts.
                filter.setFilterAll(i == R.id.filter_all);
            }
        });

        // contract type
        final Spinner spinner = (Spinner) v.findViewById(R.id.contractType);
        // The adapter starts empty and is filled by the task's onPostExecute below; each entry's
        // key is the contract type id.
        final ArrayAdapter<TGEntry> spinnerAdapter = new ArrayAdapter<TGEntry>(getActivity(),
                android.R.layout.simple_spinner_item);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                    long id) {
                TGEntry item = spinnerAdapter.getItem(position);
                // The all-types entry has a null key, so choosing it passes null as the contract
                // type id.
                filter.setContractType(item.key, item.name);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // ok/cancel buttons
        ImageButton okButton = (ImageButton) v.findViewById(R.id.filter_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent();
                i.putExtra(KEY_FILTER_BUNDLE, filter.asBundle());
                // The result goes directly to the target fragment with the request code it was
                // registered with, rather than through an activity.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, i);
                dismiss();
            }
        });

        ImageButton cancelButton = (ImageButton) v.findViewById(R.id.filter_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, new Intent());
                dismiss();
            }
        });

        // load the contract types
        getDialog().setTitle(R.string.title_standard_filter);
        // onPostExecute runs on the UI thread, possibly after the view has been destroyed; the
        // getView check covers that.
        LoadContractTypeTask task = new LoadContractTypeTask(getActivity()) {
            @Override
            protected void onPostExecute(ContractTypeData[] contractTypeDatas) {
                if (getView() == null) {
                    AcoLog.w(TAG, "no view");
                    return;
                }
                Set<ReportType> reportTypes = new HashSet<ReportType>();
                Spinner spinner = (Spinner) getView().findViewById(R.id.contractType);
                ArrayAdapter<TGEntry> adapter = (ArrayAdapter<TGEntry>) spinner.getAdapter();
                // i is the adapter position of the next entry to be added. Position 0 is the
                // all-types entry, so selected stays 0 when no standard type matches. For example,
                // with types A (standard), B (other) and C (standard) and a filter id of C: A goes
                // to position 1, B is skipped, and C goes to position 2, so selected is 2.
                int i = 0;
                int selected = 0;
                String all = getResources().getString(R.string.all_contract_types);
                adapter.add(new TGEntry(all, null));
                i++;
                for (ContractTypeData d : contractTypeDatas) {
                    reportTypes.add(d.getReportType());
                    if (d.getReportType() == ReportType.STANDARD) {
                        adapter.add(new TGEntry(d.getName(), d.getContractTypeId()));
                        // equals is called on the loaded id, so a null filter id never matches and
                        // the selection stays on the all-types entry.
                        if (d.getContractTypeId().equals(filter.getContractTypeId())) {
                            selected = i;
                        }
                        i++;
                    }
                }
                spinner.setSelection(selected, false);
            }
        };
        // Runs on the thread pool rather than on AsyncTask's default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return v;

    }

    /**
     * Relies on getView being non-null; only the date button handlers call it, and they run while
     * the view exists.
     */
    void showDate() {
        TextView filterDate = (TextView) getView().findViewById(R.id.filter_date);
        filterDate.setText(dayFormat.format(filter.getDate()) + " " + dateFormat.format(filter.getDate()));
    }

    /**
     * These static formatters are shared across all instances; here they are used only from
     * onCreateView and click handlers on the UI thread.
     */
    private static final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
    private static final DateFormat dayFormat = new SimpleDateFormat("EE");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes precedence over the arguments so that edits survive recreation;
        // onSaveInstanceState stores the filter under the same key.
        Bundle w = savedInstanceState;
        if (w == null) {
            w = getArguments();
        }
        Bundle b = w.getBundle(KEY_FILTER_BUNDLE);
        filter = new ContractModel.StandardFilter(b);
        // The style must be set in onCreate, before the dialog is created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Torsatec_Dialog);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBundle(KEY_FILTER_BUNDLE, filter.asBundle());
        super.onSaveInstanceState(outState);
    }

    /**
     * The spinner item type. ArrayAdapter shows its toString, which is the name, while the key
     * holds the contract type id.
     */
    class TGEntry {
        final String name;
        final String key;

        protected TGEntry(String name, String key) {
            this.name = name;
            this.key = key;
        }

        @Override
        public String toString() {
            return name;
        }
    }

}
