package ch.torsatec.mdc.provider.config.sync.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentValues;
import android.net.Uri;

import ch.torsatec.mdc.provider.ProviderFixture;
import ch.torsatec.mdc.provider.config.Configuration;
import ch.torsatec.mdc.provider.products.Products;
import ch.torsatec.mdc.provider.sync.BackendTestRunner;
import ch.torsatec.mdc.provider.sync.StandInBackend;
import ch.torsatec.mdc.provider.sync.TorsatecAccount;

import org.junit.Test;
import org.junit.runner.RunWith;

/** An order made on the device goes to the stand-in backend, its local product first. */
@RunWith(BackendTestRunner.class)
public class SyncConfigTest {

	@Test
	public void aLocalOrderGoesUpWithItsLocalProduct() throws Exception {
		StandInBackend.ensureRunning();
		ProviderFixture f = new ProviderFixture();
		AccountManager.get(f.context).addAccountExplicitly(new Account("anna", TorsatecAccount.ACCOUNT_TYPE), "legacy-token-anna", null);
		ContentValues product = new ContentValues();
		product.put("name", "Kalb 7");
		product.put("contractTypeId", "type-delivery");
		product.put("serialNumber", "CH120000000007");
		Uri productUri = f.cr.insert(Products.Product.CONTENT_URI, product);
		String localProduct = f.string(productUri, "serverId");
		ContentValues order = new ContentValues();
		order.put(Configuration.Order.NAME, "Abholung Kalb");
		order.put(Configuration.Order.PARTNER_ID, "contact-2");
		order.put(Configuration.Order.TYPE_ID, "type-delivery");
		order.put(Configuration.Order.RELATED_PRODUCT_ID, localProduct);
		Uri orderUri = f.cr.insert(Configuration.Order.CONTENT_URI, order);

		String serverOrder = new SyncConfig(f.context).submitLocalOrder(f.string(orderUri, Configuration.Order.LOCAL_ID), "anna", null);

		assertFalse(Configuration.Order.isLocalId(serverOrder));
		assertEquals(serverOrder, f.string(orderUri, Configuration.Order.SERVER_ID));
		String serverProduct = f.string(productUri, "serverId");
		assertFalse(Products.Product.isLocalId(serverProduct));
		assertEquals(serverProduct, f.string(orderUri, Configuration.Order.RELATED_PRODUCT_ID));
	}
}
