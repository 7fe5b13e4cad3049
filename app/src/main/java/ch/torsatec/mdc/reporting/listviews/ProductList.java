/*
 * Lists products in an expandable list and shows one product's details inline. A search starts
 * either from typed text (performSearch) or from a scanned barcode (onBarcodeRead). Both collapse
 * any open groups, then destroy and re-create the single list loader with new arguments.
 * createProductListLoader turns those arguments into a provider query. When loading finishes,
 * onLoadFinished swaps the cursor into the adapter and auto-expands a lone result. Expanding a
 * group collapses all others, and the child view loads the full product in the background before
 * filling it through ProductDetail.displayProductDetails. Scanner input is handled by
 * ScanDelegate, which is driven by the activity's lifecycle and key callbacks.
 */
package ch.torsatec.mdc.reporting.listviews;

import android.app.ExpandableListActivity;
import android.app.LoaderManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import ch.torsatec.mdc.common.InsetsHelper;
import ch.torsatec.mdc.common.scannerApi.Barcode;
import ch.torsatec.mdc.common.scannerApi.IScanCallback;
import ch.torsatec.mdc.common.scannerApi.Symbology;
import ch.torsatec.mdc.common.settings.Preferences;
import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.common.widget.ListWithExpandableDetailAdapter;
import ch.torsatec.mdc.provider.config.NumberPrefixes;
import ch.torsatec.mdc.provider.products.Products;
import ch.torsatec.mdc.provider.tasks.LoadProductTask;
import ch.torsatec.mdc.reporting.R;
import ch.torsatec.mdc.reporting.navigation.Navigator;
import ch.torsatec.mdc.reporting.scanner.ScanDelegate;
import ch.torsatec.mdc.reporting.scanner.cache.BarcodeCache;

import java.util.ArrayList;
import java.util.List;

/**
 * Offers a list view of products<br/>
 * 
 */
public class ProductList extends ExpandableListActivity implements LoaderManager.LoaderCallbacks<Cursor>, IScanCallback {
	/**
	 * Used twice: as the intent extra that carries a Barcode parcelable, and as the
	 * loader-argument key for the barcode data string.
	 */
	public static final String BC_KEY = "barcode";
	final static String TAG = ProductList.class.getSimpleName();

	private static final String SEARCH_NAME_KEY = "name";
	private static final String SERVER_ID_KEY = "serverId";

	ListWithExpandableDetailAdapter adapter;
	private static final int PRODUCT_LIST_LOADER = 1;

	/**
	 * Created with this activity at construction time. Its onCreate, onStart, onStop and onDestroy
	 * calls are made from the matching activity callbacks.
	 */
	private ScanDelegate delegate = new ScanDelegate(this);

	Navigator navigator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		delegate.onCreate();
		setRequestedOrientation(Preferences.getScreenOrientation(this));
		
