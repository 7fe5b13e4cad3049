package ch.torsatec.mdc.provider.products;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import ch.torsatec.mdc.provider.ProviderAuthorities;
import ch.torsatec.mdc.provider.config.NumberPrefixes;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.welvobex.base.codes.ProductRelation;
import net.welvobex.model.interface1.cci.ProductType;

/**
 * Products, their locations and classifications (product.db, see DbHelper).
 *
 * A product segment is either the local _id (digits) or the serverId, as in Contacts. A location
 * segment is the _id or the ean; since an ean is often all digits, a numeric segment matches
 * either. Rows below a product or location are tied to it through its local _id.
 */
public class Products extends ContentProvider {
	public static final String AUTHORITY = "ch.torsatec.content.product";

	/** relatedproduct.role of a product's choices (one of them replaces the product) */
	private static final int ROLE_CHOICE = ProductRelation.SELECTION.code();
	/** relatedproduct.role of a product's options (each becomes a child position) */
	private static final int ROLE_OPTION = ProductRelation.ADDITIONAL_POSITION_MOBILE.code();

	public static final class Product {
		public static final Uri CONTENT_URI = ProviderAuthorities.contentUri(AUTHORITY, "product");
		/** products joined with their numbers (columns prefix and number), one row per number */
		public static final Uri WITH_NUMBERS_URI = ProviderAuthorities.contentUri(AUTHORITY, "productNumber");

		/** the products one of which replaces the given product; insert "choice/{serverId}" */
		public static Uri choiceUri(Uri productUri) {
			return Uri.withAppendedPath(productUri, "choice");
		}

		/** the products added as child positions of the given product; insert "option/{serverId}" */
		public static Uri optionUri(Uri productUri) {
			return Uri.withAppendedPath(productUri, "option");
		}

		/** the products that hold the given product as a choice or option */
		public static Uri relParentUri(Uri productUri) {
			return Uri.withAppendedPath(productUri, "parent");
		}

		/**
		 * A product created on the device has "mdc:" and a UUID as its serverId until the server
		 * assigns one (the same rule as Configuration.Order).
		 */
		public static boolean isLocalId(String serverId) {
			return serverId != null && serverId.startsWith("mdc:");
		}
	}

	public static final class ConfigProduct {
		public static Uri contentUri(Uri productUri) {
			return Uri.withAppendedPath(productUri, "config");
		}
	}

	public static final class ProductNumber {
		public static Uri contentUri(Uri productUri) {
			return Uri.withAppendedPath(productUri, "number");
		}
	}

	public static final class ProductCoordinates {
		public static Uri contentUri(Uri productUri) {
			return Uri.withAppendedPath(productUri, "coordinate");
		}
	}

	public static final class Media {
		public static Uri contentUri(Uri productUri) {
			return Uri.withAppendedPath(productUri, "media");
		}
	}

	public static final class Location {
		public static final Uri CONTENT_URI = ProviderAuthorities.contentUri(AUTHORITY, "location");
	}

	public static final class LocationNumber {
		public static Uri contentUri(Uri locationUri) {
			return Uri.withAppendedPath(locationUri, "number");
		}
	}

	public static final class Classification {
		public static final Uri CONTENT_URI = ProviderAuthorities.contentUri(AUTHORITY, "classification");
	}

