package ch.torsatec.mdc.provider.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import ch.torsatec.mdc.provider.config.Configuration;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.welvobex.base.codes.NumberScope;
import net.welvobex.model.interface1.cci.ProductType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProductsTest {
	private Context context;
	private ContentResolver cr;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		cr = context.getContentResolver();
		Robolectric.buildContentProvider(Products.class).create(Products.AUTHORITY);
		Robolectric.buildContentProvider(Configuration.class).create(Configuration.AUTHORITY);
	}

	private Uri product(String serverId, String name) {
		ContentValues v = new ContentValues();
		if (serverId != null) {
			v.put("serverId", serverId);
		}
		v.put("name", name);
		v.put("productType", 0);
		return cr.insert(Products.Product.CONTENT_URI, v);
	}

	private List<String> strings(Uri uri, String column, String selection, String... args) {
		List<String> result = new ArrayList<>();
		try (Cursor c = cr.query(uri, new String[] { column }, selection, args.length == 0 ? null : args, column)) {
			while (c.moveToNext()) {
				result.add(c.getString(0));
			}
		}
		return result;
	}

	@Test
	public void productsAreReadWrittenAndDeletedByIdOrServerId() {
		Uri local = product(null, "Calf 1");
		String localId = strings(local, "serverId", null).get(0);
		assertTrue(Products.Product.isLocalId(localId));
		assertEquals(Arrays.asList(localId), strings(Products.Product.CONTENT_URI, "localId", "name = ?", "Calf 1"));

		product("P1", "Feed");
		Uri byServerId = Uri.withAppendedPath(Products.Product.CONTENT_URI, "P1");
		ContentValues v = new ContentValues();
		v.put("name", "Feed 2");
		assertEquals(1, cr.update(byServerId, v, null, null));
		assertEquals(Arrays.asList("Feed 2"), strings(byServerId, "name", null));
		assertEquals("Feed 2", Products.getProductName("P1", context));
		assertEquals("P9", Products.getProductName("P9", context));

		assertEquals(1, cr.delete(byServerId, null, null));
		assertEquals(Arrays.asList(localId), strings(Products.Product.CONTENT_URI, "serverId", null));
	}

	@Test
	public void rowsBelowAProductFollowItsSegment() throws Exception {
		Uri p = Uri.withAppendedPath(Products.Product.CONTENT_URI, "P1");
		product("P1", "Tractor");
		product("C1", "Choice");
		product("O1", "Option");
		ContentValues v = new ContentValues();
		v.put("prefix", "RF");
		v.put("number", "0042");
		cr.insert(Products.ProductNumber.contentUri(p), v);
		v = new ContentValues();
		v.put("configType", "weight");
		v.put("need", 0);
		cr.insert(Products.ConfigProduct.contentUri(p), v);
		v = new ContentValues();
		v.put("lat", "47.1");
		v.put("lng", "8.5");
		cr.insert(Products.ProductCoordinates.contentUri(p), v);
		// choices and options are inserted by the serverId of the related product; an unknown one is left out
		cr.insert(Uri.withAppendedPath(Products.Product.choiceUri(p), "C1"), new ContentValues());
		cr.insert(Uri.withAppendedPath(Products.Product.optionUri(p), "O1"), new ContentValues());
		cr.insert(Uri.withAppendedPath(Products.Product.optionUri(p), "unknown"), new ContentValues());

		long id = Long.parseLong(strings(p, "_id", null).get(0));
		Uri byId = Uri.withAppendedPath(Products.Product.CONTENT_URI, Long.toString(id));
		assertEquals(Arrays.asList("weight"), strings(Products.ConfigProduct.contentUri(byId), "configType", null));
		assertEquals(Arrays.asList("47.1"), strings(Products.ProductCoordinates.contentUri(byId), "lat", null));
		assertEquals(Arrays.asList("C1"), strings(Products.Product.choiceUri(p), "serverId", null));
		assertEquals(Arrays.asList("O1"), strings(Products.Product.optionUri(byId), "serverId", null));
		assertEquals(Arrays.asList("P1"), strings(Products.Product.relParentUri(
				Uri.withAppendedPath(Products.Product.CONTENT_URI, "O1")), "serverId", null));
		assertEquals(Arrays.asList("P1"), strings(Products.Product.WITH_NUMBERS_URI, "serverId", "number = ?", "0042"));

		// deleting the product cascades to its rows
		assertEquals(1, cr.delete(byId, null, null));
		assertTrue(strings(Products.Product.relParentUri(Uri.withAppendedPath(Products.Product.CONTENT_URI, "O1")), "serverId", null).isEmpty());
		assertTrue(strings(Products.Product.WITH_NUMBERS_URI, "serverId", null).isEmpty());
	}

	@Test
	public void classificationsAndLocationsAreSetThroughCall() throws Exception {
		ContentValues v = new ContentValues();
		v.put("serverId", "K1");
		v.put("name", "Pigs");
		cr.insert(Products.Classification.CONTENT_URI, v);
		v = new ContentValues();
		v.put("ean", "7610000000001");
		v.put("name", "Stable A");
		Uri location = cr.insert(Products.Location.CONTENT_URI, v);
		v = new ContentValues();
		v.put("prefix", "L");
		v.put("number", "9");
		cr.insert(Products.LocationNumber.contentUri(Uri.withAppendedPath(Products.Location.CONTENT_URI, "7610000000001")), v);
		assertEquals(Arrays.asList("9"), strings(Products.LocationNumber.contentUri(location), "number", null));
		assertEquals("Stable A", Products.getLocationName("7610000000001", context));

		// as the product sync does: the operations are built before the product row exists
		ArrayList<ContentProviderOperation> batch = new ArrayList<>();
		v = new ContentValues();
		v.put("serverId", "P1");
		v.put("name", "Sow");
		batch.add(ContentProviderOperation.newInsert(Products.Product.CONTENT_URI).withValues(v).build());
		Uri p = Uri.withAppendedPath(Products.Product.CONTENT_URI, "P1");
		Bundle request = new Bundle();
		request.putParcelable("uri", p);
		request.putStringArrayList("classification", new ArrayList<>(Arrays.asList("K1", "K2")));
		batch.addAll(cr.call(p, "updateClassification", null, request).<ContentProviderOperation>getParcelableArrayList("operation"));
		request = new Bundle();
		request.putParcelable("uri", p);
		request.putStringArrayList("locations", new ArrayList<>(Arrays.asList("7610000000001")));
		batch.addAll(cr.call(p, "updateLocation", null, request).<ContentProviderOperation>getParcelableArrayList("operation"));
		cr.applyBatch(Products.AUTHORITY, batch);

		assertEquals(Arrays.asList("P1"), strings(Products.Product.CONTENT_URI, "serverId", "classServerId = ?", "K2"));
		assertEquals(Arrays.asList("7610000000001"), strings(p, "location", null));
		assertEquals(Arrays.asList("P1"), strings(Products.Product.CONTENT_URI, "serverId", "location = ?", "7610000000001"));

		// immediate: K2 goes, K1 stays
		request = new Bundle();
		request.putParcelable("uri", p);
		request.putStringArrayList("classification", new ArrayList<>(Arrays.asList("K1")));
		request.putBoolean("immediate", true);
		cr.call(p, "updateClassification", null, request);
		assertTrue(strings(Products.Product.CONTENT_URI, "serverId", "classServerId = ?", "K2").isEmpty());
		String classId = strings(Products.Classification.CONTENT_URI, "_id", null).get(0);
		assertEquals(Arrays.asList("P1"), strings(Products.Product.CONTENT_URI, "serverId", "classId = ?", classId));
	}

	@Test
	public void mediaRowsOwnTheirFiles() throws Exception {
		product("P1", "Machine");
		Uri mediaUri = Products.Media.contentUri(Uri.withAppendedPath(Products.Product.CONTENT_URI, "P1"));
		ContentValues v = new ContentValues();
		v.put("serverId", "M1");
		v.put("mimeType", "image/jpeg");
		Uri row = cr.insert(mediaUri, v);
		File file = new File(strings(row, "_data", null).get(0));
		assertTrue(file.getName().endsWith(".jpeg"));
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(1);
		}
		try (java.io.InputStream in = cr.openInputStream(row)) {
			assertEquals(1, in.read());
		}
		assertEquals(1, cr.delete(mediaUri, "serverId = ?", new String[] { "M1" }));
		assertFalse(file.exists());
	}

	@Test
	public void searchKeyKeepsLettersDigitsAndSearchableNumbers() {
		ContentValues v = new ContentValues();
		v.put("prefix", "A");
		v.put("scope", NumberScope.PRODUCT_GLOBAL.code());
		v.put("prefixType", 0);
		v.put("searchable", 1);
		cr.insert(Configuration.NumberSpec.CONTENT_URI, v);
		v.put("prefix", "B");
		v.put("searchable", 0);
		cr.insert(Configuration.NumberSpec.CONTENT_URI, v);
		assertEquals("AB12x A71 SN1 Owner",
				Products.buildProductSearchKey(ProductType.STANDARD, "AB-12 x", Arrays.asList("A:7/1", "B:99"), "SN-1",
						"Owner [9]", null, "text", context));
	}
}
