/*
 * Loads one product row from the content provider and collects everything linked to it into a
 * ProductData snapshot. doInBackground reads the scalar columns from the given product URI. It
 * queries the same URI again for location keys, then uses child URIs of the product for
 * configuration rows, coordinates and product numbers, each through its own cursor. Locations are
 * resolved through LoadLocationTask.loadLocation and numbers through
 * NumberPrefixes.getProductSpec, and any null result is dropped. The static getProductData does
 * the same work synchronously on the caller's thread, while execute runs it as an AsyncTask.
 */
package ch.torsatec.mdc.provider.tasks;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.provider.config.NumberPrefixes;
import ch.torsatec.mdc.provider.products.Products;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import net.welvobex.model.interface1.cci.ProductType;

public class LoadProductTask extends AsyncTask<Uri, Void, LoadProductTask.ProductData> {

	private static final String TAG = "LoadProductTask";
	private final Context context;
	/**
	 * Each COL_ index is the position of its column in PROJ_PRODUCT, so the two must be changed
	 * together; for example COL_SERIAL_NUMBER, 15, selects "serialNumber", the sixteenth entry.
	 */
	private static final int COL_ID = 0;
	private static final int COL_NAME = 1;
	private static final int COL_MIN_QUANTITY = 2;
	private static final int COL_MAX_QUANTITY = 3;
	private static final int COL_SERVER_ID = 4;
	private static final int COL_SALES_TAX_RATE = 5;
	private static final int COL_PRICE_PER_UNIT = 6;
	private static final int COL_DESCRIPTION_INTERNAL = 7;
	private static final int COL_DESCRIPTION_EXTERNAL = 8;
	private static final int COL_UOM = 9;
	private static final int COL_OWNER_ID = 10;
	private static final int COL_OWNER_NAME = 11;
	private static final int COL_RESPONSIBLE_ID = 12;
	private static final int COL_RESPONSIBLE_NAME = 13;
	private static final int COL_IMAGE_SERVER_ID = 14;
	private static final int COL_SERIAL_NUMBER = 15;
	private static final int COL_LAST_WEIGHT = 16;
	private static final int COL_LAST_WEIGHTING_DATE = 17;
	private static final int COL_PRODUCT_TYPE = 18;
	private static final int COL_BIRTHDATE = 19;
	private static final String[] PROJ_PRODUCT = new String[] { "_id", "name", "minQuantity", "maxQuantity",
			"serverId", "salesTaxRate", "pricePerUnit", "descriptionIntern",
			"descriptionExtern", "uom", "ownerId", "ownerName", "responsibleId",
			"responsibleName", "imageId", "serialNumber", "lastWeight",
			"lastWeightingDate", "productType", "birthdate1" };
	/**
	 * COL_LOCATION indexes PROJ_PRODUCT_LOCATION; querying the product URI with this projection
	 * yields one row per linked location key.
	 */
	private static final int COL_LOCATION = 0;
	private static final String[] PROJ_PRODUCT_LOCATION = new String[] { "location" };
	private static final int COL_LOCATION_NAME = 0;
	private static final int COL_LOCATION_EAN = 1;
	private static final String[] PROJ_LOCATION = new String[] { "name", "ean" };

	/**
	 * Calls the loading body directly instead of going through execute, so it blocks the calling
	 * thread; it returns null for a null URI or when no product row is found.
	 */
	public static ProductData getProductData(Uri uri, Context context) {
		return new LoadProductTask(context).doInBackground(uri);
	}

	public LoadProductTask(Context context) {
		this.context = context;
	}

