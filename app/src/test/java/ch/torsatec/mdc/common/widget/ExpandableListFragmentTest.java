package ch.torsatec.mdc.common.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExpandableListFragmentTest {

    /** Like the contract and position list fragments: the adapter is set while the view is still being built. */
    public static class ListFragment extends ExpandableListFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ExpandableListView list = new ExpandableListView(getActivity());
            list.setId(android.R.id.list);
            setListAdapter(new SimpleExpandableListAdapter(getActivity(),
                    List.of(Map.of("name", "A"), Map.of("name", "B")), android.R.layout.simple_expandable_list_item_1,
                    new String[] { "name" }, new int[] { android.R.id.text1 },
                    List.of(List.of(Map.of("name", "a1")), List.<Map<String, String>>of()),
                    android.R.layout.simple_list_item_1, new String[] { "name" }, new int[] { android.R.id.text1 }));
            return list;
        }
    }

    @Test
    public void adapterSetWhileCreatingTheViewReachesTheList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListFragment fragment = new ListFragment();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        ExpandableListView list = fragment.getExpandableListView();
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());

        activity.getFragmentManager().beginTransaction().remove(fragment).commitNow();
        assertNull(fragment.getExpandableListView());
    }
}
