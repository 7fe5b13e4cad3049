package ch.torsatec.mdc.provider.contracts.sync.rest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentValues;
import android.content.SyncResult;
import android.net.Uri;
import android.os.Bundle;

import ch.torsatec.mdc.provider.ProviderFixture;
import ch.torsatec.mdc.provider.config.Configuration;
import ch.torsatec.mdc.provider.contracts.Contracts;
import ch.torsatec.mdc.provider.sync.BackendTestRunner;
import ch.torsatec.mdc.provider.sync.DownloadUtil;
import ch.torsatec.mdc.provider.sync.StandInBackend;
import ch.torsatec.mdc.provider.sync.TorsatecAccount;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The contracts sync adapter against the stand-in backend, as the sync manager runs it. */
@RunWith(BackendTestRunner.class)
public class SyncAdapterTest {
	private ProviderFixture f;
	private Account account;

	@Before
	public void setUp() throws Exception {
		StandInBackend.ensureRunning();
		f = new ProviderFixture();
		account = new Account("anna", TorsatecAccount.ACCOUNT_TYPE);
		AccountManager.get(f.context).addAccountExplicitly(account, "legacy-token-anna", null);
	}

	private void sync() {
		new SyncAdapter(f.context).onPerformSync(account, new Bundle(), Contracts.AUTHORITY, null, new SyncResult());
	}

	@Test
	public void syncGetsTheConfigThenUploadsAClosedContractWithItsPictureAndTrace() throws Exception {
		sync();
		List<String> types = f.strings(Configuration.ContractType.CONTENT_URI, "serverId", null);
		assertTrue(types.containsAll(Arrays.asList("type-delivery", "type-timeclock")) && !types.contains("type-office"));   // the office's type is not the app's
		// other tests may have added orders to the backend they share
		assertTrue(f.strings(Configuration.Order.CONTENT_URI, "serverId", null).containsAll(Arrays.asList("order-a", "order-b", "order-c")));
		assertTrue(f.strings(Configuration.OrderGroup.CONTENT_URI, "serverId", null).contains("group-1"));

		ContentValues contract = new ContentValues();
		contract.put("contractType", "type-delivery");
		contract.put("partnerId", "contact-1");
		contract.put("partnerName", "Muster Anna");
		contract.put("orderId", "order-a");
		contract.put("contractDate1", System.currentTimeMillis());
		contract.put("contractState", Contracts.Contract.ContractState.CLOSED.ordinal());
		Uri uri = f.cr.insert(Contracts.Contract.CONTENT_URI, contract);
		ContentValues picture = new ContentValues();
		picture.put("thumbnail", new byte[] { 1 });
		picture.put("type", 0);
		picture.put("name", "lieferung.jpg");
		Uri pictureUri = f.cr.insert(Contracts.Picture.contentUri(uri), picture);
		byte[] jpeg = { (byte) 0xff, (byte) 0xd8, 7, 8, 9 };
		try (OutputStream out = f.cr.openOutputStream(pictureUri)) {
			out.write(jpeg);
		}
		ContentValues trace = new ContentValues();
		trace.put("latitude", 46.95);
		trace.put("longitude", 7.44);
		trace.put("timeAt", new Date().getTime());
		trace.put("sent", 0);
		f.cr.insert(Contracts.LocationTrace.CONTENT_URI, trace);
		sync();

		assertEquals(String.valueOf(Contracts.Contract.SyncState.IN_SYNC.ordinal()), f.string(uri, "syncState"));
		assertEquals(String.valueOf(Contracts.Picture.SyncState.IN_SYNC.ordinal()), f.string(pictureUri, "syncState"));
		assertEquals(Arrays.asList("1"), f.strings(Contracts.LocationTrace.CONTENT_URI, "sent", null));
		// the backend serves the uploaded picture
		HttpURLConnection download = DownloadUtil.createMediaConnection(f.string(pictureUri, "serverId"), new Date(0), f.context);
		try (InputStream in = download.getInputStream()) {
			assertArrayEquals(jpeg, in.readAllBytes());
		}
		// the closed contract finished its order: the next config sync drops the order's tour assignment
		assertEquals(Arrays.asList("order-a", "order-b"), f.strings(Configuration.OrderGroupAssignment.CONTENT_URI, "orderServerId", "groupServerId = ?", "group-1"));
		AccountManager.get(f.context).setUserData(account, TorsatecAccount.USERDATA_LAST_SYNC_CONFIG_KEY, "0");
		sync();
		assertEquals(Arrays.asList("order-b"), f.strings(Configuration.OrderGroupAssignment.CONTENT_URI, "orderServerId", "groupServerId = ?", "group-1"));
	}
}