	@Override
	protected ProductData doInBackground(Uri... uris) {
		// Only the first URI is used, and any further arguments are ignored.
		if (uris[0] == null) {
			AcoLog.d(TAG, "URI null");
			return null;
		}
		AcoLog.d(TAG, "start loading " + uris[0]);
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = null;
		Cursor loadCursor = null;
		Cursor configCursor = null;
		Cursor coordinatesCursor = null;
		try {
			// Only the first row of this query supplies the scalar fields; later rows are not
			// read.
			cursor = cr.query(uris[0], PROJ_PRODUCT, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				// Optional columns are checked with isNull so that a missing value stays null in
				// ProductData and cannot be mistaken for a real value such as 0.
				String serialNumber = null;
				if (!cursor.isNull(COL_SERIAL_NUMBER)) {
					serialNumber = cursor.getString(COL_SERIAL_NUMBER);
				}
				String descriptionExternal = null;
				if (!cursor.isNull(COL_DESCRIPTION_EXTERNAL)) {
					descriptionExternal = cursor.getString(COL_DESCRIPTION_EXTERNAL);
				}
				String descriptionInternal = null;
				if (!cursor.isNull(COL_DESCRIPTION_INTERNAL)) {
					descriptionInternal = cursor.getString(COL_DESCRIPTION_INTERNAL);
				}
				Double maxQuantity = null;
				if (!cursor.isNull(COL_MAX_QUANTITY)) {
					maxQuantity = cursor.getDouble(COL_MAX_QUANTITY);
				}
				Double minQuantity = null;
				if (!cursor.isNull(COL_MIN_QUANTITY)) {
					minQuantity = cursor.getDouble(COL_MIN_QUANTITY);
				}
				// name, serverId and uom are read without an isNull check, unlike the optional
				// columns around them.
				String name = cursor.getString(COL_NAME);
				Double pricePerUnit = null;
				if (!cursor.isNull(COL_PRICE_PER_UNIT)) {
					pricePerUnit = cursor.getDouble(COL_PRICE_PER_UNIT);
				}
				Double salesTaxRate = null;
				if (!cursor.isNull(COL_SALES_TAX_RATE)) {
					salesTaxRate = cursor.getDouble(COL_SALES_TAX_RATE);
				}
				String serverId = cursor.getString(COL_SERVER_ID);
				String uom = cursor.getString(COL_UOM);
				long id = cursor.getLong(COL_ID);

				String imageServerId = null;
				if (!cursor.isNull(COL_IMAGE_SERVER_ID)) {
					imageServerId = cursor.getString(COL_IMAGE_SERVER_ID);
				}

				String ownerId = null;
				if (!cursor.isNull(COL_OWNER_ID)) {
					ownerId = cursor.getString(COL_OWNER_ID);
				}
				String ownerName = null;
				if (!cursor.isNull(COL_OWNER_NAME)) {
					ownerName = cursor.getString(COL_OWNER_NAME);
				}
				String responsibleId = null;
				if (!cursor.isNull(COL_RESPONSIBLE_ID)) {
					responsibleId = cursor.getString(COL_RESPONSIBLE_ID);
				}
				String responsibleName = null;
				if (!cursor.isNull(COL_RESPONSIBLE_NAME)) {
					responsibleName = cursor.getString(COL_RESPONSIBLE_NAME);
				}
				Double lastWeight = null;
				if (!cursor.isNull(COL_LAST_WEIGHT)) {
					lastWeight = cursor.getDouble(COL_LAST_WEIGHT);
				}
				Date lastWeightingDate = null;
				if (!cursor.isNull(COL_LAST_WEIGHTING_DATE)) {
					// The column holds milliseconds since the epoch, which the Date constructor
					// takes directly; the birthdate column below is read the same way.
					lastWeightingDate = new Date(cursor.getLong(COL_LAST_WEIGHTING_DATE));
				}
				Date birthDate = null;
				if (!cursor.isNull(COL_BIRTHDATE)) {
					birthDate = new Date(cursor.getLong(COL_BIRTHDATE));
				}
				// The column holds the enum ordinal, so 0 maps to the first constant of
				// ProductType.values(). A value outside that range throws
				// ArrayIndexOutOfBoundsException, which ends the load after the finally block has
				// run.
				ProductType productType = ProductType.values()[cursor.getInt(COL_PRODUCT_TYPE)];

				List<LoadLocationTask.LocationData> locations = new ArrayList<LoadLocationTask.LocationData>();
				// Each non-null location key is appended to the Location content URI and loaded on
				// its own; a location whose load returns null is skipped.
				loadCursor = cr.query(uris[0], PROJ_PRODUCT_LOCATION, null, null, null);
				while (loadCursor != null && loadCursor.moveToNext()) {
					if (!loadCursor.isNull(COL_LOCATION)) {
						LoadLocationTask.LocationData location = LoadLocationTask.loadLocation(
								Uri.withAppendedPath(Products.Location.CONTENT_URI, loadCursor.getString(COL_LOCATION)), context);
						if (location != null) {
							locations.add(location);
						}
					}
				}

				// Configuration rows live under a child URI of the product. The array is sized
				// from getCount, so each row fills one slot in cursor order, and ProductData later
				// sorts it by priority.
				Uri configUri = Products.ConfigProduct.contentUri(uris[0]);
				configCursor = cr.query(configUri, ConfigData.PROJECTION, null, null, null);
				ConfigData[] configs = new ConfigData[configCursor.getCount()];
				for (int i = 0; configCursor.moveToNext(); i++) {
					configs[i] = new ConfigData(configUri, configCursor);
				}

				Uri coordinatesUri = Products.ProductCoordinates.contentUri(uris[0]);
				// Ordering by _id keeps the longitude and latitude arrays parallel and in
				// insertion order. With zero rows both arrays stay null rather than empty.
				coordinatesCursor = context.getContentResolver().query(coordinatesUri, new String[] { "lng", "lat" }, null, null,
						"_id ASC");
				double[] longitude = null;
				double[] latitude = null;
				final int numCoordinates = coordinatesCursor.getCount();
				if (numCoordinates > 0) {
					longitude = new double[numCoordinates];
					latitude = new double[numCoordinates];
					for (int i = 0; coordinatesCursor.moveToNext(); i++) {
						longitude[i] = coordinatesCursor.getDouble(0);
						latitude[i] = coordinatesCursor.getDouble(1);
					}
				}

				List<NumberPrefixes.NR> numbers = new ArrayList<NumberPrefixes.NR>();
				// This cursor is closed by try-with-resources, not by the finally block. Each
				// (number, prefix) pair goes through getProductSpec, and pairs for which it
				// returns null are dropped.
				try (Cursor numCursor = context.getContentResolver().query(Products.ProductNumber.contentUri(uris[0]),
						new String[] { "number", "prefix" }, null, null, null)) {
					while (numCursor.moveToNext()) {
						NumberPrefixes.NR spec = NumberPrefixes.getProductSpec(numCursor.getString(0), numCursor.getString(1), context);
						if (spec != null) {
							numbers.add(spec);
						}
					}
				}

				ProductData data = new ProductData(id, name, serverId, minQuantity, maxQuantity, salesTaxRate, serialNumber, pricePerUnit, uom, descriptionInternal, descriptionExternal, ownerId, ownerName, responsibleId, responsibleName, lastWeight, lastWeightingDate, imageServerId, productType, locations.toArray(new LoadLocationTask.LocationData[0]), configs, longitude, latitude, birthDate, numbers);
				AcoLog.d(TAG, "done loading " + uris[0]);
				return data;
			} else {
				AcoLog.w(TAG, "no product found " + uris[0]);
				return null;
			}
		} finally {
			// Each close is guarded on its own. A cursor that was never opened is still null, and
			// the NullPointerException from closing it is swallowed without stopping the remaining
			// closes.
			try {
				cursor.close();
			} catch (Exception e) {
			}
			try {
				loadCursor.close();
			} catch (Exception e) {
			}
			try {
				configCursor.close();
			} catch (Exception e) {
			}
			try {
				coordinatesCursor.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Holds one loaded product. Optional values are null when their column was null, and the
	 * arrays and list are stored as passed in, not copied.
	 */
	public static class ProductData {
		private final long id;
		private final String name;
		private final Double minQuantity;
		private final Double maxQuantity;
		private final String ownerId;
		private final String ownerName;
		private final String imageServerId;
		private final String serverId;
		private final Double salesTaxRate;
		private final String serialNumber;
		private final Double pricePerUnit;
		private final String uom;
		private final String descriptionInternal;
		private final String descriptionExternal;
		private final String responsibleId;
		private final String responsibleName;
		private final Double lastWeight;
		private final Date lastWeightingDate;
		private final ConfigSet configData;
		private final LoadLocationTask.LocationData[] locations;
		private final ProductType productType;
		private final double[] longitude;
		private final double[] latitude;
		private final Date birthDate;
		private final List<NumberPrefixes.NR> numbers;

		/**
		 * The passed config array is sorted in place before it is wrapped in a ConfigSet, so the
		 * caller's array is reordered as well.
		 */
		protected ProductData(long id, String name, String serverId, Double minQuantity, Double maxQuantity, Double salesTaxRate, String serialNumber, Double pricePerUnit, String uom, String descriptionInternal, String descriptionExternal,
				String ownerId, String ownerName, String responsibleId, String responsibleName, Double lastWeight, Date lastWeightingDate, String imageServerId, ProductType productType, LoadLocationTask.LocationData[] locations, ConfigData[] datas, double[] longitude, double[] latitude, Date birthDate, final List<NumberPrefixes.NR> numbers) {
			super();
			this.id = id;
			this.name = name;
			this.serverId = serverId;
			this.minQuantity = minQuantity;
			this.maxQuantity = maxQuantity;
			this.salesTaxRate = salesTaxRate;
			this.serialNumber = serialNumber;
			this.pricePerUnit = pricePerUnit;
			this.uom = uom;
			this.descriptionExternal = descriptionExternal;
			this.descriptionInternal = descriptionInternal;
			this.ownerId = ownerId;
			this.ownerName = ownerName;
			this.responsibleId = responsibleId;
			this.responsibleName = responsibleName;
			this.lastWeight = lastWeight;
			this.lastWeightingDate = lastWeightingDate;
			this.imageServerId = imageServerId;
			this.locations = locations;
			this.productType = productType;
			this.longitude = longitude;
			this.latitude = latitude;
			this.birthDate = birthDate;
			this.numbers = numbers;
			Arrays.sort(datas, new Comparator<ConfigData>() {

				@Override
				public int compare(ConfigData lhs, ConfigData rhs) {
					// Sorts by ascending priority, so priorities 3, 1, 2 end up as 1, 2, 3.
					// Arrays.sort on objects is stable, so configs with equal priority keep their
					// cursor order.
					if (lhs.getPriority() < rhs.getPriority()) {
						return -1;
					} else if (lhs.getPriority() > rhs.getPriority()) {
						return 1;
					} else {
						return 0;
					}
				}
			});
			configData = new ConfigSet(datas);
		}

		public String getName() {
			return name;
		}

		public Double getMinQuantity() {
			return minQuantity;
		}

		public Double getMaxQuantity() {
			return maxQuantity;
		}

		public String getOwnerId() {
			return ownerId;
		}

		public String getOwnerName() {
			return ownerName;
		}

		public String getImageServerId() {
			return imageServerId;
		}

		public String getServerId() {
			return serverId;
		}

		public Double getSalesTaxRate() {
			return salesTaxRate;
		}

		public String getSerialNumber() {
			return serialNumber;
		}

		public Double getPricePerUnit() {
			return pricePerUnit;
		}

		public String getUom() {
			return uom;
		}

		public String getDescriptionInternal() {
			return descriptionInternal;
		}

		public String getDescriptionExternal() {
			return descriptionExternal;
		}

		public LoadLocationTask.LocationData[] getLocations() {
			return locations;
		}

		/**
		 * Builds the URI from the Product content URI and the row id, so its form may differ from
		 * the URI that was loaded.
		 */
		public Uri getUri() {
			return ContentUris.withAppendedId(Products.Product.CONTENT_URI, id);
		}

		public String getResponsibleId() {
			return responsibleId;
		}

		public String getResponsibleName() {
			return responsibleName;
		}

		public Double getLastWeight() {
			return lastWeight;
		}

		public Date getLastWeightingDate() {
			return lastWeightingDate;
		}

		public Date getBirthDate() {
			return birthDate;
		}

		public ConfigSet getConfigData() {
			return configData;
		}

		public ProductType getProductType() {
			return productType;
		}

		public double[] getLongitude() {
			return longitude;
		}

		public double[] getLatitude() {
			return latitude;
		}

		public List<NumberPrefixes.NR> getNumbers() {
			return numbers;
		}
	}
}
