package ch.torsatec.mdc.provider.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;

import ch.torsatec.mdc.common.settings.Preferences;
import ch.torsatec.mdc.provider.ProviderFixture;
import ch.torsatec.mdc.provider.products.Products;
import ch.torsatec.mdc.provider.setup.AccountSetupActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TorsatecAccountTest {
	private ProviderFixture f;
	private AccountManager manager;

	@Before
	public void setUp() {
		f = new ProviderFixture();
		manager = AccountManager.get(f.context);
		TorsatecAccount.create(f.context, "anna", "secret");
		f.product("P1", "Feed");
	}

	private Account account() {
		return manager.getAccountsByType(TorsatecAccount.ACCOUNT_TYPE)[0];
	}

	@Test
	public void createAddsTheAccountWithItsSyncs() {
		assertEquals("anna", TorsatecAccount.getAccountId(f.context));
		assertEquals("secret", manager.getPassword(account()));
		assertTrue(ContentResolver.getSyncAutomatically(account(), Products.AUTHORITY));
		assertEquals(1, ContentResolver.getIsSyncable(account(), "ch.torsatec.content.contract"));
	}

	@Test
	public void addingAnAccountInTheSystemSettingsOpensTheAccountSetup() {
		Bundle added = new Authenticator(f.context).addAccount(null, TorsatecAccount.ACCOUNT_TYPE, null, null, null);
		Intent setup = added.getParcelable(AccountManager.KEY_INTENT);
		assertEquals(AccountSetupActivity.class.getName(), f.context.getPackageManager().resolveActivity(setup, 0).activityInfo.name);
	}

	@Test
	public void truncateEmptiesTheDataAndResetsTheSyncState() {
		manager.setUserData(account(), TorsatecAccount.USERDATA_PRODUCTS_GENERATION_KEY, "7");
		Preferences.getEditor(f.context).setReporterId("R1").apply();
		TorsatecAccount.truncate(f.context);
		assertTrue(f.strings(Products.Product.CONTENT_URI, "_id", null).isEmpty());
		assertNull(manager.getUserData(account(), TorsatecAccount.USERDATA_PRODUCTS_GENERATION_KEY));
		assertNull(Preferences.getReporterId(f.context));
		assertEquals("anna", TorsatecAccount.getAccountId(f.context));
	}

	@Test
	public void purgeRemovesTheAccountAndItsData() {
		assertTrue(TorsatecAccount.purge(f.context));
		assertEquals(0, manager.getAccountsByType(TorsatecAccount.ACCOUNT_TYPE).length);
		assertTrue(f.strings(Products.Product.CONTENT_URI, "_id", null).isEmpty());
		assertFalse(TorsatecAccount.purge(f.context));
	}
}
