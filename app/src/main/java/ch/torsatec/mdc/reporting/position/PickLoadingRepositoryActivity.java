/*
 * Lets the user pick the open repository that a product is loaded into, or a new one, and returns
 * the pick to the caller. pickRepository runs LoadOpenRepository in the background and starts this
 * activity for a result only if some open repository holds the same product. Otherwise it hands
 * the fragment the fixed marker key at once, and no screen is shown. onCreate loads the
 * repositories again and lists the emptyRepository entry first, then the matches. Checking a row's
 * radio button stores its key in selectedRepository, and OK returns that key under
 * REPOSITORY_ID_KEY.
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

public class PickLoadingRepositoryActivity extends ListActivity {

	/**
	 * Extra under which the chosen repository key, or the marker key, is returned to the caller.
	 */
	public final static String REPOSITORY_ID_KEY = "repositoryNumber";
	/**
	 * Extra that must carry the product id into onCreate; pickRepository sets it.
	 */
	public final static String PRODUCT_ID_KEY = "productId";

	static final String TAG = PickLoadingRepositoryActivity.class.getSimpleName();
	/**
	 * Repository totals, with grouping and at most two decimals; in an English locale 1234.5
	 * prints as "1,234.5" and 0 as "0".
	 */
	static final NumberFormat NF = new DecimalFormat("###,###,##0.##;-###,###,##0.##");
	/**
	 * Loading quantities always carry a sign: 2 prints as "+2" and -3.25 as "-3.25".
	 */
	static final NumberFormat NF1 = new DecimalFormat("+###,###,##0.##;-###,###,##0.##");
	/**
	 * Day.month and 24-hour time with no year, shown in each loading row.
	 */
	static final DateFormat DF = new SimpleDateFormat("dd.MM HH:mm");

	View view;
	MyAdapter listAdapter;
	String productId;
	/**
	 * Key of the checked row; null until the user checks one, which is why OK starts disabled.
	 */
	String selectedRepository = null;
	ImageButton buttonOk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// If the intent carries no extras, getExtras() returns null and this line throws.
		productId = getIntent().getExtras().getString(PRODUCT_ID_KEY);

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
				i.putExtra(REPOSITORY_ID_KEY, selectedRepository);
				setResult(RESULT_OK, i);
				finish();
			}
		});
		// Stays off until onCheckedChanged enables it, so a result is only sent after a choice.
		buttonOk.setEnabled(false);
		((ImageButton) view.findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Loads on the thread pool; onPostExecute fills the adapter on the UI thread once loading
		// is done.
		new LoadOpenRepository(this) {

			@Override
			protected void onPostExecute(final TransportRepository[] repositorys) {
				final String repoName = getResources().getString(R.string.repository_choice_new);
				// Added before the matches, so this entry heads the list even when nothing
				// matches.
				listAdapter.add(
						LoadOpenRepository.emptyRepository(repoName, "#N#E#W#G#R#O#U#P", productId));
				for (final TransportRepository o : repositorys) {
					if (o.getProductId().equals(productId)) {
						listAdapter.add(o);
					}
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Draws each repository as a name, total and unit, a table of its loadings and a radio button
	 * whose state follows selectedRepository.
	 */
	class MyAdapter extends ArrayAdapter<TransportRepository> {

		MyAdapter() {
			super(PickLoadingRepositoryActivity.this, R.layout.repository_list_item);
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is built on every call and convertView is not used, so the loadings table
			// below always starts empty.
			LinearLayout view = new LinearLayout(getContext());
			LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			li.inflate(R.layout.repository_list_item, view, true);
			final TransportRepository repository = getItem(position);
			TextView tv = (TextView) view.findViewById(R.id.product);
			tv.setText(repository.getName());
			tv = (TextView) view.findViewById(R.id.quantity);
			// The marker entry has no real stock, so its quantity field is left blank.
			tv.setText(repository.getRepositoryKey().equals("#N#E#W#G#R#O#U#P") ? "" : NF.format(repository.getQuantity()));
			tv = (TextView) view.findViewById(R.id.uom);
			tv.setText(repository.getUom());

			// lp1 spaces the rows; lp2 gives date and quantity a right margin; lp3 has no margins,
			// for the unit; lp4 with weight 1 lets the partner column fill the width left over.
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
			// Set before the listener is attached, so restoring the check on a redraw does not
			// fire onCheckedChanged.
			rb.setChecked(repository.getRepositoryKey().equals(selectedRepository));
			rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						selectedRepository = repository.getRepositoryKey();
						// The redraw clears the check on the row chosen before, since each row's
						// state comes from selectedRepository.
						listAdapter.notifyDataSetChanged();
						buttonOk.setEnabled(true);
					}
				}
			});
			return view;
		}
	}

	/**
	 * Entry point for a fragment; the result reaches requestingFragment.onActivityResult under
	 * requestCode, either through the started activity or by a direct call.
	 */
	public static void pickRepository(final Fragment requestingFragment, final int requestCode, final String productId) {
		new LoadOpenRepository(requestingFragment.getActivity()) {

			@Override
			protected void onPostExecute(final TransportRepository[] repositorys) {
				// find open repositories matching our product
				for (final TransportRepository o : repositorys) {
					if (o.getProductId().equals(productId)) {
						// The first match is enough; the return makes sure the activity starts
						// only once.
						Intent i = new Intent(Intent.ACTION_PICK, Products.Product.CONTENT_URI,
								requestingFragment.getActivity(), PickLoadingRepositoryActivity.class);
						i.putExtra(PRODUCT_ID_KEY, productId);
						requestingFragment.startActivityForResult(i, requestCode);
						return;
					}
				}

				// No matching repository found.
				// Use a new repository.
				Intent i = new Intent();
				i.putExtra(REPOSITORY_ID_KEY, "#N#E#W#G#R#O#U#P");
				// Called directly from onPostExecute, so the fragment gets RESULT_OK with the
				// marker key without any screen being shown.
				requestingFragment.onActivityResult(requestCode, RESULT_OK, i);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
