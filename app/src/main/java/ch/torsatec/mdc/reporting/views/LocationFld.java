/*
 * Shows a labelled spinner of locations and lets the caller pick one by its server id. The
 * locations come from the constructor or are loaded once in the background by the first setValue.
 * A null adapter entry at the end serves as a "please select" placeholder while no location is
 * set. Programmatic selection detaches the item listener, so it is not reported back. Barcode
 * scans, by contrast, select the matching location through the spinner directly.
 */
package ch.torsatec.mdc.reporting.views;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import ch.torsatec.mdc.common.scannerApi.IScanCallback;
import ch.torsatec.mdc.provider.config.NumberPrefixes;
import ch.torsatec.mdc.provider.tasks.LoadLocationTask;
import ch.torsatec.mdc.reporting.R;

import java.util.List;

import net.welvobex.base.codes.NumberType;
import net.welvobex.model.interface1.cci.LocationType;

public class LocationFld extends LinearLayout {

    public interface OnItemSelectedListener {
        public void onItemSelected(String locationId);
    }

    private final Spinner spinner;
    private final TextView label;

    /**
     * The real locations; the adapter holds these plus at most one trailing null placeholder, so
     * comparing its count with this length shows whether the placeholder is present.
     */
    LoadLocationTask.LocationData[] locations;
    final ArrayAdapter<LoadLocationTask.LocationData> adapter;

    private boolean readOnly;

    /**
     * Counts setValue calls so that a background load applies only the id from the most recent
     * call.
     */
    private int valueRequest;

    public LocationFld(Context context, LoadLocationTask.LocationData[] providingLocations) {
        this(context);
        locations = providingLocations;
        adapter.addAll(providingLocations);
    }

    public LocationFld(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.fld_spinner_with_label, this, true);

        spinner = (Spinner)findViewById(R.id.spinner);
        label = (TextView)findViewById(R.id.label);

        adapter = new ArrayAdapter<LoadLocationTask.LocationData>(this.getContext(), android.R.layout.simple_spinner_item) {

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // Convert views are reused when the spinner offers one; a null item is shown with
                // the localized please_select text.
                TextView ret = (TextView)convertView;
                if(ret == null)
                    ret = (TextView)inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
                LoadLocationTask.LocationData data = getItem(position);
                ret.setText(data != null ? data.getName() : getContext().getResources().getString(R.string.please_select));
                return ret;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView ret = (TextView)convertView;
                if(ret == null)
                    ret = (TextView)inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
                LoadLocationTask.LocationData data = getItem(position);
                ret.setText(data != null ? data.getName() : getContext().getResources().getString(R.string.please_select));
                return ret;
            }
        };

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    public void setLabel(String label) {
        this.label.setText(label + ":");
    }

    public void setLabel(int textId) {
        label.setText(getContext().getResources().getString(textId));
    }

    /**
     * Requires locations to be loaded. Selects the matching location, or the placeholder for a
     * null id. If no location has that id, the selection is left unchanged.
     */
    protected void setToValue(String locationId) {

        AdapterView.OnItemSelectedListener listener = spinner.getOnItemSelectedListener();
        // Detaching the listener keeps this programmatic selection from being reported as a user
        // choice; it is restored at the end.
        spinner.setOnItemSelectedListener(null);

        ArrayAdapter<LoadLocationTask.LocationData> adapter = this.adapter;

        if(locationId == null) {
            // append a "please select" entry if not present yet
            if (adapter.getCount() <= locations.length) {
                adapter.add(null);
            }
            spinner.setSelection(adapter.getCount()-1, false);
        }
        else {
            // Clears and refills the adapter to remove the placeholder, so indexes match the
            // locations array again.
            if(adapter.getCount() > locations.length) {
                adapter.clear();
                adapter.addAll(locations);
            }
            int index = 0;
            for (LoadLocationTask.LocationData data : locations) {
                if (data.getServerId().equals(locationId)) {
                    spinner.setSelection(index, false);
                    break;
                }
                ++index;
            }
        }

        spinner.setOnItemSelectedListener(listener);

    }

    public void setValue(final String locationId, boolean readOnly) {
        spinner.setEnabled(!readOnly);
        this.readOnly = readOnly;
        // Captured so the async callback can tell whether a newer setValue has been made since
        // this one.
        final int request = ++valueRequest;

        if(locations == null) {
            new LoadLocationTask(getContext()) {
                @Override
                protected void onPostExecute(List<LoadLocationTask.LocationData> result) {
                    // Checked again because locations may have been filled while the task ran. The
                    // locationId from this call is applied only if no later setValue call was made.
                    if(LocationFld.this.locations == null) {
                        LocationFld.this.locations = result.toArray(new LoadLocationTask.LocationData[0]);
                        adapter.addAll(LocationFld.this.locations);
                    }
                    if(request == valueRequest)
                        setToValue(locationId);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, LocationType.STORAGE_SHELF.ordinal());
        }
        else {
            setToValue(locationId);
        }
    }

    /**
     * Scans are ignored while read-only. Otherwise the symbology is mapped to a number type, and
     * the first location with a number of that type equal to the scanned data is selected. Here
     * the item listener stays attached, unlike in setToValue.
     */
    public IScanCallback getBarcodeListener() {

        return data -> {
            if(!readOnly) {
                NumberType numberType = NumberType.fromCode(data.getSymbology().toNumberPrefixType());
                for (int i=0; i < adapter.getCount(); i++) {
                    LoadLocationTask.LocationData loc = adapter.getItem(i);
                    if(loc == null)
                        continue;
                    for (NumberPrefixes.NR nr : loc.getNumbers()) {
                        if(nr.type == numberType) {
                            if(data.getData().equals(nr.number)) {
                                spinner.setSelection(i, false);
                                return;
                            }
                        }
                    }
                }
            }
        };
    }

    /**
     * Replaces any earlier listener; selecting the null placeholder is not reported.
     */
    public void setOnItemSelectedListener(final OnItemSelectedListener listener) {
        AdapterView.OnItemSelectedListener onLst = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int index, long l) {
                LoadLocationTask.LocationData data = adapter.getItem(index);
                if(data != null)
                    listener.onItemSelected(data.getServerId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        };
        spinner.setOnItemSelectedListener(onLst);
    }

}
