package ch.torsatec.mdc.provider.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import ch.torsatec.mdc.provider.ProviderFixture;
import ch.torsatec.mdc.provider.R;
import ch.torsatec.mdc.provider.contracts.Contracts;
import ch.torsatec.mdc.provider.contracts.sync.rest.SyncAdapter;
import ch.torsatec.mdc.provider.sync.BackendTestRunner;
import ch.torsatec.mdc.provider.sync.StandInBackend;
import ch.torsatec.mdc.provider.sync.TorsatecAccount;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

/** The manual sync screen asks for the three syncs and lists the progress that the sync adapters broadcast. */
@RunWith(BackendTestRunner.class)
public class ManualSyncTest {

	@Test
	public void playRequestsTheSyncsAndTheListShowsTheirProgress() throws Exception {
		StandInBackend.ensureRunning();
		ProviderFixture f = new ProviderFixture();
		Account account = new Account("anna", TorsatecAccount.ACCOUNT_TYPE);
		AccountManager.get(f.context).addAccountExplicitly(account, "legacy-token-anna", null);
		ManualSync screen = Robolectric.buildActivity(ManualSync.class).setup().get();

		screen.findViewById(R.id.btn_play).performClick();
		for (String authority : new String[] { Contracts.AUTHORITY, "ch.torsatec.content.product", "ch.torsatec.content.contact" }) {
			assertEquals(1, ShadowContentResolver.getStatus(account, authority).syncRequests);
		}
		// the sync manager runs the contracts adapter, whose progress the screen lists
		new SyncAdapter(f.context).onPerformSync(account, new Bundle(), Contracts.AUTHORITY, null, new SyncResult());
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = screen.findViewById(android.R.id.list);
		List<String> messages = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			messages.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.message)).getText().toString());
		}
		// the newest on top, the start of the sync at the bottom
		assertEquals(screen.getString(R.string.progress_start_sync), messages.get(messages.size() - 1));
		assertTrue(messages.size() > 5);
	}
}
