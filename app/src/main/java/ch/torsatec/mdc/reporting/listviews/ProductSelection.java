/*
 * Shows a searchable list of products from the products content provider and returns the one the
 * user picks as an activity result. Typing in the search field, the more/less buttons and onCreate
 * all call performSearch. performSearch turns the launch extras and the search text into an
 * argument Bundle and restarts loader 1, whose selection is built by createProductListLoader.
 * onLoadFinished fills the adapter, restores a saved selection or expands a preselected product.
 * Expanding a row loads its details and selects it, and OK returns the selected product. The
 * static pickProduct starts this screen, or answers the caller directly when only one product can
 * match.
 */
package ch.torsatec.mdc.reporting.listviews;

import android.app.Activity;
import android.app.ExpandableListActivity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import ch.torsatec.mdc.common.InsetsHelper;
import ch.torsatec.mdc.common.settings.Preferences;
import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.common.widget.ListWithExpandableDetailAdapter;
import ch.torsatec.mdc.provider.products.Products;
import ch.torsatec.mdc.provider.tasks.LoadProductTask;
import ch.torsatec.mdc.reporting.R;
import ch.torsatec.mdc.reporting.navigation.Navigator;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick a product from a searchable list with expandable product details.
 */
public class ProductSelection extends ExpandableListActivity implements LoaderManager.LoaderCallbacks<Cursor> {

	private static final String TAG = "pickProduct";

	/**
	 * Column indices must follow the order of PROJECTION: _id is 0, name is 1 and serverId is 2.
	 */
	private static final class ListQuery {
		static final String[] PROJECTION = {"_id", "name", "serverId",};

		/**
		 * The case expression gives 0 to rows with a sortKey and 1 to rows without, so unkeyed
		 * products come after all keyed ones; ties are ordered by sortKey and then by name, both
		 * with localized collation.
		 */
		static final String SORT_ORDER = "case when sortKey is null then 1 else 0 end, "
				+ "sortKey COLLATE LOCALIZED ASC," //NOSONAR
				+ "name COLLATE LOCALIZED ASC"; //NOSONAR
		static final int COL_ID = 0;

		static final int COL_NAME = 1;

		static final int COL_SERVER_ID = 2;
	}

	/**
	 * Result codes sent by the new and memolist buttons instead of RESULT_OK; neither comes with a
	 * data intent.
	 */
	public static final int RESULT_CREATE_NEW = 1001;
	public static final int RESULT_MEMOLIST = 1220;

	/**
	 * These keys are shared by the launch intent extras, the loader argument Bundle, the saved
	 * instance state and the result intent.
	 */
	public static final String PRODUCT_ID_KEY = "serverId";
	public static final String CLASSIFICATION_KEY = "classification";
	public static final String EXTENDED_CLASSIFICATION_KEY = "extClassification";
	public static final String NAME_KEY = "name";
	public static final String TITLE_KEY = "title";
	public static final String MEMOLIST_KEY = "memolist";
	public static final String READ_ONLY_KEY = "readOnly";
	public static final String NEW_BUTTON_KEY = "canCreateNew";
	public static final String CONTACT_ID_KEY = "conatctId";
	/**
	 * Holds a String array of product server ids; when present, createProductListLoader restricts
	 * the list to those ids and ignores the classification and the holder URIs.
	 */
	public static final String FILTER_PRODUCT_ID = "filterProductId";


	/**
	 * Uri extras; when set, the list is queried from the choice or option sub-URI of that holder
	 * instead of the plain product URI.
	 */
	public static final String OPTION_HOLDER_URI_KEY = "optionHolder";
	public static final String CHOICE_HOLDER_URI_KEY = "choiceHolder";
	public static final String CHOICE_HOLDER_FLAG_KEY = "isChoiceHolder";

	/**
	 * Two decimals with thousands grouping, for example 1234.5 becomes "1,234.50" when the default
	 * locale uses comma grouping.
	 */
	final static NumberFormat DECIMAL_FORMAT = new DecimalFormat("###,##0.00"); // NOSONAR

	ListWithExpandableDetailAdapter adapter;

	Navigator navigator;

