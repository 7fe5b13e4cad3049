/*
 * Lets the user pick an open repository to unload and returns its key, product and quantity.
 * pickRepository loads the open repositories in the background. With exactly one it returns that
 * one straight to the fragment; with none or several it starts this activity. onCreate loads the
 * list again and shows every repository, with a notice when there are none. MyAdapter draws each
 * one with its loadings and a radio button. Checking a row keeps that TransportRepository in
 * selectedRepository, and OK copies its fields into the result.
 */
package ch.torsatec.mdc.reporting.position;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import ch.torsatec.mdc.common.InsetsHelper;
import ch.torsatec.mdc.common.settings.Preferences;
import ch.torsatec.mdc.provider.products.Products;
import ch.torsatec.mdc.provider.tasks.LoadOpenRepository;
import ch.torsatec.mdc.provider.tasks.TransportRepository;
import ch.torsatec.mdc.reporting.R;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;

public class PickUnloadingRepositoryActivity extends ListActivity {

	/**
	 * Extra for the chosen repository key in the result.
	 */
	public final static String REPOSITORY_ID_KEY = "repositoryNumber";
	/**
	 * Extra for the chosen repository's product id; this activity reads no extras of its own.
	 */
	public final static String PRODUCT_ID_KEY = "productId";
	/**
	 * Extra for the chosen repository's quantity.
	 */
	public final static String QUANTITY_KEY = "quantity";

	static final String TAG = PickUnloadingRepositoryActivity.class.getSimpleName();
	/**
	 * Repository totals, with grouping and at most two decimals; in an English locale 1234.5
	 * prints as "1,234.5".
	 */
	static final NumberFormat NF = new DecimalFormat("###,###,##0.##;-###,###,##0.##");
	/**
	 * Loading quantities always carry a sign: 2 prints as "+2" and -3.25 as "-3.25".
	 */
	static final NumberFormat NF1 = new DecimalFormat("+###,###,##0.##;-###,###,##0.##");
	static final DateFormat DF = new SimpleDateFormat("dd.MM HH:mm");

	View view;
	MyAdapter listAdapter;
	/**
	 * Whole checked object, not just its key, because OK returns its product and quantity too;
	 * null until a row is checked.
	 */
	TransportRepository selectedRepository = null;
	ImageButton buttonOk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		view = getLayoutInflater().inflate(R.layout.pick_repository, null);
		setRequestedOrientation(Preferences.getScreenOrientation(this));
		InsetsHelper.handleInsets(view);
		setContentView(view);

		setListAdapter(listAdapter = new MyAdapter());

