/*
 * Screen for recording a stock position against a contract: the user supplies a product, a storage
 * location and a quantity, and OK inserts a closed position under the contract. Product and
 * location come from barcode scans, resolved off the main thread by ResolveBarcodeTask, and the
 * product can also come from a picker activity. Every change calls refresh, which enables OK only
 * when all three values are set and starts RefreshTask to fill in names, unit and hint messages.
 * CreatePositionTask writes the row, and its completion runs clear, which resets the shared fields
 * productUri, locationUri, quantity and errorMessage.
 */
package ch.torsatec.mdc.reporting.position;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.torsatec.mdc.common.InsetsHelper;
import ch.torsatec.mdc.common.keyboard.MdcKeyboard;
import ch.torsatec.mdc.common.keyboard.NumericKeyboard;
import ch.torsatec.mdc.common.scannerApi.Barcode;
import ch.torsatec.mdc.common.scannerApi.Symbology;
import ch.torsatec.mdc.common.settings.Preferences;
import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.common.widget.MdcEditText;
import ch.torsatec.mdc.common.widget.MdcTextView;
import ch.torsatec.mdc.provider.config.NumberPrefixes;
import ch.torsatec.mdc.provider.contracts.Contracts;
import ch.torsatec.mdc.provider.products.Products;
import ch.torsatec.mdc.reporting.R;
import ch.torsatec.mdc.reporting.listviews.ProductSelection;
import ch.torsatec.mdc.reporting.scanner.ScannerAwareActivity;
import ch.torsatec.mdc.reporting.scanner.ScannerHelper;
import ch.torsatec.mdc.reporting.scanner.cache.BarcodeCache;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class CreateAddToStockPositionActivity extends ScannerAwareActivity {

	static final String TAG = CreateAddToStockPositionActivity.class.getSimpleName();

	public static final String CONTRACT_URI_KEY = "contractUri";
	public static final String PRODUCT_CLASSIFICATION_KEY = "classification";
	private static final int PICK_PRODUCT = 100;

	private MdcKeyboard keyboard;

	private MdcEditText quantityView;
	private MdcTextView product;
	private TextView productMessage;
	private TextView location;
	private TextView locationMessage;
	private TextView uom;

	/**
	 * Parses the typed quantity using the default locale's symbols and formats with at most two
	 * fraction digits; in an English locale "1,234.5" parses to 1234.5.
	 */
	static final NumberFormat DECIMAL_FORMAT = new DecimalFormat("###,##0.##");
	private ImageButton okBtn;

	/**
	 * Index 0 holds the classification and index 1 an optional extended classification; both feed
	 * the product picker and the barcode classification filter.
	 */
	private String[] productClassificationIds;
	private Uri productUri;
	private Uri locationUri;
	/**
	 * Null while the quantity text is empty or unparsable, which keeps OK disabled.
	 */
	Double quantity;
	/**
	 * Set only by an ERROR barcode resolution; while set it replaces the product hint in refresh,
	 * and the next scan or clear resets it.
	 */
	private String errorMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AcoLog.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);

		// Both extras are optional; a missing key leaves the corresponding value null.
		this.productClassificationIds = getIntent() != null && getIntent().getExtras().containsKey(PRODUCT_CLASSIFICATION_KEY) ?
				getIntent().getExtras().getStringArray(PRODUCT_CLASSIFICATION_KEY) :
				null;
		final Uri contractUri = getIntent() != null && getIntent().getExtras().containsKey(CONTRACT_URI_KEY) ?
				(Uri) getIntent().getExtras().getParcelable(CONTRACT_URI_KEY) :
				null;

		setRequestedOrientation(Preferences.getScreenOrientation(this));
		View main = getLayoutInflater().inflate(R.layout.add_to_stock, null);
		setContentView(main);
		InsetsHelper.handleInsets(main);

		// The numeric keyboard view is placed under the button row inside top_group and then
		// attached to the whole layout so it can serve its input fields.
		final ViewGroup top_group = ViewGroup.class.cast(main.findViewById(R.id.top_group));

		keyboard = new NumericKeyboard(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 20, 8, 0);
		params.addRule(RelativeLayout.BELOW, R.id.buttons);
		top_group.addView(keyboard.getKeyboardView(), params);
		top_group.recomputeViewAttributes(keyboard.getKeyboardView());
		keyboard.attachTo(main);

		//product
		product = findViewById(R.id.product_text);
		productMessage = findViewById(R.id.product_message);
		product.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK, Products.Product.CONTENT_URI, CreateAddToStockPositionActivity.this, ProductSelection.class);
				// Without a product, the picker opens filtered by classification, plus the
				// extended one if given; with a product already chosen, it opens read-only on the
				// last segment of that product's URI.
				if (productUri == null) {
					intent.putExtra("classification", productClassificationIds[0]);
					if (productClassificationIds[1] != null) {
						intent.putExtra("extClassification", productClassificationIds[1]);
					}
				} else {
					intent.putExtra("readOnly", true);
					intent.putExtra("serverId", productUri.getLastPathSegment());
				}
				startActivityForResult(intent, PICK_PRODUCT);
			}
		});

		//location
		location = findViewById(R.id.location_text);
		locationMessage = findViewById(R.id.location_message);

		//quantity
		quantityView = findViewById(R.id.quantity);
		uom = findViewById(R.id.uom);
		quantityView.setReadOnly(false);
		quantityView.setOnTextChangedListener(new MdcEditText.OnTextChangedListener() {
			@Override
			public void onTextChanged(View sender, CharSequence text) {
				Double val = null;
				try {
					// Empty text throws and is swallowed, so quantity becomes null; parse stops at
					// the first unusable character, so "12x" still yields 12.
					val = DECIMAL_FORMAT.parse(text.toString()).doubleValue();
				} catch (Exception e) {
					// ignore
				}
				quantity = val;
				refresh();
			}
		});

		//actions
		okBtn = main.findViewById(R.id.ok);
		// The current values are passed at click time, and clear runs on the main thread only
		// after the insert has finished.
		okBtn.setOnClickListener(view -> {
			new CreatePositionTask(this) {
				@Override
				protected void onPostExecute(Void result) {
					clear();
				}
			}.execute(contractUri, productUri, locationUri, quantity);
		});
		ImageButton cancel = main.findViewById(R.id.cancel);
		cancel.setOnClickListener(arg0 -> finish());
		ImageButton btnClear = main.findViewById(R.id.btn_clear);
		btnClear.setOnClickListener(v -> clear());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick leaves the previous product in place.
		if (requestCode == PICK_PRODUCT && resultCode == Activity.RESULT_OK) {
			productUri = data.getData();
			refresh();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		refresh();
		keyboard.setFocusToFirst();
		AcoLog.d(TAG, "onStart");
	}

	void refresh() {
		// OK needs all three values; clearing any one of them disables it again.
		okBtn.setEnabled(quantity != null && productUri != null && locationUri != null);
		// Once a location is set, the product can no longer be changed through the field.
		product.setReadOnly(locationUri != null);

		// Each call starts a fresh lookup, and its results land in the views on the main thread; a
		// scan error message takes precedence over the product hints.
		new RefreshTask(this) {
			@Override
			protected void onPostExecute(Result r) {
				product.setText(r.productName);
				uom.setText(r.productUom);
				if (errorMessage != null) {
					productMessage.setText(errorMessage);
				} else {
					productMessage.setText(r.productMessage);
				}
				location.setText(r.locationName);
				locationMessage.setText(r.locationMessage);
			}
		}.execute(productUri, locationUri);
	}

	void clear() {
		productUri = null;
		locationUri = null;
		errorMessage = null;
		quantity = null;
		quantityView.setText(null);
		refresh();
	}

	@Override
	public void onBarcodeRead(Barcode barcode) {
		// A PRODUCT or LOCATION result overwrites only its own field, so scanning a product and
		// then a location fills both; an ERROR keeps both and only shows the message.
		new ResolveBarcodeTask(this) {
			@Override
			protected void onPostExecute(final Item result) {
				AcoLog.d(TAG, result.resolution.name());
				errorMessage = null;
				switch (result.resolution) {
					case PRODUCT:
						productUri = result.uri;
						break;
					case LOCATION:
						locationUri = result.uri;
						break;
					case ERROR:
						errorMessage = result.message;
						break;
				}
				refresh();
			}}.execute(barcode, productClassificationIds);
	}

	/**
	 * Reads display data from the content provider; params are the product URI and then the
	 * location URI, and either may be null.
	 */
	static class RefreshTask extends AsyncTask<Object, Void, RefreshTask.Result> {

		public RefreshTask(Context context) {
			this.context = context;
		}

		private final Context context;

		@Override
		protected Result doInBackground(Object... params) {
			final Uri productUri = (Uri) params[0];
			final Uri locationUri = (Uri) params[1];
			final Result r = new Result();
			// Without a product, only the select-product hint is produced.
			if (productUri == null) {
				r.productMessage.append(context.getResources().getString(R.string.msg_select_product));
			} else {
				// The first row of the product URI supplies the name and the unit.
				try (Cursor c = context
						.getContentResolver()
						.query(productUri, new String[]{"name", "uom"}, null,
								null, null)) {
					c.moveToNext();
					r.productName = c.getString(0);
					r.productUom = c.getString(1);
				}
				// The same product URI queried for "location" can return several rows; each value
				// is appended to Location.CONTENT_URI to look up a name, and each name found goes
				// on its own indented line.
				try (Cursor c = context.getContentResolver()
						.query(productUri,
								new String[]{"location"}, null, null, null)) {
					StringBuilder locationName = new StringBuilder();
					while (c.moveToNext()) {
						try (Cursor query = context.getContentResolver()
								.query(Uri.withAppendedPath(Products.Location.CONTENT_URI, c.getString(0)),
										new String[]{"name"}, null, null, null)) {
							if (query.moveToNext()) {
								locationName.append("\n" + "  " + query.getString(0));
							}
						}
					}
					// The existing-locations hint is added only when at least one location name
					// was found.
					if (!(locationName.length() <= 0)) {
						if (r.productMessage.length() > 0) {
							r.productMessage.append('\n');
						}
						r.productMessage.append(context.getResources()
								.getString(R.string.msg_existing_location, locationName));
					}
				}
			}

			// Without a location, the result returns early with the select-location hint.
			if (locationUri == null) {
				r.locationMessage.append(context.getResources().getString(R.string.msg_select_location));
				return r;
			} else {
				// The location's "ean" is matched against the products' "location" column to list
				// the products already stored there, one per indented line.
				try (final Cursor query = context
						.getContentResolver()
						.query(locationUri, new String[]{"name", "ean"}, null,
								null, null)) {
					query.moveToNext();
					r.locationName = query.getString(0);
					final StringBuilder existingProducts = new StringBuilder();
					try (final Cursor c2 = context
							.getContentResolver()
							.query(Products.Product.CONTENT_URI, new String[]{"name"},
									"location = ?", new String[]{query.getString(1)}, null)) {
						while (c2.moveToNext()) {
							existingProducts.append("\n" + "  " + c2.getString(0));
						}
					}
					if (existingProducts.length() > 0) {
						r.locationMessage.append(context.getResources().getString(
								R.string.msg_products_at_location, existingProducts));
					}
				}
			}

			return r;
		}

		/**
		 * Holder passed from the background thread to onPostExecute; the message builders start
		 * empty, so the views show blank text when no hint applies.
		 */
		static class Result {
			String productName;
			StringBuilder productMessage = new StringBuilder();
			String productUom;
			String locationName;
			StringBuilder locationMessage = new StringBuilder();
		}
	}

	/**
	 * Inserts one position; params are the contract URI, product URI, location URI and quantity,
	 * in the order used by the execute call in onCreate.
	 */
	static class CreatePositionTask extends AsyncTask<Object, Void, Void> {

		private final Context context;

		public CreatePositionTask(Context context) {
			this.context = context;
		}

		@Override
		protected Void doInBackground(Object... params) {
			final Uri contractUri = (Uri) params[0];
			final Uri productUri = (Uri) params[1];
			final Uri locationUri = (Uri) params[2];
			final Double quantity = (Double) params[3];

			AcoLog.d(TAG, "create position with quantity " + quantity + " for " + contractUri);
			ContentValues pos = new ContentValues();
			// productId is the last URI segment; barcode resolution builds product URIs that end
			// in the serverId column value or a cached key.
			pos.put("productId", productUri.getLastPathSegment());
			pos.put("quantity", quantity);
			// Stored as the enum ordinal, so reordering PositionState would change the meaning of
			// stored rows.
			pos.put("positionState", Contracts.Position.PositionState.CLOSED.ordinal());
			// The position stores the location's ean rather than its row id.
			try (final Cursor c2 = context.getContentResolver().query(locationUri,
					new String[]{"ean"}, null, null, null)) {
				c2.moveToNext();
				pos.put("location", c2.getString(0));
			}
			context.getContentResolver().insert(Contracts.Position.contentUri(contractUri), pos);

			return null;
		}
	}

	/**
	 * Turns one scan into a product, a location or an error message; params are the Barcode and
	 * the classification id array.
	 */
	static class ResolveBarcodeTask extends AsyncTask<Object, Void, ResolveBarcodeTask.Item> {


		private final Context context;
		private final BarcodeCache barcodeCache;

		ResolveBarcodeTask(Context context) {
			this.context = context;
			this.barcodeCache = new BarcodeCache(context);
		}

		enum Resolution {

			PRODUCT, LOCATION, ERROR;

		}

		/**
		 * Exactly one of uri and message is set, depending on which factory built the item.
		 */
		static class Item {

			public Item(Resolution resolution, Uri uri, String message) {
				this.resolution = resolution;
				this.uri = uri;
				this.message = message;
			}
			public final Resolution resolution;
			public final Uri uri;
			public final String message;

			static Item error(String msg) {
				return new Item(Resolution.ERROR, null, msg);
			}

			static Item product(Uri uri) {
				return new Item(Resolution.PRODUCT, uri, null);
			}

			static Item location(Uri uri) {
				return new Item(Resolution.LOCATION, uri, null);
			}
		}

		@Override
		protected Item doInBackground(Object... params) {
			Barcode barcode = (Barcode) params[0];
			String[] productClassificationIds = (String[]) params[1];

			// An unknown symbology is rejected before any lookup.
			if (barcode.getSymbology() == Symbology.UNKNOWN) {
				return Item
						.error(context.getResources().getString(R.string.mobipig_unnkown_symbology, barcode.getSymbology().name()));
			}

			final List<NumberPrefixes.NR> productSpecs = NumberPrefixes.getProductSpecs(barcode.getSymbology(), context);
			final List<NumberPrefixes.NR> locationSpecs = NumberPrefixes.getLocationSpecs(barcode.getSymbology(), context);
			// If no product or location number spec exists for this symbology, the code cannot
			// match either one and is reported as unknown.
			if (productSpecs.isEmpty() && locationSpecs.isEmpty()) {
				return Item.error(context.getString(R.string.unknown_barcode, barcode.getData(), barcode.getSymbology().name()));
			}

			// Collects the non-null classification ids; if none remain, testFilter rejects every
			// product, so only a location can resolve.
			final List<String> filterClasses = new ArrayList<>();
			if (productClassificationIds.length > 0) {
				String classServerId = productClassificationIds[0];
				if (classServerId != null) {
					filterClasses.add(classServerId);
				}
			}
			if (productClassificationIds.length > 1) {
				String classServerId = productClassificationIds[1];
				if (classServerId != null) {
					filterClasses.add(classServerId);
				}
			}

			// resolve from barcode cache
			String resolvedKey = new BarcodeCache(context).get(barcode);
			if (resolvedKey != null) {
				Uri resolvedUri = Uri.withAppendedPath(Products.Product.CONTENT_URI, resolvedKey);
				if (testFilter(resolvedUri, filterClasses)) {
					return Item.product(resolvedUri);
				}
			}

			// resolve from bardcode data
			Set<Long> productIds = ScannerHelper.getCandidateProducts(barcode, context);
			if (!productIds.isEmpty()) {
				if (barcode.getSymbology() != Symbology.UNKNOWN) {
					for (final long productId : productIds) {
						final Uri productUri = ContentUris.withAppendedId(Products.Product.CONTENT_URI, productId);
						if (testFilter(productUri, filterClasses)) {
							try (Cursor query = context.getContentResolver().query(productUri,
									new String[]{"serverId"}, null, null, null)) {
								query.moveToNext();
								return Item.product(
										Uri.withAppendedPath(Products.Product.CONTENT_URI, query.getString(0)));
							}
						}
					}
				}

			}
			// Locations are tried only after no product matched, and the first candidate is
			// returned without any filtering.
			Set<Long> locationIds = ScannerHelper.getCandidateLocations(barcode, context);
			if (!locationIds.isEmpty()) {

				if (barcode.getSymbology() != Symbology.UNKNOWN) {
					for (final long locationId : locationIds) {
						final Uri locationUri = ContentUris.withAppendedId(Products.Location.CONTENT_URI, locationId);
						return Item.location(locationUri);
					}
				}

			}
			// Reached when neither a product nor a location matched.
			final String unknownBcMsg = context.getResources().getString(R.string.unknown_barcode, barcode.getData(), barcode.getSymbology().name());
			return Item.error(unknownBcMsg);
		}

		/**
		 * A product passes if its row carries any filter class in classServerId, or if any product
		 * listed under relParentUri passes; with filter [A], a class-B product whose parent has
		 * class A passes.
		 */
		private boolean testFilter(Uri uri, List<String> filterClasses) {
			for (String classId : filterClasses) {
				final String[] filterArgs = new String[]{classId};
				try (Cursor idCursor = context.getContentResolver()
						.query(uri, new String[]{BaseColumns._ID}, "classServerId = ?", filterArgs,
								null)) {
					if (idCursor.moveToNext()) {
						return true;
					}
				}
			}
			try (Cursor c = context.getContentResolver().query(Products.Product.relParentUri(uri), new String[]{BaseColumns._ID}, null, null, null)) {
				while (c.moveToNext()) {
					if (testFilter(ContentUris.withAppendedId(Products.Product.CONTENT_URI, c.getLong(0)), filterClasses)) {
						return true;
					}
				}
			}

			return false;
		}

	}
}
