package ch.torsatec.mdc.reporting;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;

/**
 * Controller behind the contract and the position list fragment: the fragment hands each lifecycle
 * step to it, and the controller owns the view and the adapter.
 */
public interface ListController {

    void onCreate(Bundle savedInstanceState, Fragment fragment);

    View onCreateView(ViewGroup parent);

    ExpandableListAdapter getListAdapter();

    void onStart();

    void onStop();

    void onDestroyView();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onSaveInstanceState(Bundle outState);
}
