/*
 * Receives Firebase Cloud Messaging pushes, turns each data payload into a local maintenance
 * action, and stores each newly issued registration token in the app preferences.
 * onMessageReceived reads the payload as JSON and shows a notification when a title is present. It
 * then dispatches on the messageType field to account sync, data reset, media maintenance
 * scheduling, contract closing or diagnostic reporting. Two of the actions first run a
 * configuration sync for the first account of the app's type and continue only when that sync
 * reports success.
 */
package ch.torsatec.mdc.reporting.firebase;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;

import ch.torsatec.mdc.common.NotificationHelper;
import ch.torsatec.mdc.common.settings.Preferences;
import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.provider.config.sync.rest.SyncConfig;
import ch.torsatec.mdc.provider.media.MediaMaintenance;
import ch.torsatec.mdc.provider.sync.TorsatecAccount;
import ch.torsatec.mdc.reporting.BusinessMediaActivity;
import ch.torsatec.mdc.reporting.contract.ContractCloser;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class AcoFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = AcoFirebaseMessagingService.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Messages with an empty data map are dropped entirely, including any notification fields
        // they carry.
        if (!remoteMessage.getData().isEmpty()) {
            try {
                // messageType is mandatory: getString throws JSONException when it is absent,
                // which skips the whole message and ends in the catch below. The other three
                // fields are optional and stay null when missing.
                JSONObject remoteData = new JSONObject(remoteMessage.getData());
                String messageType = remoteData.getString("messageType");
                String n_title = null, n_body = null, messageParameter = null;
                n_title = (String) remoteData.opt("notificationTitle");
                n_body = (String) remoteData.opt("notificationBody");
                messageParameter = (String) remoteData.opt("messageParameter");
                AcoLog.d(TAG, "got " + messageType);

                // The notification is shown before and independently of the dispatch, so it also
                // appears for an unknown messageType; a null body is passed through as is.
                if (n_title != null)
                    NotificationHelper.notifiy(this, NotificationHelper.ID_MSG, n_title, n_body);

                // There is no default branch, so unknown message types are ignored after the
                // optional notification.
                switch (messageType) {
                    case "SYNC_NOW":
                        // Does nothing when no account of this type exists. Only the first one is
                        // synced.
                        Account[] accounts = AccountManager.get(this).getAccountsByType("ch.torsatec.account");
                        if (accounts.length == 0) break;
                        Account account = accounts[0];
                        SyncConfig synchronizer = new SyncConfig(this);
                        // The product content sync is requested only after the configuration sync
                        // succeeds. The extras mark it as a user-initiated sync that the framework
                        // should not retry on failure.
                        if (synchronizer.performSync(account, true)) {
                            Bundle extras = new Bundle();
                            extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
                            extras.putBoolean(ContentResolver.SYNC_EXTRAS_DO_NOT_RETRY, true);
                            ContentResolver.requestSync(account, "ch.torsatec.content.product", extras);
                        }
                        break;
                    case "TRUNCATE":
                        TorsatecAccount.truncate(this);
                        break;
                    case "PURGE":
                        TorsatecAccount.purge(this);
                        break;
                    case "TRUNCATE_DOWNLOADS":
                        TorsatecAccount.truncatDownloads(this);
                        break;
                    case "WEIGHTINGS_PROCESSED":
                        // Same account rule as SYNC_NOW; the activity opens only if the
                        // configuration sync succeeds.
                        accounts = AccountManager.get(this).getAccountsByType("ch.torsatec.account");
                        if (accounts.length == 0) break;
                        account = accounts[0];
                        synchronizer = new SyncConfig(this);
                        if (synchronizer.performSync(account, true)) {
                            Intent intent = new Intent(this, BusinessMediaActivity.class);
                            // NEW_TASK is needed because the activity is started from a service
                            // context rather than from an activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                        break;
                    case "CHECK_ORPHANED_MEDIA":
                        // false schedules the check-only job and true, below, the cleanup job; a
                        // job already pending with the same id is not scheduled again.
                        MediaMaintenanceJob.schedule(this, false);
                        break;
                    case "CLEANUP_ORPHANED_MEDIA":
                        MediaMaintenanceJob.schedule(this, true);
                        break;
                    case "CLOSE_REPORT":
                        // messageParameter is passed unchecked and is null when the payload has no
                        // such field.
                        ContractCloser.closeContract(messageParameter, this);
                        break;
                    case "LOGCAT":
                        // The last maintenance report, if one exists, is written to the log before
                        // the exception is submitted.
                        String maintReport = MediaMaintenance.getLastReport(this);
                        if (maintReport != null) {
                            AcoLog.i("MediaMaintenance", maintReport);
                        }
                        AcoLog.submitException(new Exception());
                        break;
                }

            } catch (JSONException e) {
                AcoLog.w(TAG,  e);
                AcoLog.submitException(e);
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        AcoLog.d(TAG, "token: " + token);
        // Each new token replaces the stored one once the editor is applied.
        Preferences.Editor prefed = Preferences.getEditor(this);
        prefed.setFirebaseInstanceToken(token);
        prefed.apply();

    }
}