		ViewGroup v = (ViewGroup)getLayoutInflater().inflate(R.layout.expandable_list, null);
		setContentView(v);
		InsetsHelper.handleInsets(v);
		TextView searchText = (TextView) findViewById(R.id.search_text);
		// With the numeric preference set, the keyboard offers digits only.
		if (Preferences.isProductSearchNumeric(this))
			searchText.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Every change to the text, including each keystroke, restarts the whole query.
		searchText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				performSearch(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		ImageButton cancelButton = (ImageButton) findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ProductList.this.finish();
			}
		});
		adapter = new ListWithExpandableDetailAdapter(this, R.layout.group_item_open, R.layout.group_item_closed,
				R.layout.product_detail) {

			@Override
			protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {
				// Column 1 is name, following ListQuery.PROJECTION.
				String name = cursor.getString(1);
				((TextView) view.findViewById(R.id.name)).setText(name);
			}

			@Override
			public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
				// Passing null instead of convertView inflates a fresh detail view each time. This
				// matters because the background task below writes into this exact view when it
				// finishes, and a recycled view could be showing another product by then.
				final ViewGroup productHolder = (ViewGroup) super.getChildView(groupPosition, childPosition, isLastChild, null, parent);
				Uri[] productUri = new Uri[1];
				// The group cursor is positioned at the expanded row, and column 0 is the _id used
				// to build the product URI.
				Cursor c = (Cursor) adapter.getGroup(groupPosition);
				long id = c.getLong(0);
				productUri[0] = ContentUris.withAppendedId(Products.Product.CONTENT_URI, id);
				LoadProductTask task = new LoadProductTask(ProductList.this) {
					@Override
					protected void onPostExecute(LoadProductTask.ProductData result) {
						AcoLog.d(ProductList.TAG, "done loading product data");
						ProductDetail.displayProductDetails(result, productHolder, navigator);
					}
				};
				// Loads in the background and returns the still-empty holder at once.
				// onPostExecute fills it on the UI thread.
				task.execute(productUri);
				return productHolder;
			}
		};
		setListAdapter(adapter);
		final ExpandableListView listView = (ExpandableListView) findViewById(android.R.id.list);
		// Collapses every other expanded group, so at most one product's details are open and
		// loading at a time.
		listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				for (int i = 0; i < adapter.getGroupCount(); i++) {
					if (listView.isGroupExpanded(i) && i != groupPosition) {
						listView.collapseGroup(i);
					}
				}
			}
		});
		listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {
			}
		});
		Bundle start = new Bundle();
		// Started with a barcode extra, the list opens already filtered by that barcode. Otherwise
		// a null search text loads every product.
		if (getIntent().getParcelableExtra(BC_KEY) != null) {
			onBarcodeRead((Barcode) getIntent().getParcelableExtra(BC_KEY));
		} else {
			performSearch(null);
		}
		navigator = new Navigator(this);

	}

	@Override
	protected void onDestroy() {
		// The navigator and scanner delegate are released before the activity itself is destroyed.
		navigator.disconnect();
		delegate.onDestroy();
		super.onDestroy();
	}

	/**
	 * Open groups are collapsed first because their positions will not match the new cursor.
	 */
	void performSearch(String text) {
		AcoLog.d(TAG, "Search " + text);
		// Collapse all open groups
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			if (getExpandableListView().isGroupExpanded(i)) {
				getExpandableListView().collapseGroup(i);
			}
		}
		Bundle args = new Bundle();
		args.putString(SEARCH_NAME_KEY, text);
		LoaderManager lm = getLoaderManager();
		// initLoader on an existing id would keep the old loader and ignore the new arguments.
		// Destroying it first makes onCreateLoader run again with args, and forceLoad starts the
		// query.
		lm.destroyLoader(PRODUCT_LIST_LOADER);
		lm.initLoader(PRODUCT_LIST_LOADER, args, this).forceLoad();
	}

	@Override
	protected void onResume() {
		super.onResume();
		int scnOri = this.getRequestedOrientation();
		int prfOri= Preferences.getScreenOrientation(this);
		if (scnOri != prfOri)
			this.setRequestedOrientation(prfOri);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		switch (id) {
		case PRODUCT_LIST_LOADER:
			return createProductListLoader(this, args, true);
		default:
			return null;
		}
	}

	/**
	 * Each set argument adds one clause, and cmp inserts " AND " between clauses. With no
	 * arguments the where string is empty and every product matches. For example, the name "ab-1"
	 * becomes "ab1" and gives "searchIndex LIKE ?" bound to "%ab1%".
	 */
	private static CursorLoader createProductListLoader(Context activity, Bundle args, boolean sortOrdner) {
		String name = args.getString(SEARCH_NAME_KEY);
		String barcode = args.getString(BC_KEY);
		String serverId = args.getString(SERVER_ID_KEY);
		String where = "";
		String cmp = "";
		List<String> params = new ArrayList<>();
		Uri uri = Products.Product.CONTENT_URI;
		if (name != null) {
			// Remove all non-alphanumeric characters from search string
			name = name.replaceAll("[^\\dA-Za-zäöüÄÖÜ]", "");
			where += "searchIndex LIKE ? ";
			params.add("%" + name + "%");
			cmp = " AND ";
		}
		if (barcode != null) {
			// A barcode search switches to the products-with-numbers URI. It matches the number
			// exactly and also requires the prefix to be one of the product number specs, with one
			// placeholder and one parameter per spec.
			uri = Products.Product.WITH_NUMBERS_URI;
			where += cmp + "number = ? ";
			params.add(barcode);
			cmp = " AND ";
			where += " AND prefix in (";
			String pfx = "";
			for (NumberPrefixes.NR nps : NumberPrefixes.getProductSpecs(Symbology.UNKNOWN, activity)) {
				where += pfx + "?";
				params.add(nps.prefix);
				pfx = ",";
			}
			where += ")";
		}
		if (serverId != null) {
			where += cmp + "serverId = ? ";
			params.add(serverId);
		}
		// The boolean picks ListQuery.SORT_ORDER, or the provider's default order when false.
		return new CursorLoader(activity, uri, ListQuery.PROJECTION, where, params.toArray(new String[] {}),
				sortOrdner ? ListQuery.SORT_ORDER : null);
	}

	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		switch (loader.getId()) {
		case PRODUCT_LIST_LOADER:
			adapter.swapCursor(cursor);
			// Auto-expanding a single match also starts its detail load through getChildView.
			if (adapter.getGroupCount() == 1) { // if there is only one entry then show it !
				getExpandableListView().expandGroup(0);
			}
			break;
		default:
		}
	}

	public void onLoaderReset(Loader<Cursor> loader) {
		switch (loader.getId()) {
		case PRODUCT_LIST_LOADER:
			// Dropping the cursor here stops the adapter from using one the loader is about to
			// close.
			adapter.swapCursor(null);
			break;
		default:
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The delegate returns null for keys it does not handle, and only those keys go to the
		// default activity handling.
		Boolean consumed = delegate.onKeyDown(keyCode, event);
		if (consumed != null)
			return consumed;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Boolean consumed = delegate.onKeyUp(keyCode, event);
		if (consumed != null)
			return consumed;
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();
		delegate.onStart();
	}

	@Override
	protected void onStop() {
		delegate.onStop();
		super.onStop();
	}

	@Override
	public void onBarcodeRead(Barcode barcode) {
		// Collapse all open groups
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			if (getExpandableListView().isGroupExpanded(i)) {
				getExpandableListView().collapseGroup(i);
			}
		}
		Bundle args = new Bundle();
		// If the cache maps this barcode to a server id, the search is by serverId. Otherwise it
		// falls back to the raw barcode data. Only one of the two keys is ever set.
		String serverId = new BarcodeCache(this).get(barcode);
		if (serverId == null) {
			args.putString(BC_KEY, barcode.getData());
		} else {
			args.putString(SERVER_ID_KEY, serverId);
		}
		LoaderManager lm = getLoaderManager();
		lm.destroyLoader(PRODUCT_LIST_LOADER);
		lm.initLoader(PRODUCT_LIST_LOADER, args, this).forceLoad();
	}

	/**
	 * Holds the list projection and sort order, and COL_ID and COL_NAME are the positions of _id
	 * and name in that projection.
	 */
	private static final class ListQuery {
		static final int COL_ID = 0;
		static final int COL_NAME = 1;

		static final String[] PROJECTION = { "_id", "name" };
		/**
		 * Rows with a null sortKey sort last. Within each group, rows sort by sortKey and then by
		 * name, both with localized collation.
		 */
		static final String SORT_ORDER = "case when sortKey is null then 1 else 0 end, sortKey COLLATE LOCALIZED ASC,name COLLATE LOCALIZED ASC";
	}
}
