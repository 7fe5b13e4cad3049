/*
 * Shows the position list by handing each lifecycle callback, activity result and barcode scan to
 * a PositionListController, which it creates in onCreate and drops in onDestroy. The controller
 * builds the view and the adapter. The fragment only installs them and keeps the super calls in
 * order around each hand-off.
 */
package ch.torsatec.mdc.reporting.position;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.torsatec.mdc.common.scannerApi.Barcode;
import ch.torsatec.mdc.common.scannerApi.IScanCallback;
import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.common.widget.ExpandableListFragment;
import ch.torsatec.mdc.reporting.ListController;

public class PositionListFragment extends ExpandableListFragment implements IScanCallback {


	private  final static String TAG = PositionListFragment.class.getSimpleName();

	ListController listController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AcoLog.d(TAG, "onCreate");
		// Created after super.onCreate so the controller gets a fragment that has been set up.
		listController = new PositionListController();
		listController.onCreate(savedInstanceState, this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		AcoLog.d(TAG, "onCreateView");
		View view = listController.onCreateView(container);
		// The adapter is taken only after the controller has built the view, because it comes from
		// that controller.
		setListAdapter(listController.getListAdapter());
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		AcoLog.d(TAG, "onSaveInstanceState");
		// The controller writes its state before super saves the fragment's own state.
		listController.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroyView() {
		AcoLog.d(TAG, "onDestroyView");
		listController.onDestroyView();
		super.onDestroyView();
	}

	@Override
	public void onStart() {
		super.onStart();
		AcoLog.d(TAG, "onStart");
		listController.onStart();
	}

	@Override
	public void onStop() {
		AcoLog.d(TAG, "onStop");
		listController.onStop();
		super.onStop();
	}

	@Override
	public void onDestroy() {
		AcoLog.d(TAG, "onDestroy");
		listController.onDestroy();
		// Nulled here, so onBarcodeRead below ignores scans that arrive after destruction.
		listController = null;
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results from started activities arrive here, as do the pickers' direct calls, and they
		// go unchanged to the controller.
		listController.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Handle the scan result of the barcode scanner
	 * 
	 * @param aBarcode
	 *            Barcode
	 */
	@Override
	public void onBarcodeRead(Barcode aBarcode) {
		// The cast below requires the controller to implement IScanCallback, or it throws
		// ClassCastException.
		AcoLog.d(TAG, "got " + aBarcode.getData());
		// Pass on to list controller
		if (listController != null) {
			((IScanCallback) listController).onBarcodeRead(aBarcode);
		}
	}
}
