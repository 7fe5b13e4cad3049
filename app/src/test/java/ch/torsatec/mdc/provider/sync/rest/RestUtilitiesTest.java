package ch.torsatec.mdc.provider.sync.rest;

import static org.junit.Assert.assertEquals;

import android.accounts.Account;
import android.accounts.AccountManager;

import ch.torsatec.mdc.provider.ProviderFixture;
import ch.torsatec.mdc.provider.sync.BackendTestRunner;
import ch.torsatec.mdc.provider.sync.StandInBackend;
import ch.torsatec.mdc.provider.sync.TorsatecAccount;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Ping through the app's openMDX client against the stand-in backend. */
@RunWith(BackendTestRunner.class)
public class RestUtilitiesTest {
	private ProviderFixture f;

	@Before
	public void setUp() throws Exception {
		StandInBackend.ensureRunning();
		f = new ProviderFixture();
	}

	private void account(String password) {
		AccountManager.get(f.context).addAccountExplicitly(new Account("anna", TorsatecAccount.ACCOUNT_TYPE), password, null);
	}

	@Test
	public void pingAuthenticatesWithTheDeviceToken() {
		account("legacy-token-anna");
		assertEquals(RestUtilities.AuthResult.OK, RestUtilities.ping(f.context, "contractsMessage"));
	}

	/** The backend answers 401, which the account's message then tells. */
	@Test
	public void pingWithAWrongPasswordFailsTheLogin() {
		account("wrong");
		assertEquals(RestUtilities.AuthResult.LOGIN_FAILED, RestUtilities.ping(f.context, "contractsMessage"));
		assertEquals(f.context.getString(ch.torsatec.mdc.provider.R.string.sync_login_failed), AccountManager.get(f.context)
				.getUserData(AccountManager.get(f.context).getAccountsByType(TorsatecAccount.ACCOUNT_TYPE)[0], "contractsMessage"));
	}
}
