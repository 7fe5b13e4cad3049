package ch.torsatec.mdc.common.widget;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * A Fragment whose view holds an ExpandableListView with the id android.R.id.list, like
 * ExpandableListActivity. The adapter may be set before the view exists: it is handed to the list
 * once the view is created.
 */
public class ExpandableListFragment extends Fragment {

    private ExpandableListAdapter adapter;
    private ExpandableListView list;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        list = (ExpandableListView) view.findViewById(android.R.id.list);
        if (adapter != null) {
            list.setAdapter(adapter);
        }
    }

    @Override
    public void onDestroyView() {
        list = null;
        super.onDestroyView();
    }

    public void setListAdapter(ExpandableListAdapter adapter) {
        this.adapter = adapter;
        if (list != null) {
            list.setAdapter(adapter);
        }
    }

    public ExpandableListView getExpandableListView() {
        return list;
    }
}