	/**
	 * When true, the radio selectors are disabled and OK is never enabled; read from the extras in
	 * onCreate.
	 */
	boolean readOnly = false;

	/**
	 * Current selection: set by itemSelected, cleared by every performSearch, and written out by
	 * onSaveInstanceState.
	 */
	Long selectedId = null;
	String selectedServerId = null;
	String selectedName = null;
	/**
	 * Null until the first edit; createProductListLoader adds a text filter only for non-blank
	 * text.
	 */
	String currentSearchName = null;
	/**
	 * True after "more": performSearch then uses the extended classification instead of the
	 * primary one.
	 */
	boolean extended = false;

	ImageButton okButton;

	/**
	 * Server id to expand after the first load; onLoadFinished clears it so later reloads do not
	 * expand it again.
	 */
	private String preSelectedServerId = null;

	private boolean memolist = false;

	/**
	 * Kept only when it contains a selection; the next onLoadFinished consumes it and sets it back
	 * to null.
	 */
	private Bundle savedInstanceState = null;

	/**
	 * The root layout stays GONE until onLoadFinished makes it visible.
	 */
	private View view;

	/**
	 * One detail layout shared by all rows; the adapter shows it under the expanded group and
	 * loadProduct fills it.
	 */
	ViewGroup detailView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// onResume applies the preference again if it changed while the screen was paused.
		setRequestedOrientation(Preferences.getScreenOrientation(this));

		view = getLayoutInflater().inflate(R.layout.expandable_pick_list, null);
		view.setVisibility(View.GONE);
		setContentView(view);

		InsetsHelper.handleInsets(view);

		if (getIntent() != null) {
			if (getIntent().getExtras().containsKey(TITLE_KEY)) {
				setTitle(getIntent().getExtras().getString(TITLE_KEY));
			}
		}

