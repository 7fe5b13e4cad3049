/*
 * Serves as the AccountManager authenticator for the app's account type. Only addAccount does real
 * work, returning an intent that opens AccountSetupActivity. The remaining callbacks return null
 * or fixed answers, except editProperties, which throws. Nothing here stores accounts or tokens;
 * any such work happens in whatever handles the returned intent.
 */
package ch.torsatec.mdc.provider.sync;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.provider.setup.AccountSetupActivity;

/**
 * All calls except getAuthToken write a debug log entry naming the callback.
 */
class Authenticator extends AbstractAccountAuthenticator {
    private static final String TAG = "Authenticator";
    private final Context context;

    public Authenticator(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
                             String authTokenType, String[] requiredFeatures, Bundle options) {
        AcoLog.d(TAG, "addAccount()");
        // The account setup, handed back under KEY_INTENT together with the response, so whatever
        // handles the intent can report the result to AccountManager.
        Intent intent = new Intent(context, AccountSetupActivity.class);
        // The response is passed along so that the setup screen can report success or cancellation
        // back to AccountManager.
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        Bundle b = new Bundle();
        b.putParcelable(AccountManager.KEY_INTENT, intent);
        return b;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account,
                                     Bundle options) {
        AcoLog.d(TAG, "confirmCredentials()");
        return null;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        AcoLog.d(TAG, "editProperties()");
        // Any caller asking to edit properties gets UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        AcoLog.d(TAG, "getAuthTokenLabel()");
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account,
                              String[] features) {
        AcoLog.d(TAG, "hasFeatures()");
        final Bundle result = new Bundle();
        // Answers false for every requested feature list, including an empty one.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
                               String authTokenType, Bundle options) throws NetworkErrorException {
        // Returns null without logging and without reading the account.
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
                                    String authTokenType, Bundle options) {
        AcoLog.d(TAG, "updateCredentials()");
        return null;
    }
}
