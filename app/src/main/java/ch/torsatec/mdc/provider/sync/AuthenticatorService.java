package ch.torsatec.mdc.provider.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the account type's Authenticator to the AccountManager (bound through the
 * android.accounts.AccountAuthenticator intent).
 */
public class AuthenticatorService extends Service {
	private Authenticator authenticator;

	@Override
	public void onCreate() {
		authenticator = new Authenticator(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return authenticator.getIBinder();
	}
}