		TextView searchText = findViewById(R.id.search_text);
		// A numeric keyboard is used when the preference for numeric product search is set.
		if (Preferences.isProductSearchNumeric(this)) {
			searchText.setInputType(InputType.TYPE_CLASS_NUMBER );
		}
		searchText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every keystroke starts a new search, which also clears the current selection.
				currentSearchName = s.toString();
				performSearch();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// NOOP
			}

			@Override
			public void afterTextChanged(Editable s) {
				// NOOP
			}
		});

		ImageButton moreButton = findViewById(R.id.more_button);
		ImageButton lessButton = findViewById(R.id.less_button);

		// The two buttons swap visibility and switch between the primary and the extended
		// classification, re-running the search each time.
		moreButton.setOnClickListener(v -> {
			moreButton.setVisibility(View.GONE);
			lessButton.setVisibility(View.VISIBLE);
			extended = true;
			performSearch();
		});
		lessButton.setOnClickListener(v -> {
			lessButton.setVisibility(View.GONE);
			moreButton.setVisibility(View.VISIBLE);
			extended = false;
			performSearch();
		});

		// "More" is offered only when the caller supplied an extended classification.
		boolean hasExtended =
				getIntent() != null && getIntent().getExtras().getString(EXTENDED_CLASSIFICATION_KEY) != null;

		lessButton.setVisibility(View.GONE);
		if (hasExtended) {
			moreButton.setVisibility(View.VISIBLE);
		} else {
			moreButton.setVisibility(View.GONE);
		}

		okButton = findViewById(R.id.ok_button);
		// Nothing happens until a product is selected. The choice sub-URI of the selected product
		// is queried, and a single row is enough to flag it as a choice holder for the caller.
		okButton.setOnClickListener(v -> {
			if (selectedServerId != null) {
				Intent data = null;
				// check whether the selected product holds choices
				boolean isChoiceHolder = false;
				Cursor c = null;
				try {
					c = getContentResolver().query(
							Products.Product.choiceUri(Uri.withAppendedPath(Products.Product.CONTENT_URI, selectedServerId)),
							new String[]{BaseColumns._ID}, null, null, null);
					if (c != null && c.moveToNext()) {
						isChoiceHolder = true;
					}
				} finally {
					try {
						c.close();
					} catch (Exception e) {
						// nop
					}
				}
				// The result carries the product URI built from the server id, plus its name,
				// server id and choice-holder flag.
				Uri productData = Uri.withAppendedPath(Products.Product.CONTENT_URI, selectedServerId);
				data = new Intent();
				data.setData(productData);
				data.putExtra(NAME_KEY, selectedName);
				data.putExtra(PRODUCT_ID_KEY, selectedServerId);
				data.putExtra(CHOICE_HOLDER_FLAG_KEY, isChoiceHolder);
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		});

		// The new button is shown only when the caller allowed it, and it ends the screen with
		// RESULT_CREATE_NEW.
		boolean canCreateNew = getIntent() != null && getIntent().getBooleanExtra(NEW_BUTTON_KEY, false);
		if (canCreateNew) {
			ImageButton newButton = findViewById(R.id.new_button);
			newButton.setVisibility(View.VISIBLE);
			newButton.setOnClickListener(v -> {
				setResult(RESULT_CREATE_NEW);
				finish();
			});
		}

		ImageButton cancelButton = findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(v -> {
			setResult(Activity.RESULT_CANCELED);
			finish();
		});

		detailView = (ViewGroup) getLayoutInflater().inflate(R.layout.product_detail, null);

		// Group rows show the product name and a radio selector; detailView is the expandable
		// child.
		adapter = new ListWithExpandableDetailAdapter(this, R.layout.group_item_single_selectable_open,
				R.layout.group_item_single_selectable_closed, detailView) {

			@Override
			protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {

				final String name = cursor.getString(ListQuery.COL_NAME);
				final Long productId = cursor.getLong(ListQuery.COL_ID);
				final String serverId = cursor.getString(ListQuery.COL_SERVER_ID);
				((TextView) view.findViewById(R.id.name)).setText(name);

				RadioButton selector = view.findViewById(R.id.selector);
				// The listener is replaced before setChecked below, so a recycled row reports its
				// own product. itemSelected ignores unchecks and repeats of the current id, so
				// re-binding does not trigger a new selection.
				if (!readOnly) {
					selector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							itemSelected(isChecked, productId, serverId, name);
						}
					});
				} else {
					selector.setEnabled(false);
				}
				// Only the row whose local id equals selectedId is shown as checked.
				selector.setChecked(selectedId != null && selectedId.equals(productId));
			}
		};
		setListAdapter(adapter);

		readOnly = getIntent().getExtras().getBoolean(READ_ONLY_KEY);

		// A product id extra marks the product to expand once after the first load.
		if (getIntent().getExtras().getString(PRODUCT_ID_KEY) != null) {
			preSelectedServerId = getIntent().getExtras().getString(PRODUCT_ID_KEY);
		}

		memolist = getIntent().getExtras().getBoolean(MEMOLIST_KEY, false);
		// The memolist button appears only when memolist was requested and nothing is preselected.
		if ((preSelectedServerId == null) && (memolist)) {
			ImageButton memolistButton = findViewById(R.id.memolist_button);
			memolistButton.setVisibility(View.VISIBLE);
			memolistButton.setOnClickListener(v -> {
				setResult(RESULT_MEMOLIST);
				finish();
			});
		}

		ExpandableListView listView = (ExpandableListView) findViewById(android.R.id.list);
		// Expanding a group collapses any other one, starts loading that product's details and
		// makes it the selection.
		listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				//Only one group should be expanded at a time
				for (int i = 0; i < adapter.getGroupCount(); i++) {
					if ((listView.isGroupExpanded(i)) && (i != groupPosition)) {
						listView.collapseGroup(i);
					}
				}
				// getGroup returns the cursor moved to this group's row, so the columns below
				// belong to the expanded product.
				Cursor cursor = (Cursor) adapter.getGroup(groupPosition);
				long productId = cursor.getLong(ListQuery.COL_ID);
				String serverId = cursor.getString(ListQuery.COL_SERVER_ID);
				String name = cursor.getString(ListQuery.COL_NAME);
				Uri productUri = ContentUris.withAppendedId(Products.Product.CONTENT_URI, productId);
				loadProduct(productUri);
				itemSelected(true, productId, serverId, name);
			}
		});

		listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

			@Override
			public void onGroupCollapse(int groupPosition) {
			}
		});

		// The first search runs before savedInstanceState is kept. Its results arrive
		// asynchronously in onLoadFinished, after the field below has been set.
		performSearch();

		// onSaveInstanceState writes PRODUCT_ID_KEY only when something was selected, so only a
		// real selection is restored.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(PRODUCT_ID_KEY)) {
				this.savedInstanceState = savedInstanceState;
			}
		}

		// The navigator is passed to the product detail display and disconnected in onDestroy.
		navigator = new Navigator(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		navigator.disconnect();
	}

	@Override
	protected void onSaveInstanceState(Bundle outData) {
		// The local id is saved under "ID", together with the name and server id that
		// onLoadFinished hands back to itemSelected.
		if (selectedId != null) {
			outData.putLong("ID", selectedId);
			outData.putString(NAME_KEY, selectedName);
			outData.putString(PRODUCT_ID_KEY, selectedServerId);
		}
		super.onSaveInstanceState(outData);
	}

	/**
	 * Perform a search based on the values in the search criteria form.
	 */
	void performSearch() {
		// Expanded groups are collapsed first, so the shared detail view is not left open while
		// the list changes.
		AcoLog.d(TAG, "Search " + currentSearchName + " - " + extended);

		// if our list is expanded we should collapse it
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			if (getExpandableListView().isGroupExpanded(i)) {
				getExpandableListView().collapseGroup(i);
			}
		}
		Bundle queryData = new Bundle();
		queryData.putString(NAME_KEY, currentSearchName);
		if (getIntent() != null) {
			// The primary and the extended classification use the same query key. In extended mode
			// without an extended extra there is no classification filter at all.
			if (!extended && getIntent().getExtras().getString(CLASSIFICATION_KEY) != null) {
				queryData.putString(CLASSIFICATION_KEY, getIntent().getExtras().getString(CLASSIFICATION_KEY));
			}
			if (extended && getIntent().getExtras().getString(EXTENDED_CLASSIFICATION_KEY) != null) {
				queryData.putString(CLASSIFICATION_KEY,
						getIntent().getExtras().getString(EXTENDED_CLASSIFICATION_KEY));
			}
			if (getIntent().getExtras().getParcelable(CHOICE_HOLDER_URI_KEY) != null) {
				queryData.putParcelable(CHOICE_HOLDER_URI_KEY,
						getIntent().getExtras().getParcelable(CHOICE_HOLDER_URI_KEY));
			}
			if (getIntent().getExtras().getParcelable(OPTION_HOLDER_URI_KEY) != null) {
				queryData.putParcelable(OPTION_HOLDER_URI_KEY,
						getIntent().getExtras().getParcelable(OPTION_HOLDER_URI_KEY));
			}
			if (getIntent().getExtras().getString(CONTACT_ID_KEY) != null) {
				queryData.putString(CONTACT_ID_KEY, getIntent().getExtras().getString(CONTACT_ID_KEY));
			}
			// Only in read-only mode is the list limited to the product id passed in by the
			// caller.
			if (readOnly) {
				if (getIntent().getExtras().getString(PRODUCT_ID_KEY) != null) {
					queryData.putString(PRODUCT_ID_KEY, getIntent().getExtras().getString(PRODUCT_ID_KEY));
				}
			}
			if (getIntent().getStringArrayExtra(FILTER_PRODUCT_ID) != null ) {
				queryData.putStringArray(FILTER_PRODUCT_ID, getIntent().getStringArrayExtra(FILTER_PRODUCT_ID));
			}
		}

		// Any change in the search drops the selection and disables OK until a row is chosen
		// again.
		selectedId = null;
		selectedName = null;
		selectedServerId = null;
		okButton.setEnabled(false);
		LoaderManager lm = getLoaderManager();
		// initLoader would reuse an existing loader 1 together with its old arguments, so the
		// loader is destroyed first; forceLoad then starts the query right away.
		lm.destroyLoader(1);
		lm.initLoader(1, queryData, this).forceLoad();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Applies an orientation preference changed while this screen was in the background.
		final int originalOrientation = getRequestedOrientation();
		final int pref = Preferences.getScreenOrientation(this);
		if (originalOrientation != pref) {
			setRequestedOrientation(pref);
		}
	}

	/**
	 * Same id as the literal 1 used in performSearch.
	 */
	private static final int PRODUCT_LIST_LOADER = 1;

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		switch (id) {
			case PRODUCT_LIST_LOADER:
				return createProductListLoader(ProductSelection.this, args, true);
		}
		return null;
	}

	/**
	 * Builds a selection with ? placeholders and a matching argument list. concatenateWith becomes
	 * " AND " after the first clause, for example "classServerId = ? " followed by " AND
	 * searchIndex LIKE ? ". With no filters the selection is empty and every row is returned.
	 */
	private static CursorLoader createProductListLoader(Context context, Bundle args, boolean sorted) {
		// If there is a search string take the filterValue of the query
		String filterValue = args.getString(NAME_KEY);
		// is there a secondary filterValue as classification
		String filterSecondaryValue = args.getString(CLASSIFICATION_KEY);

		Uri choiceHolderUri = (Uri) args.getParcelable(CHOICE_HOLDER_URI_KEY);
		Uri optionHolderUri = (Uri) args.getParcelable(OPTION_HOLDER_URI_KEY);
		String productId = args.getString(PRODUCT_ID_KEY);
		String conatctId = args.getString(CONTACT_ID_KEY);
		String[] filterProductIds = args.getStringArray(FILTER_PRODUCT_ID);

		StringBuilder query = new StringBuilder();
		String concatenateWith = "";
		List<String> selectionArgs = new ArrayList<>();
		Uri targetUri = Products.Product.CONTENT_URI;

		// A filter list takes precedence: for {"A","B"} the clause is "serverId in (?,?) " and the
		// classification and holder URIs are skipped.
		if (filterProductIds != null) {
			query.append("serverId").append(" in").append(" (");
			String comma = "";
			for (String filterProductId : filterProductIds) {
				query.append(comma).append("?");
				selectionArgs.add(filterProductId);
				comma = ",";
			}
			query.append(") ");
			concatenateWith = " AND ";
		} else {
			if (filterSecondaryValue != null) {
				query.append("classServerId").append(" = ?").append(" ");
				selectionArgs.add(filterSecondaryValue);
				concatenateWith = " AND ";
			}

			if (choiceHolderUri != null) {
				targetUri = Products.Product.choiceUri(choiceHolderUri);
			}

			// The option holder is checked last, so it wins when both holder URIs are given.
			if (optionHolderUri != null) {
				targetUri = Products.Product.optionUri(optionHolderUri);
			}
		}

		// Every character that is not a digit, an ASCII letter or an umlaut is removed, so "AB-12
		// x" becomes "%AB12x%". Text made only of such characters leaves "%%".
		if (filterValue != null && filterValue.trim().length() > 0) {
			String value = filterValue;
			String regexPattern = "[^\\dA-Za-zäöüÄÖÜ]";
			String replacementString = "";
			value = value.replaceAll(regexPattern, replacementString);
			query.append(concatenateWith).append("searchIndex").append(" LIKE ? ");
			selectionArgs.add("%" + value + "%");
			concatenateWith = " AND ";
		}

		// product server id
		if (!TextUtils.isEmpty(productId)) {
			query.append(concatenateWith).append("serverId").append(" = ?");
			selectionArgs.add(productId);
			concatenateWith = " AND ";
		}

		// The same contact id is bound twice, once for the owner and once for the responsible
		// person.
		if (!TextUtils.isEmpty(conatctId)) {
			query.append(concatenateWith) //
					.append(" (") //
					.append("ownerId").append(" = ? OR ").append("responsibleId")
					.append(" = ?") //
					.append(") ");
			selectionArgs.add(conatctId);
			selectionArgs.add(conatctId);
		}

		// pickProduct passes sorted=false, since it only counts rows.
		CursorLoader cursorLoader = new CursorLoader(context, targetUri, ListQuery.PROJECTION, query.toString(),
				selectionArgs.toArray(new String[0]), sorted ? ListQuery.SORT_ORDER : null);
		return cursorLoader;
	}

	/**
	 * Read-only requests always open the screen. Otherwise a single filter id is answered at once.
	 * Without the create-new option, a background query answers directly when exactly one product
	 * matches and opens the screen otherwise. Direct answers call the fragment's onActivityResult
	 * without the choice-holder flag.
	 */
	public static void pickProduct(
			final Fragment requestingFragment,
			final int requestCode,
			String classificationPres,
			String classificationExt,
			String conatctId,
			String title,
			Uri choiceHolderUri,
			Uri optionHolderUri,
			String productId,
			String[] filterProductIds,
			boolean canCreateNew,
			boolean memolist,
			boolean readOnly) {

		final Intent pickPdcIntent = new Intent(Intent.ACTION_PICK, Products.Product.CONTENT_URI,
				requestingFragment.getActivity(), ProductSelection.class);

		if (classificationPres != null) {
			pickPdcIntent.putExtra(ProductSelection.CLASSIFICATION_KEY, classificationPres);
		}
		if (classificationExt != null) {
			pickPdcIntent.putExtra(ProductSelection.EXTENDED_CLASSIFICATION_KEY, classificationExt);
		}
		if (conatctId != null) {
			pickPdcIntent.putExtra(ProductSelection.CONTACT_ID_KEY, conatctId);
		}
		if (choiceHolderUri != null) {
			pickPdcIntent.putExtra(ProductSelection.CHOICE_HOLDER_URI_KEY, choiceHolderUri);
		}
		if (optionHolderUri != null) {
			pickPdcIntent.putExtra(ProductSelection.OPTION_HOLDER_URI_KEY, optionHolderUri);
		}
		pickPdcIntent.putExtra(ProductSelection.TITLE_KEY, title);
		if (productId != null) {
			pickPdcIntent.putExtra(ProductSelection.PRODUCT_ID_KEY, productId);
		}
		if (filterProductIds != null) {
			pickPdcIntent.putExtra(ProductSelection.FILTER_PRODUCT_ID, filterProductIds);
		}
		pickPdcIntent.putExtra(ProductSelection.MEMOLIST_KEY, memolist);
		pickPdcIntent.putExtra(ProductSelection.READ_ONLY_KEY, readOnly);
		pickPdcIntent.putExtra(ProductSelection.NEW_BUTTON_KEY, canCreateNew);

		if (readOnly) {
			requestingFragment.startActivityForResult(pickPdcIntent, requestCode);
			return;
		}

		// The arguments mirror a non-extended performSearch without search text, so the automatic
		// check uses the primary classification only.
		final Bundle queryData = new Bundle();
		queryData.putString(TITLE_KEY, title);
		if (classificationPres != null) {
			queryData.putString(CLASSIFICATION_KEY, classificationPres);
		}
		if (choiceHolderUri != null) {
			queryData.putParcelable(CHOICE_HOLDER_URI_KEY, choiceHolderUri);
		}
		if (optionHolderUri != null) {
			queryData.putParcelable(OPTION_HOLDER_URI_KEY, optionHolderUri);
		}
		if (conatctId != null) {
			queryData.putString(CONTACT_ID_KEY, conatctId);
		}
		if (filterProductIds != null) {
			queryData.putStringArray(FILTER_PRODUCT_ID, filterProductIds);
		}
		if (readOnly && productId != null) {
			queryData.putString(PRODUCT_ID_KEY, productId);
		}
		queryData.putBoolean(READ_ONLY_KEY, readOnly);

		// With exactly one filtered id the answer is known. The name is read from the provider and
		// is null if no row is found.
		if (filterProductIds  != null && filterProductIds.length == 1) {
			try (Cursor c = requestingFragment.getActivity().getContentResolver().query(
					Uri.withAppendedPath(Products.Product.CONTENT_URI, filterProductIds[0]), new String[]{"name"}, null, null, null
          )) {
				String name = c != null && c.moveToNext() ? c.getString(0) : null;
				Uri productData = Uri.withAppendedPath(Products.Product.CONTENT_URI, filterProductIds[0]);
				Intent data = new Intent();
				data.setData(productData);
				data.putExtra(PRODUCT_ID_KEY, filterProductIds[0]);
				data.putExtra(NAME_KEY, name);
				requestingFragment.onActivityResult(requestCode, Activity.RESULT_OK, data);
			}
			return;
		}

		// Products are picked automatically only when creating a new one is not offered.
		if (!canCreateNew) {
			final CursorLoader loader = createProductListLoader(requestingFragment.getActivity(), queryData, false);
			new AsyncTask<Void, Void, Intent>() {

				@Override
				protected Intent doInBackground(Void... params) {
					try (Cursor c = loader.loadInBackground()) {
						if (c.moveToFirst()) {
							final String serverId = c.getString(ListQuery.COL_SERVER_ID);
							final String name = c.getString(ListQuery.COL_NAME);
							// A second row means the choice is ambiguous, so null is returned and
							// the screen is opened.
							if (!c.moveToNext()) {
								Uri productData = Uri.withAppendedPath(Products.Product.CONTENT_URI, serverId);
								Intent data = new Intent();
								data.setData(productData);
								data.putExtra(PRODUCT_ID_KEY, serverId);
								data.putExtra(NAME_KEY, name);
								return data;
							}
						}
						return null;
					}
				}

				@Override
				protected void onPostExecute(Intent result) {
					// Runs on the main thread, where the fragment is either answered directly or
					// the pick screen is started.
					if (result != null) {
						requestingFragment.onActivityResult(requestCode, Activity.RESULT_OK, result);
					} else {
						requestingFragment.startActivityForResult(pickPdcIntent, requestCode);
					}
				}

			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			return;
		}

		requestingFragment.startActivityForResult(pickPdcIntent, requestCode);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		switch (loader.getId()) {
			case PRODUCT_LIST_LOADER:
				// Restoring only selects the saved product and returns without swapping the
				// cursor; the reload forced by itemSelected delivers the cursor on the next call.
				if (savedInstanceState != null) {
					Long productId = savedInstanceState.getLong("ID");
					String productName = savedInstanceState.getString(NAME_KEY);
					itemSelected(true, productId, savedInstanceState.getString(PRODUCT_ID_KEY), productName);
					savedInstanceState = null;
					view.setVisibility(View.VISIBLE);
					return;
				}

				adapter.swapCursor(data);

				// Expanding the matching row runs onGroupExpand, which loads its details and
				// selects it; that selection forces another load.
				if (preSelectedServerId != null) {
					for (int i = 0; i < adapter.getGroupCount(); i++) {
						Cursor c = (Cursor) adapter.getGroup(i);
						if (preSelectedServerId.equals(c.getString(ListQuery.COL_SERVER_ID))) {
							getExpandableListView().expandGroup(i);
							getExpandableListView().setSelection(i);
							break;
						}
					}
					//Only one pre selection, clear to avoid new pre select after refresh
					preSelectedServerId = null;
				}

				view.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * LoadProductTask loads the product data for the URI. When it finishes, the shared detail view
	 * is filled, with the navigator passed for navigation from the details.
	 */
	final void loadProduct(Uri productUri) {
		AcoLog.d(TAG, "start loading product data");
		new LoadProductTask(this) {

			@Override
			protected void onPostExecute(ProductData productData) {
				AcoLog.d(TAG, "done loading product data");
				ProductDetail.displayProductDetails(productData, detailView, navigator);
			}

		}.execute(productUri);

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		switch (loader.getId()) {
			case PRODUCT_LIST_LOADER:
				// Drops the adapter's cursor when the loader is reset.
				adapter.swapCursor(null);
		}
	}

	/**
	 * Only a check on a product other than the current one takes effect; unchecks, null ids and
	 * repeats are ignored. The loader is reloaded so the rows bind again with the new radio
	 * states, and OK is enabled unless the screen is read-only.
	 */
	void itemSelected(boolean isSelected, Long productId, String productServerId, String productName) {
		if (isSelected) {
			if (productId != null) {
				if (!productId.equals(selectedId)) {
					selectedId = productId;
					selectedName = productName;
					selectedServerId = productServerId;
					getLoaderManager().getLoader(PRODUCT_LIST_LOADER).forceLoad();
					okButton.setEnabled(!readOnly);
				}
			}

		}
	}
}