		buttonOk = (ImageButton) view.findViewById(R.id.btn_ok);
		buttonOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				// OK is only enabled once a row is checked, so selectedRepository is set by the
				// time this dereferences it.
				i.putExtra(REPOSITORY_ID_KEY, selectedRepository.getRepositoryKey());
				i.putExtra(PRODUCT_ID_KEY, selectedRepository.getProductId());
				i.putExtra(QUANTITY_KEY, selectedRepository.getQuantity());
				setResult(RESULT_OK, i);
				finish();
			}
		});
		// Kept off until a radio is checked, so the OK handler never sees a null selection.
		buttonOk.setEnabled(false);
		((ImageButton) view.findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Loads on the thread pool; onPostExecute updates the views on the UI thread.
		new LoadOpenRepository(this) {

			@Override
			protected void onPostExecute(TransportRepository[] repositorys) {
				// With nothing loaded, the hidden info text explains the empty list instead of
				// leaving a blank screen.
				if (repositorys.length == 0) {
					TextView tv = (TextView) PickUnloadingRepositoryActivity.this.findViewById(R.id.info);
					tv.setText(R.string.nothing_to_unload);
					tv.setVisibility(View.VISIBLE);
				}
				// All open repositories are offered, with no product filter, unlike the loading
				// picker.
				listAdapter.addAll(repositorys);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Builds each row as a name, total and unit, a table of loadings and a radio button whose
	 * state follows selectedRepository.
	 */
	class MyAdapter extends ArrayAdapter<TransportRepository> {

		MyAdapter() {
			super(PickUnloadingRepositoryActivity.this, R.layout.repository_list_item);
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row every call, with convertView unused, so the loadings table below starts
			// empty each time.
			LinearLayout view = new LinearLayout(getContext());
			LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			li.inflate(R.layout.repository_list_item, view, true);
			final TransportRepository repository = getItem(position);
			TextView tv = (TextView) view.findViewById(R.id.product);
			tv.setText(repository.getName());
			tv = (TextView) view.findViewById(R.id.quantity);
			// A repository with the marker key shows a blank quantity.
			tv.setText(repository.getRepositoryKey().equals("#N#E#W#G#R#O#U#P") ? "" : NF.format(repository.getQuantity()));
			tv = (TextView) view.findViewById(R.id.uom);
			tv.setText(repository.getUom());

			// lp1 spaces the rows; lp2 gives date and quantity a right margin; lp3 has none, for
			// the unit; lp4 with weight 1 makes the partner column take the remaining width.
			final TableLayout.LayoutParams lp1 = new TableLayout.LayoutParams();
			lp1.setMargins(5, 7, 0, 0);
			lp1.width = ViewGroup.LayoutParams.MATCH_PARENT;
			final TableRow.LayoutParams lp2 = new TableRow.LayoutParams();
			lp2.setMargins(0, 0, 5, 0);
			final TableRow.LayoutParams lp3 = new TableRow.LayoutParams();
			lp3.setMargins(0, 0, 0, 0);
			final TableRow.LayoutParams lp4 = new TableRow.LayoutParams();
			lp4.setMargins(0, 0, 5, 0);
			lp4.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lp4.weight = 1;

			final TableLayout llLoadings = (TableLayout) view.findViewById(R.id.loadings);

			// One table row per loading: date, partner, signed quantity and the repository's unit.
			for (TransportRepository.Loading loading : repository.getLoadings()) {
				final TableRow row = new TableRow(getContext());
				row.setLayoutParams(lp1);
				llLoadings.addView(row);
				final TextView date = new TextView(getContext());
				date.setLayoutParams(lp2);
				date.setTextAppearance(getContext(), R.style.TextAppearance_Medium);
				date.setText(DF.format(loading.getLoadedAt()));
				row.addView(date);
				final TextView partner = new TextView(getContext());
				partner.setLayoutParams(lp4);
				partner.setTextAppearance(getContext(), R.style.TextAppearance_Medium);
				partner.setText(loading.getPartner());
				row.addView(partner);
				final TextView quantity = new TextView(getContext());
				quantity.setLayoutParams(lp2);
				quantity.setTextAppearance(getContext(), R.style.TextAppearance_Medium);
				quantity.setGravity(Gravity.RIGHT);
				quantity.setText(NF1.format(loading.getQuantity()));
				row.addView(quantity);
				final TextView uom = new TextView(getContext());
				uom.setLayoutParams(lp3);
				uom.setTextAppearance(getContext(), R.style.TextAppearance_Medium);
				uom.setText(repository.getUom());
				row.addView(uom);
			}

			RadioButton rb = (RadioButton) view.findViewById(R.id.selector);
			// Rows are matched by key, so a row still shows as checked after a redraw. Setting
			// this before the listener avoids firing onCheckedChanged.
			rb.setChecked(selectedRepository != null && repository.getRepositoryKey().equals(selectedRepository.getRepositoryKey()));
			rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						selectedRepository = repository;
						// The redraw clears the check on the row chosen before.
						listAdapter.notifyDataSetChanged();
						buttonOk.setEnabled(true);
					}
				}
			});
			return view;
		}
	}

	/**
	 * The result always reaches requestingFragment.onActivityResult with requestCode, either
	 * directly or through this activity.
	 */
	public static void pickRepository(final Fragment requestingFragment, final int requestCode) {
		new LoadOpenRepository(requestingFragment.getActivity()) {

			@Override
			protected void onPostExecute(final TransportRepository[] repositorys) {
				// If we have exactly one repository, we're finished.
				// Otherwise the user has to pick one.
				if (repositorys.length == 1) {
					Intent i = new Intent();
					i.putExtra(REPOSITORY_ID_KEY, repositorys[0].getRepositoryKey());
					i.putExtra(PRODUCT_ID_KEY, repositorys[0].getProductId());
					i.putExtra(QUANTITY_KEY, repositorys[0].getQuantity());
					// The same three extras as the OK button, sent directly, so callers handle
					// both paths alike.
					requestingFragment.onActivityResult(requestCode, RESULT_OK, i);
				} else {
					// Zero repositories also lead here, and the activity then shows the
					// nothing-to-unload notice.
					Intent i = new Intent(Intent.ACTION_PICK, Products.Product.CONTENT_URI, requestingFragment.getActivity(),
							PickUnloadingRepositoryActivity.class);
					requestingFragment.startActivityForResult(i, requestCode);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
