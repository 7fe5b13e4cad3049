package ch.torsatec.mdc.provider.contacts.sync.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.SyncResult;
import android.net.Uri;
import android.os.Bundle;

import ch.torsatec.mdc.provider.ProviderFixture;
import ch.torsatec.mdc.provider.config.sync.rest.SyncConfig;
import ch.torsatec.mdc.provider.contacts.Contacts;
import ch.torsatec.mdc.provider.sync.BackendTestRunner;
import ch.torsatec.mdc.provider.sync.StandInBackend;
import ch.torsatec.mdc.provider.sync.TorsatecAccount;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The contacts sync adapter against the stand-in backend: the contact feed comes in pages of two. */
@RunWith(BackendTestRunner.class)
public class SyncAdapterTest {

	@Test
	public void syncBringsTheContactsWithTheirAddresses() throws Exception {
		StandInBackend.ensureRunning();
		ProviderFixture f = new ProviderFixture();
		Account account = new Account("anna", TorsatecAccount.ACCOUNT_TYPE);
		AccountManager.get(f.context).addAccountExplicitly(account, "legacy-token-anna", null);
		// contacts come in the groups that the config names, as after the contracts adapter's config sync
		new SyncConfig(f.context).performSync(account, false);
		new SyncAdapter(f.context).onPerformSync(account, new Bundle(), Contacts.AUTHORITY, null, new SyncResult());

		assertEquals(Arrays.asList("contact-1", "contact-2", "contact-3", "contact-4"),
				f.strings(Contacts.Contact.CONTENT_URI, Contacts.Contact.SERVER_ID, null));
		Uri beispiel = Uri.withAppendedPath(Contacts.Contact.CONTENT_URI, "contact-2");
		assertEquals(Arrays.asList("info@beispiel.example"), f.strings(Contacts.Address.contentUri(beispiel), Contacts.Address.EMAIL, null));
		assertEquals(Arrays.asList("Kunden"), f.strings(Contacts.Group.CONTENT_URI, Contacts.Group.NAME, Contacts.Group.SERVER_ID + " = ?", "group-customers"));
		assertNotNull(AccountManager.get(f.context).getUserData(account, TorsatecAccount.USERDATA_CONTACTS_LAST_SYNCFEED_TIME_KEY));
	}
}