	private static final int PRODUCT_FIND = 1;
	private static final int PRODUCT_GET = 2;
	private static final int WITH_NUMBERS = 3;
	private static final int CHOICE_FIND = 4;
	private static final int CHOICE_GET = 5;
	private static final int OPTION_FIND = 6;
	private static final int OPTION_GET = 7;
	private static final int PARENT_FIND = 8;
	private static final int CONFIG_FIND = 9;
	private static final int CONFIG_GET = 10;
	private static final int NUMBER_FIND = 11;
	private static final int NUMBER_GET = 12;
	private static final int COORDINATE_FIND = 13;
	private static final int COORDINATE_GET = 14;
	private static final int MEDIA_FIND = 15;
	private static final int MEDIA_GET = 16;
	private static final int CLASS_ASSIGNMENT_FIND = 17;
	private static final int CLASS_ASSIGNMENT_GET = 18;
	private static final int PRODUCT_LOCATION_FIND = 19;
	private static final int PRODUCT_LOCATION_GET = 20;
	private static final int LOCATION_FIND = 21;
	private static final int LOCATION_GET = 22;
	private static final int LOCATION_NUMBER_FIND = 23;
	private static final int LOCATION_NUMBER_GET = 24;
	private static final int CLASSIFICATION_FIND = 25;
	private static final int CLASSIFICATION_GET = 26;

	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		uriMatcher.addURI(AUTHORITY, "product", PRODUCT_FIND);
		uriMatcher.addURI(AUTHORITY, "product/*", PRODUCT_GET);
		uriMatcher.addURI(AUTHORITY, "productNumber", WITH_NUMBERS);
		uriMatcher.addURI(AUTHORITY, "product/*/choice", CHOICE_FIND);
		uriMatcher.addURI(AUTHORITY, "product/*/choice/*", CHOICE_GET);
		uriMatcher.addURI(AUTHORITY, "product/*/option", OPTION_FIND);
		uriMatcher.addURI(AUTHORITY, "product/*/option/*", OPTION_GET);
		uriMatcher.addURI(AUTHORITY, "product/*/parent", PARENT_FIND);
		uriMatcher.addURI(AUTHORITY, "product/*/config", CONFIG_FIND);
		uriMatcher.addURI(AUTHORITY, "product/*/config/#", CONFIG_GET);
		uriMatcher.addURI(AUTHORITY, "product/*/number", NUMBER_FIND);
		uriMatcher.addURI(AUTHORITY, "product/*/number/#", NUMBER_GET);
		uriMatcher.addURI(AUTHORITY, "product/*/coordinate", COORDINATE_FIND);
		uriMatcher.addURI(AUTHORITY, "product/*/coordinate/#", COORDINATE_GET);
		uriMatcher.addURI(AUTHORITY, "product/*/media", MEDIA_FIND);
		uriMatcher.addURI(AUTHORITY, "product/*/media/#", MEDIA_GET);
		uriMatcher.addURI(AUTHORITY, "product/*/classification", CLASS_ASSIGNMENT_FIND);
		uriMatcher.addURI(AUTHORITY, "product/*/classification/*", CLASS_ASSIGNMENT_GET);
		uriMatcher.addURI(AUTHORITY, "product/*/location", PRODUCT_LOCATION_FIND);
		uriMatcher.addURI(AUTHORITY, "product/*/location/*", PRODUCT_LOCATION_GET);
		uriMatcher.addURI(AUTHORITY, "location", LOCATION_FIND);
		uriMatcher.addURI(AUTHORITY, "location/*", LOCATION_GET);
		uriMatcher.addURI(AUTHORITY, "location/*/number", LOCATION_NUMBER_FIND);
		uriMatcher.addURI(AUTHORITY, "location/*/number/#", LOCATION_NUMBER_GET);
		uriMatcher.addURI(AUTHORITY, "classification", CLASSIFICATION_FIND);
		uriMatcher.addURI(AUTHORITY, "classification/*", CLASSIFICATION_GET);
	}

	private static final String CLASS_JOIN = " INNER JOIN " + DbHelper.CLASS_ASSIGNMENT_TABLE + " ON (product._id = "
			+ DbHelper.CLASS_ASSIGNMENT_TABLE + ".productId)";
	private static final String LOCATION_JOIN = " LEFT JOIN " + DbHelper.PRODUCTLOCATION_TABLE + " ON (product._id = "
			+ DbHelper.PRODUCTLOCATION_TABLE + ".productId)";

	private DbHelper dbHelper;

	@Override
	public boolean onCreate() {
		dbHelper = new DbHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		if (uriMatcher.match(uri) == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		return "vnd.android.cursor.dir/vnd.torsatec.product";
	}

	/**
	 * The rows one URI names: the table that holds them, the condition (with ? placeholders) and
	 * its arguments.
	 */
	private static final class Target {
		final String table;
		final String where;
		final String[] args;

		Target(String table, String where, String... args) {
			this.table = table;
			this.where = where;
			this.args = args;
		}
	}

	private static boolean isNumber(String segment) {
		return segment.matches("\\d+");
	}

	/** the product key of a segment: the _id for digits, else the serverId */
	private static Target productKey(String segment) {
		return isNumber(segment) ? new Target(DbHelper.PRODUCT_TABLE, "_id = ?", segment)
				: new Target(DbHelper.PRODUCT_TABLE, "serverId = ?", segment);
	}

	/** the location key: the _id or the ean for digits, else the ean */
	private static Target locationKey(String segment) {
		return isNumber(segment) ? new Target(DbHelper.LOCATION_TABLE, "(_id = ? OR ean = ?)", segment, segment)
				: new Target(DbHelper.LOCATION_TABLE, "ean = ?", segment);
	}

	/** rows of table whose column refers to the product (or location) of the key */
	private static Target below(String table, String column, Target key) {
		return new Target(table, column + " IN (SELECT _id FROM " + key.table + " WHERE " + key.where + ")", key.args);
	}

	private static Target and(Target t, String where, String... args) {
		String[] all = Arrays.copyOf(t.args, t.args.length + args.length);
		System.arraycopy(args, 0, all, t.args.length, args.length);
		return new Target(t.table, t.where + " AND " + where, all);
	}

	private static Target target(Uri uri) {
		List<String> s = uri.getPathSegments();
		switch (uriMatcher.match(uri)) {
			case PRODUCT_FIND:
			case WITH_NUMBERS:
				return new Target(DbHelper.PRODUCT_TABLE, "1");
			case PRODUCT_GET:
				return productKey(s.get(1));
			case CHOICE_FIND:
				return and(below(DbHelper.PRODUCTRELATION_TABLE, "fromProduct", productKey(s.get(1))), "role = " + ROLE_CHOICE);
			case OPTION_FIND:
				return and(below(DbHelper.PRODUCTRELATION_TABLE, "fromProduct", productKey(s.get(1))), "role = " + ROLE_OPTION);
			case CHOICE_GET:
			case OPTION_GET:
				Target rel = and(below(DbHelper.PRODUCTRELATION_TABLE, "fromProduct", productKey(s.get(1))),
						"role = " + (s.get(2).equals("choice") ? ROLE_CHOICE : ROLE_OPTION));
				Target to = productKey(s.get(3));
				return and(rel, "toProduct IN (SELECT _id FROM product WHERE " + to.where + ")", to.args);
			case PARENT_FIND:
				return below(DbHelper.PRODUCTRELATION_TABLE, "toProduct", productKey(s.get(1)));
			case CONFIG_FIND:
				return below(DbHelper.CONFIGITEMS_PRODUCT_TABLE, "product", productKey(s.get(1)));
			case CONFIG_GET:
				return and(target(ConfigProduct.contentUri(parent(uri))), "_id = ?", s.get(3));
			case NUMBER_FIND:
				return below(DbHelper.PRODUCTNUMBER_TABLE, "product", productKey(s.get(1)));
			case NUMBER_GET:
				return and(target(ProductNumber.contentUri(parent(uri))), "_pnid = ?", s.get(3));
			case COORDINATE_FIND:
				return below(DbHelper.PRODUCTCOORDINATES_TABLE, "productId", productKey(s.get(1)));
			case COORDINATE_GET:
				return and(target(ProductCoordinates.contentUri(parent(uri))), "_id = ?", s.get(3));
			case MEDIA_FIND:
				return below(DbHelper.MEDIA_TABLE, "productId", productKey(s.get(1)));
			case MEDIA_GET:
				return and(target(Media.contentUri(parent(uri))), "_id = ?", s.get(3));
			case CLASS_ASSIGNMENT_FIND:
				return below(DbHelper.CLASS_ASSIGNMENT_TABLE, "productId", productKey(s.get(1)));
			case CLASS_ASSIGNMENT_GET:
				return and(below(DbHelper.CLASS_ASSIGNMENT_TABLE, "productId", productKey(s.get(1))), "classServerId = ?", s.get(3));
			case PRODUCT_LOCATION_FIND:
				return below(DbHelper.PRODUCTLOCATION_TABLE, "productId", productKey(s.get(1)));
			case PRODUCT_LOCATION_GET:
				return and(below(DbHelper.PRODUCTLOCATION_TABLE, "productId", productKey(s.get(1))), "location = ?", s.get(3));
			case LOCATION_FIND:
				return new Target(DbHelper.LOCATION_TABLE, "1");
			case LOCATION_GET:
				return locationKey(s.get(1));
			case LOCATION_NUMBER_FIND:
				return below(DbHelper.LOCATIONNUMBER_TABLE, "location", locationKey(s.get(1)));
			case LOCATION_NUMBER_GET:
				return and(below(DbHelper.LOCATIONNUMBER_TABLE, "location", locationKey(s.get(1))), "_lnid = ?", s.get(3));
			case CLASSIFICATION_FIND:
				return new Target(DbHelper.CLASSIFICATION_TABLE, "1");
			case CLASSIFICATION_GET:
				return isNumber(s.get(1)) ? new Target(DbHelper.CLASSIFICATION_TABLE, "_id = ?", s.get(1))
						: new Target(DbHelper.CLASSIFICATION_TABLE, "serverId = ?", s.get(1));
			default:
				throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
	}

	/** product/{id} of a URI below a product */
	private static Uri parent(Uri uri) {
		return Uri.withAppendedPath(Product.CONTENT_URI, uri.getPathSegments().get(1));
	}

	private static String[] concat(String[] a, String[] b) {
		if (b == null) {
			return a;
		}
		String[] all = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return all;
	}

	/**
	 * The tables a product query reads. A selection or projection that names a classification
	 * column (classServerId, classId) joins the assignments; one naming location joins the product
	 * locations, one row per location. All these tables give their own keys distinct names (_caid,
	 * _lid, _rid, _pnid), so _id and serverId stay the product's.
	 */
	private static String productTables(String base, String[] projection, String selection) {
		String text = (selection == null ? "" : selection) + " " + (projection == null ? "" : String.join(" ", projection));
		String tables = base;
		if (text.contains("class")) {
			tables += CLASS_JOIN;
		}
		if (text.contains("location")) {
			tables += LOCATION_JOIN;
		}
		return tables;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Target t = target(uri);
		String tables;
		switch (uriMatcher.match(uri)) {
			case PRODUCT_FIND:
			case PRODUCT_GET:
				tables = productTables(DbHelper.PRODUCT_TABLE, projection, selection);
				break;
			case WITH_NUMBERS:
				tables = productTables(DbHelper.PRODUCTNUMBER_JOIN_TABLE, projection, selection);
				break;
			case CHOICE_FIND:
			case OPTION_FIND:
				tables = productTables(DbHelper.PRODUCTREL_JOIN_TABLE, projection, selection);
				break;
			case PARENT_FIND:
				tables = productTables(DbHelper.PRODUCTREL_JOIN_PARENT_TABLE, projection, selection);
				break;
			default:
				tables = t.table;
		}
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(tables);
		qb.appendWhere(t.where);
		Cursor c = qb.query(db, projection, selection, concat(t.args, selectionArgs), null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	/** the local _id of the product or location a segment names */
	private static long lookup(SQLiteDatabase db, Target key, Uri uri) {
		try (Cursor c = db.query(key.table, new String[] { "_id" }, key.where, key.args, null, null, null)) {
			if (!c.moveToNext()) {
				throw new SQLException("no such " + key.table + " " + uri);
			}
			return c.getLong(0);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues initValues) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = initValues == null ? new ContentValues() : new ContentValues(initValues);
		List<String> s = uri.getPathSegments();
		int match = uriMatcher.match(uri);
		String table;
		switch (match) {
			case PRODUCT_FIND:
				// A product made on the device gets a local id in both columns until the server
				// assigns one (SyncToServer).
				if (!values.containsKey("serverId") && !values.containsKey("localId")) {
					String localId = "mdc:" + UUID.randomUUID();
					values.put("serverId", localId);
					values.put("localId", localId);
				}
				table = DbHelper.PRODUCT_TABLE;
				break;
			case CHOICE_GET:
			case OPTION_GET: {
				long from = lookup(db, productKey(s.get(1)), uri);
				long to;
				try {
					to = lookup(db, productKey(s.get(3)), uri);
				} catch (SQLException unknown) {
					// A choice or option the device has not loaded yet is left out; the product's
					// next update brings it. The URI is still returned, so a batch goes on.
					return uri;
				}
				values.put("fromProduct", from);
				values.put("toProduct", to);
				values.put("role", match == CHOICE_GET ? ROLE_CHOICE : ROLE_OPTION);
				long rid = db.insert(DbHelper.PRODUCTRELATION_TABLE, null, values);
				if (rid <= 0) {
					throw new SQLException("Failed to insert row into " + uri);
				}
				getContext().getContentResolver().notifyChange(uri, null);
				return uri;
			}
			case CONFIG_FIND:
				values.put("product", lookup(db, productKey(s.get(1)), uri));
				table = DbHelper.CONFIGITEMS_PRODUCT_TABLE;
				break;
			case NUMBER_FIND:
				values.put("product", lookup(db, productKey(s.get(1)), uri));
				table = DbHelper.PRODUCTNUMBER_TABLE;
				break;
			case COORDINATE_FIND:
				values.put("productId", lookup(db, productKey(s.get(1)), uri));
				table = DbHelper.PRODUCTCOORDINATES_TABLE;
				break;
			case MEDIA_FIND:
				values.put("productId", lookup(db, productKey(s.get(1)), uri));
				// The product sync downloads into a file of newMediaFile and names it here; other
				// callers get a new file name.
				if (values.getAsString("_data") == null) {
					values.put("_data", newMediaFile(getContext(), values.getAsString("mimeType")).getAbsolutePath());
				}
				table = DbHelper.MEDIA_TABLE;
				break;
			case CLASS_ASSIGNMENT_FIND: {
				Target product = productKey(s.get(1));
				try (Cursor c = db.query(DbHelper.PRODUCT_TABLE, new String[] { "_id", "serverId" }, product.where, product.args,
						null, null, null)) {
					if (!c.moveToNext()) {
						throw new SQLException("no such product " + uri);
					}
					values.put("productId", c.getLong(0));
					values.put("productServerId", c.getString(1));
				}
				// The class may be unknown here; the assignment then keeps only its serverId.
				try (Cursor c = db.query(DbHelper.CLASSIFICATION_TABLE, new String[] { "_id" }, "serverId = ?",
						new String[] { values.getAsString("classServerId") }, null, null, null)) {
					if (c.moveToNext()) {
						values.put("classId", c.getLong(0));
					}
				}
				table = DbHelper.CLASS_ASSIGNMENT_TABLE;
				break;
			}
			case PRODUCT_LOCATION_FIND:
				values.put("productId", lookup(db, productKey(s.get(1)), uri));
				table = DbHelper.PRODUCTLOCATION_TABLE;
				break;
			case LOCATION_FIND:
				table = DbHelper.LOCATION_TABLE;
				break;
			case LOCATION_NUMBER_FIND:
				values.put("location", lookup(db, locationKey(s.get(1)), uri));
				table = DbHelper.LOCATIONNUMBER_TABLE;
				break;
			case CLASSIFICATION_FIND:
				table = DbHelper.CLASSIFICATION_TABLE;
				break;
			default:
				throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		long rowId = db.insert(table, null, values);
		if (rowId <= 0) {
			throw new SQLException("Failed to insert row into " + uri);
		}
		String key = match == CLASS_ASSIGNMENT_FIND ? values.getAsString("classServerId")
				: match == PRODUCT_LOCATION_FIND ? values.getAsString("location") : null;
		Uri rowUri = key != null ? Uri.withAppendedPath(uri, key) : ContentUris.withAppendedId(uri, rowId);
		getContext().getContentResolver().notifyChange(rowUri, null);
		return rowUri;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		Target t = target(uri);
		int count = dbHelper.getWritableDatabase().update(t.table, values, where(t, selection), concat(t.args, selectionArgs));
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	private static String where(Target t, String selection) {
		return selection == null || selection.isEmpty() ? t.where : t.where + " AND (" + selection + ")";
	}

	/**
	 * Deleting media rows deletes their files too. Deleting a product removes its rows below by
	 * the schema's cascades.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Target t = target(uri);
		String where = where(t, selection);
		String[] args = concat(t.args, selectionArgs);
		List<String> files = new ArrayList<>();
		if (t.table.equals(DbHelper.MEDIA_TABLE)) {
			try (Cursor c = db.query(t.table, new String[] { "_data" }, where, args, null, null, null)) {
				while (c.moveToNext()) {
					if (!c.isNull(0)) {
						files.add(c.getString(0));
					}
				}
			}
		}
		int count = db.delete(t.table, where, args);
		for (String path : files) {
			new File(path).delete();
		}
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	/**
	 * "updateClassification" (extras "classification") and "updateLocation" (extras "locations")
	 * set the classifications or locations of the product in extras "uri" to the given list. The
	 * result holds the delete and insert operations under "operation"; they run at once when
	 * extras "immediate" is true, else the caller applies them (with its batch, in which the
	 * product may still be about to be inserted).
	 */
	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		List<String> wanted;
		String path;
		String column;
		if ("updateClassification".equals(method)) {
			wanted = extras.getStringArrayList("classification");
			path = "classification";
			column = "classServerId";
		} else if ("updateLocation".equals(method)) {
			wanted = extras.getStringArrayList("locations");
			path = "location";
			column = "location";
		} else {
			return super.call(method, arg, extras);
		}
		Uri productUri = extras.getParcelable("uri");
		Uri base = Uri.withAppendedPath(productUri, path);
		Set<String> current = new HashSet<>();
		try (Cursor c = query(base, new String[] { column }, null, null, null)) {
			while (c.moveToNext()) {
				current.add(c.getString(0));
			}
		}
		Set<String> target = new LinkedHashSet<>(wanted);
		target.remove(null);
		ArrayList<ContentProviderOperation> operations = new ArrayList<>();
		for (String id : current) {
			if (!target.contains(id)) {
				operations.add(ContentProviderOperation.newDelete(Uri.withAppendedPath(base, id)).withYieldAllowed(true).build());
			}
		}
		for (String id : target) {
			if (!current.contains(id)) {
				operations.add(ContentProviderOperation.newInsert(base).withValue(column, id).withYieldAllowed(true).build());
			}
		}
		if (extras.getBoolean("immediate")) {
			try {
				applyBatch(operations);
			} catch (OperationApplicationException e) {
				throw new SQLException("cannot " + method + " " + productUri, e);
			}
		}
		Bundle result = new Bundle();
		result.putParcelableArrayList("operation", operations);
		return result;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// Only a single media row (product/{id}/media/{mediaId}) has the _data that
		// openFileHelper opens.
		return openFileHelper(uri, mode);
	}

	/**
	 * The search index of a product, built as DbHelper's upgrade to version 20 builds it: the
	 * name, the numbers, the serial number and the responsible and owner names (each cut at its
	 * first '['), every part reduced to digits, ASCII letters and umlauts and joined by single
	 * spaces. Of the numbers ("prefix:number") only those whose prefix is searchable count.
	 * The type and the external description are not part of the key.
	 */
	public static String buildProductSearchKey(ProductType type, String name, List<String> alternateNumbers,
			String serialNumber, String ownerName, String responsibleName, String descriptionExternal, Context ctx) {
		StringBuilder sb = new StringBuilder();
		if (name != null) {
			sb.append(clean(name));
		}
		if (alternateNumbers != null) {
			for (String s : alternateNumbers) {
				String[] parts = s.split(":", 2);
				NumberPrefixes.NR spec = parts.length == 2 ? NumberPrefixes.getProductSpec(parts[1], parts[0], ctx) : null;
				if (spec != null && spec.searchable) {
					sb.append(' ').append(clean(s));
				}
			}
		}
		if (serialNumber != null) {
			sb.append(' ').append(clean(serialNumber));
		}
		if (responsibleName != null) {
			sb.append(' ').append(clean(responsibleName.split("\\[")[0]));
		}
		if (ownerName != null) {
			sb.append(' ').append(clean(ownerName.split("\\[")[0]));
		}
		return sb.toString();
	}

	private static String clean(String s) {
		return s.replaceAll("[^\\dA-Za-zäöüÄÖÜ]", "");
	}

	/**
	 * The name of the product with this serverId, or the id itself when the product is not
	 * stored here.
	 */
	public static String getProductName(String serverId, Context context) {
		try (Cursor c = context.getContentResolver().query(Product.CONTENT_URI, new String[] { "name" }, "serverId = ?",
				new String[] { serverId }, null)) {
			return c != null && c.moveToNext() ? c.getString(0) : serverId;
		}
	}

	/**
	 * The name of the location with this ean, or the ean itself when the location is unknown.
	 */
	public static String getLocationName(String ean, Context context) {
		try (Cursor c = context.getContentResolver().query(Location.CONTENT_URI, new String[] { "name" }, "ean = ?",
				new String[] { ean }, null)) {
			return c != null && c.moveToNext() ? c.getString(0) : ean;
		}
	}

	/**
	 * A new, not yet existing file for product media in the external Pictures folder, named by a
	 * UUID with the extension of the MIME type ("image/jpeg" gives ".jpeg", "text/plain" ".txt").
	 * Throws IllegalStateException when external storage is not available.
	 */
	public static File newMediaFile(Context context, String mimeType) {
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null || !(dir.isDirectory() || dir.mkdirs())) {
			throw new IllegalStateException("no media folder");
		}
		String ext = "";
		if (mimeType != null) {
			String type = mimeType.split(";")[0].trim();
			if ("text/plain".equals(type)) {
				ext = ".txt";
			} else {
				String[] parts = type.split("/");
				ext = "." + parts[parts.length - 1];
			}
		}
		return new File(dir, UUID.randomUUID() + ext);
	}
}
