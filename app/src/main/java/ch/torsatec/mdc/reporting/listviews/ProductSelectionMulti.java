/*
 * Shows a searchable, expandable list of products from the product provider and lets the user
 * check several of them, returning their names and URIs. performSearch copies the intent extras
 * for classification, choice holder, option holder and server ids into loader arguments, and
 * onCreateLoader builds the query's URI and where clause from them. Each change to the search text
 * restarts that loader. Checked products are kept in selectedProducts: itemSelected updates the
 * set, and bindGroupView reads it to draw each checkbox. Expanding a row loads that product's
 * details into one shared detail view.
 */
package ch.torsatec.mdc.reporting.listviews;

import android.app.Activity;
import android.app.ExpandableListActivity;
import android.app.LoaderManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ImageButton;
import android.widget.TextView;

import ch.torsatec.mdc.common.InsetsHelper;
import ch.torsatec.mdc.common.settings.Preferences;
import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.common.widget.ListWithExpandableDetailAdapter;
import ch.torsatec.mdc.provider.products.Products;
import ch.torsatec.mdc.provider.tasks.LoadProductTask;
import ch.torsatec.mdc.reporting.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class ProductSelectionMulti extends ExpandableListActivity implements LoaderManager.LoaderCallbacks<Cursor> {

	private static final String TAG = "pickProduct";
	
	/**
	 * optional title
	 */
	public static final String TITLE_KEY = "title";
	/**
	 * optional text to search for
	 */
	public static final String NAME_KEY = "name";
	/**
	 * Optional: String to match classServerId.
	 */
	public static final String CLASSIFICATION_KEY = "classification";
	
	/**
	 * optional ChoiceHolder uri to filter on the ChoiceHolder's choices
	 */
	public static final String CHOICE_HOLDER_URI_KEY = "choiceHolder";
	/**
	 * Optional: Config Options Holder uri for filtering products to subset for that option holder
	 */
	public static final String OPTION_HOLDER_URI_KEY = "optionHolder";
	
	/**
	 * optional set of serverIds to filter on
	 */
	public static final String PRODUCT_IDS_KEY = "serverIds";
	
	
	/**
	 * Result extra key for the Uri array; each Uri is the product content URI with the selected
	 * product's serverId appended.
	 */
	public static final String URIS_KEY = "uris";
    
	private static final int PRODUCT_LIST_LOADER = 1;
    
    private static final class ListQuery {
        static final String[] PROJECTION = {"_id", "name", "serverId" };
        
        static final int COL_ID = 0;
        static final int COL_NAME = 1;
        static final int COL_SERVER_ID = 2;
        
        /**
         * Rows with a null sortKey sort after all rows that have one; ties are broken by sortKey,
         * then by name.
         */
        static final String SORT_ORDER = 
        		"case when sortKey is null then 1 else 0 end, sortKey COLLATE LOCALIZED ASC," + 
        		"name COLLATE LOCALIZED ASC";


    }
    
    /**
     * Entry in the selection; identity, hashing and ordering all rest on id alone, so two entries
     * with the same id count as one in selectedProducts whatever their names.
     */
    private static class SelectedProduct implements Parcelable,Comparable {
		final Long id;
		final String name;
		final String serverId;
		
		SelectedProduct(Long id, String serverId, String name) {
			this.id = id;
			this.serverId = serverId;
			this.name = name;
		}
		
		public boolean equals(Object other) {
			SelectedProduct that = (SelectedProduct)other;
			return this.id.equals(that.id);
		}
		
		public int hashCode() {
			return this.id.hashCode();
		}

		public int describeContents() {
			return 0;
		}

		/**
		 * The field order here must match the read order in createFromParcel.
		 */
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeLong(id);
			dest.writeString(serverId);
			dest.writeString(name);
		}
		
		/**
		 * Compares the other id to this one, so the TreeSet orders entries by descending id, and
		 * the OK button returns them in that order.
		 */
		public int compareTo(Object another) {
			return ((SelectedProduct)another).id.compareTo(this.id);
		}
		
		public static final Parcelable.Creator<SelectedProduct> CREATOR = new Parcelable.Creator<SelectedProduct>() {
			public SelectedProduct createFromParcel(Parcel in) {
				Long id = in.readLong();
				String serverId = in.readString();
				String name = in.readString();

				return new SelectedProduct(id, serverId, name);
			}
			
			public SelectedProduct[] newArray(int size) {
				return new SelectedProduct[size];
			}

		};
		


	}
    
    ListWithExpandableDetailAdapter adapter;

    ViewGroup detailView;
    ImageButton okButton;
    
    /**
     * The TreeSet finds members with compareTo, that is by id; performSearch clears it on every
     * search.
     */
    Set<SelectedProduct> selectedProducts = new TreeSet<ProductSelectionMulti.SelectedProduct>();  
    
    /**
     * Set in onCreate only when the bundle carries a saved selection; onLoadFinished applies it
     * once and then sets it back to null.
     */
    private Bundle savedInstanceState = null;
    
    static final NumberFormat DECIMAL_FORMAT = new DecimalFormat("###,##0.00");
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setRequestedOrientation(Preferences.getScreenOrientation(this));
		ViewGroup parent = (ViewGroup)getLayoutInflater().inflate(R.layout.expandable_pick_list, null);
		setContentView(parent);
		InsetsHelper.handleInsets(parent);

		if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey(TITLE_KEY)) {
			this.setTitle(getIntent().getExtras().getString(TITLE_KEY));
		}
		
		TextView searchText = (TextView)this.findViewById(R.id.search_text);
		// The preference switches the search field to a numeric keyboard.
		if (Preferences.isProductSearchNumeric(this)) {
			searchText.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		searchText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every keystroke restarts the query, and performSearch also clears the current
				// selection.
				ProductSelectionMulti.this.performSearch(s.toString());
			}

		});  
			
		
		okButton = (ImageButton)findViewById(R.id.ok_button);
		okButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				List<Uri> uris = new ArrayList<Uri>();
				List<String> names = new ArrayList<String>();
				// The two lists are filled in step, so index i of names belongs to index i of
				// uris.
				for (SelectedProduct s: selectedProducts) {
					uris.add(Uri.withAppendedPath(Products.Product.CONTENT_URI, s.serverId));
					names.add(s.name);
				}
				Intent result = new Intent();
				result.putExtra(NAME_KEY, names.toArray(new String[0]));
				result.putExtra(URIS_KEY, uris.toArray(new Uri[0]));
				
				setResult(Activity.RESULT_OK, result);
				finish();
			}

		});

		ImageButton cancelButton = (ImageButton)findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}

		});

		// A single detail view shared by all groups; the adapter shows it under the expanded group
		// and loadProduct fills it.
		detailView = (ViewGroup)getLayoutInflater().inflate(R.layout.product_detail, null);
		adapter = new ListWithExpandableDetailAdapter(this, R.layout.group_item_multi_selectable_open, R.layout.group_item_multi_selectable_closed, detailView) {
			@Override
			protected void bindGroupView(View view, Context context,
					Cursor cursor, boolean isExpanded) {
				String productName = cursor.getString(ListQuery.COL_NAME);
				Long id = cursor.getLong(ListQuery.COL_ID);
				String serverId = cursor.getString(ListQuery.COL_SERVER_ID);
				
				// A fresh object is built on each bind; contains still finds it because the set
				// compares by id.
				final SelectedProduct product = new SelectedProduct(id, serverId, productName);
				TextView productNameView = (TextView)view.findViewById(R.id.name);
				productNameView.setText(productName);
				
				CheckBox selectedView = (CheckBox)view.findViewById(R.id.selector);
				// Detaching the listener before setChecked stops a rebound row from calling
				// itemSelected, which would change the selection and force yet another load.
				selectedView.setOnCheckedChangeListener(null);
				selectedView.setChecked(selectedProducts.contains(product));
				selectedView.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							ProductSelectionMulti.this.itemSelected(isChecked, product);
							
						}
					});
				
				
			}
		};
		setListAdapter(adapter);
        
		final ExpandableListView listView = (ExpandableListView)findViewById(android.R.id.list);
		listView.setOnGroupExpandListener(new OnGroupExpandListener() {
			public void onGroupExpand(int groupPosition) {
                // keep only one group expanded at a time
                for (int i = 0; i < adapter.getGroupCount(); i++) {
                    if (listView.isGroupExpanded(i) && i != groupPosition) {
                        listView.collapseGroup(i);
                    }
                }
                // getGroup returns the cursor positioned on that group; the detail URI uses the
                // row _id, whereas the OK result uses serverId.
                Cursor groupCursor = (Cursor)adapter.getGroup(groupPosition);
                long id = groupCursor.getLong(ListQuery.COL_ID);
                Uri uri = ContentUris.withAppendedId(Products.Product.CONTENT_URI, id);
                loadProduct(uri);
			}
			
			
		});
		
		listView.setOnGroupCollapseListener(new OnGroupCollapseListener() {
			public void onGroupCollapse(int groupPosition) {
			}
		});
		
		// The first load runs with no text filter, before savedInstanceState is stored below.
		// Because performSearch clears the selection, the saved checks are re-applied only in
		// onLoadFinished.
		this.performSearch(null);
		
		if (savedInstanceState != null && savedInstanceState.containsKey("selectedProducts")) {
			this.savedInstanceState = savedInstanceState;
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
        // The set is copied into an ArrayList because a Bundle stores parcelable lists, not sets.
        outState.putParcelableArrayList("selectedProducts", new ArrayList<SelectedProduct>(this.selectedProducts));	 
        super.onSaveInstanceState(outState);
	}
	
	void performSearch(String name) {
		AcoLog.d(TAG, "Search " + name);
		
		Bundle args  = new Bundle();
		args.putString(ProductSelectionMulti.NAME_KEY, name);
		// The extras are read again on each search, so these filters stay the same for every query
		// and only the name changes.
		if (this.getIntent() != null && this.getIntent().getExtras() != null) {
			if (this.getIntent().getExtras().getString(ProductSelectionMulti.CLASSIFICATION_KEY) != null) {
				args.putString(ProductSelectionMulti.CLASSIFICATION_KEY, 
						this.getIntent().getExtras().getString(ProductSelectionMulti.CLASSIFICATION_KEY));
			}
			Uri choiceHolderUri = null;
			if (this.getIntent().getExtras().getParcelable(ProductSelectionMulti.CHOICE_HOLDER_URI_KEY) != null) {
				choiceHolderUri = (Uri)this.getIntent().getExtras().getParcelable(ProductSelectionMulti.CHOICE_HOLDER_URI_KEY);
				args.putParcelable(ProductSelectionMulti.CHOICE_HOLDER_URI_KEY, choiceHolderUri);
			}
			Uri optionHolderUri = null;
			if (this.getIntent().getExtras().getParcelable(ProductSelectionMulti.OPTION_HOLDER_URI_KEY) != null) {
				optionHolderUri = (Uri)this.getIntent().getExtras().getParcelable(ProductSelectionMulti.OPTION_HOLDER_URI_KEY);
				args.putParcelable(ProductSelectionMulti.OPTION_HOLDER_URI_KEY, optionHolderUri);
			}
			if (this.getIntent().getExtras().getStringArray(ProductSelectionMulti.PRODUCT_IDS_KEY) != null) {
				args.putStringArray(ProductSelectionMulti.PRODUCT_IDS_KEY, 
						this.getIntent().getExtras().getStringArray(ProductSelectionMulti.PRODUCT_IDS_KEY));
			}
			
		}
		
		// A new search drops all checks and disables OK until something is checked again.
		this.selectedProducts.clear();
		okButton.setEnabled(false);

		LoaderManager lm = getLoaderManager();
		// Destroying the loader first makes initLoader create a new one with the new args;
		// otherwise initLoader would reuse the existing loader and ignore them.
		lm.destroyLoader(PRODUCT_LIST_LOADER);
		lm.initLoader(PRODUCT_LIST_LOADER, args, this).forceLoad();
	}

	@Override
	protected void onResume() {
		super.onResume();
		int requestedO = this.getRequestedOrientation();
		// Applies the orientation preference again in case it changed while the activity was
		// paused.
		int requested = Preferences.getScreenOrientation(this);
		if (requestedO != requested) {
			this.setRequestedOrientation(requested);
		}
	}

	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		if (id != PRODUCT_LIST_LOADER) return null;
		
		String name = args.getString(ProductSelectionMulti.NAME_KEY);
		String classification = args.getString(ProductSelectionMulti.CLASSIFICATION_KEY);
		Uri choiceHolderUri = args.getParcelable(ProductSelectionMulti.CHOICE_HOLDER_URI_KEY);
		Uri optionHolderUri = args.getParcelable(ProductSelectionMulti.OPTION_HOLDER_URI_KEY);
		
		StringBuilder where = new StringBuilder();
		List<String> whereArgs = new ArrayList<String>();
		
		// prefix for the next condition; empty until a condition has been added
		String separator = "";
		Uri searchUri = Products.Product.CONTENT_URI;
		if (classification != null) {
			where.append("classServerId").append(" = ? ");
			whereArgs.add(classification);
			separator = " AND ";
		}
		if (choiceHolderUri != null) {
			searchUri = Products.Product.choiceUri(choiceHolderUri);
		}
		// If both holder URIs are given, the option holder URI wins because it is assigned last.
		if (optionHolderUri != null) {
			searchUri = Products.Product.optionUri(optionHolderUri);
		}
		// Blank or whitespace-only text adds no name condition. Otherwise everything except
		// digits, ASCII letters and German umlauts is removed, so "ab-1 " becomes "ab1" and is
		// matched as "%ab1%". Text such as "--" becomes empty and gives "%%".
		if (name != null && name.trim().length() > 0) {
			name = name.replaceAll("[^\\dA-Za-zäöüÄÖÜ]", "");

			
			where.append(separator).append("searchIndex").append(" LIKE ? ");
			whereArgs.add("%" + name + "%");
			separator = " AND ";
		}

		// One placeholder per id: ids {"7","9"} give "serverId in (?,?)", with 7 and 9 appended
		// after any earlier arguments.
		if (args.getStringArray(ProductSelectionMulti.PRODUCT_IDS_KEY) != null) {
			where.append(separator).append("serverId").append(" in (");
			boolean first = true;
			for (String s : args.getStringArray(ProductSelectionMulti.PRODUCT_IDS_KEY)) {
				where.append((first?"":",")).append("?");
				first = false;
				whereArgs.add(s);
			}
			where.append(")");
		}
		
		
		// With classification "A" and name "ab1" the selection is "classServerId = ?  AND
		// searchIndex LIKE ? " with args ["A", "%ab1%"]; with no filters it is an empty string.
		return new CursorLoader(this,
				searchUri,
				ListQuery.PROJECTION,
				where.toString(),
				whereArgs.toArray(new String[0]),
				ProductSelectionMulti.ListQuery.SORT_ORDER);

		
	}

	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		if (loader.getId() != PRODUCT_LIST_LOADER) return;
		this.adapter.swapCursor(data);
		
		// The restore runs after the first cursor arrives, so it is not wiped by the performSearch
		// call in onCreate.
		if (savedInstanceState != null) {
			AcoLog.d(TAG, "restoring saved instance state");
			ArrayList<SelectedProduct> sP = savedInstanceState.getParcelableArrayList("selectedProducts");
			for (SelectedProduct product : sP) {
				// Each newly added product makes itemSelected force a reload, so the rows redraw
				// with their checks and OK becomes enabled.
				this.itemSelected(true, product);
			}
			this.savedInstanceState = null;
			AcoLog.d(TAG, "restore fininshed");
		}
		
	}
	
	final void loadProduct(final Uri uri) {
		AcoLog.d(TAG, "start loading product data");
		new LoadProductTask(this) {
			@Override
			protected void onPostExecute(LoadProductTask.ProductData productData) {
				AcoLog.d(TAG, "done loading product data");
				// Runs when the background load finishes and writes into the shared detailView,
				// whichever group is expanded at that moment.
				ProductDetail.displayProductDetails(productData, detailView, null);
			}			
		}.execute(uri);
		
	}

	public void onLoaderReset(Loader<Cursor> loader) {
		if (loader.getId() != PRODUCT_LIST_LOADER) return;
		// Detaches the old cursor so the adapter holds no reference to it after the loader resets.
		this.adapter.swapCursor(null);
	}

	void itemSelected(boolean checked, SelectedProduct product) {
		
		// add and remove report whether the set changed, so checking a product that is already
		// selected, or unchecking one that is not, leaves modified false.
		boolean modified = checked?this.selectedProducts.add(product):this.selectedProducts.remove(product);
		okButton.setEnabled(!this.selectedProducts.isEmpty());
		AcoLog.d(TAG, "selected: " + product.name + " modified: " + modified + " checked: " + checked);
		// Re-querying makes the adapter rebind the group views, so the checkboxes redraw from the
		// updated set.
		if (modified) getLoaderManager().getLoader(PRODUCT_LIST_LOADER).forceLoad();
		
	}

	
}
