package ch.torsatec.mdc.provider.products.sync.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentValues;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import ch.torsatec.mdc.provider.ProviderFixture;
import ch.torsatec.mdc.provider.products.Products;
import ch.torsatec.mdc.provider.sync.BackendTestRunner;
import ch.torsatec.mdc.provider.sync.StandInBackend;
import ch.torsatec.mdc.provider.sync.TorsatecAccount;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The products sync adapter against the stand-in backend: locations, product filters, products in pages, media. */
@RunWith(BackendTestRunner.class)
public class SyncAdapterTest {

	@Test
	public void syncBringsLocationsFiltersProductsAndTheirMedia() throws Exception {
		StandInBackend.ensureRunning();
		ProviderFixture f = new ProviderFixture();
		Account account = new Account("anna", TorsatecAccount.ACCOUNT_TYPE);
		AccountManager manager = AccountManager.get(f.context);
		manager.addAccountExplicitly(account, "legacy-token-anna", null);
		// more server products than one End request carries, which the server no longer holds
		ContentValues[] gone = new ContentValues[5001];
		for (int i = 0; i < gone.length; i++) {
			gone[i] = new ContentValues();
			gone[i].put("serverId", "gone-" + i);
			gone[i].put("name", "gone");
			gone[i].put("productType", 0);
		}
		f.cr.bulkInsert(Products.Product.CONTENT_URI, gone);
		new SyncAdapter(f.context).onPerformSync(account, new Bundle(), Products.AUTHORITY, null, new SyncResult());

		assertEquals(Arrays.asList("7600000000001", "7600000000002"), f.strings(Products.Location.CONTENT_URI, "ean", null));
		assertTrue(f.strings(Products.Classification.CONTENT_URI, "serverId", null).contains("filter-1"));
		// other tests may have added a product to the backend they share
		assertTrue(f.strings(Products.Product.CONTENT_URI, "serverId", null).containsAll(Arrays.asList("product-a", "product-b", "product-c")));
		// the seed's products (and those other tests added) in pages of two: every page that the product-sync-pages call told was fetched
		String[] pageCursor = manager.getUserData(account, TorsatecAccount.USERDATA_PRODUCTS_SYNC_PAGE_CURSOR_KEY).split("\\|");
		assertEquals(pageCursor[4], pageCursor[2]);
		assertTrue(Integer.parseInt(pageCursor[4]) >= 3);
		Uri feed = Uri.withAppendedPath(Products.Product.CONTENT_URI, f.strings(Products.Product.CONTENT_URI, "_id",
				"serverId = ?", "product-a").get(0));
		try (Cursor media = f.cr.query(Products.Media.contentUri(feed), new String[] { "serverId", "_data" }, null, null, null)) {
			assertTrue(media.moveToNext());
			assertEquals("media-logo", media.getString(0));
			assertTrue(new File(media.getString(1)).length() > 100);
		}
		assertEquals(null, manager.getUserData(account, TorsatecAccount.USERDATA_PRODUCTS_SYNC_FEED));
		assertEquals(0, f.strings(Products.Product.CONTENT_URI, "serverId", "serverId LIKE 'gone-%'").size());
	}
}
