package ch.torsatec.mdc.reporting.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import ch.torsatec.mdc.common.settings.Preferences;
import ch.torsatec.mdc.provider.ProviderFixture;
import ch.torsatec.mdc.provider.config.Configuration;
import ch.torsatec.mdc.provider.contracts.Contracts;
import ch.torsatec.mdc.provider.sync.BackendTestRunner;
import ch.torsatec.mdc.provider.sync.StandInBackend;
import ch.torsatec.mdc.provider.sync.TorsatecAccount;
import ch.torsatec.mdc.reporting.BusinessMediaActivity;

import com.google.firebase.messaging.RemoteMessage;

import net.welvobex.model.interface1.cci.ReportType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;

/** The message types that the backend sends through Firebase, and the media job they schedule. */
@RunWith(BackendTestRunner.class)
public class AcoFirebaseMessagingServiceTest {
    private ProviderFixture f;
    private AcoFirebaseMessagingService service;

    @Before
    public void setUp() {
        f = new ProviderFixture();
        service = Robolectric.buildService(AcoFirebaseMessagingService.class).create().get();
    }

    private void receive(String type, String parameter) {
        Bundle data = new Bundle();
        data.putString("messageType", type);
        data.putString("messageParameter", parameter);
        service.onMessageReceived(new RemoteMessage(data));
    }

    private Account account() {
        Account account = new Account("anna", TorsatecAccount.ACCOUNT_TYPE);
        AccountManager.get(f.context).addAccountExplicitly(account, "legacy-token-anna", null);
        return account;
    }

    @Test
    public void syncNowAndProcessedWeightingsFetchTheConfiguration() throws Exception {
        StandInBackend.ensureRunning();
        Account account = account();
        receive("SYNC_NOW", null);
        assertFalse(f.strings(Configuration.ContractType.CONTENT_URI, "serverId", null).isEmpty());
        assertTrue(ShadowContentResolver.getStatus(account, "ch.torsatec.content.product").syncRequests > 0);

        receive("WEIGHTINGS_PROCESSED", null);
        assertEquals(BusinessMediaActivity.class.getName(),
                shadowOf(service.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void maintenanceMessages() {
        account();
        f.contractType("CT1", ReportType.STANDARD.ordinal());
        Uri contract = f.contract("CT1", "Farm A", System.currentTimeMillis());
        receive("CLOSE_REPORT", f.string(contract, "serverId"));
        assertEquals(Integer.toString(Contracts.Contract.ContractState.CLOSED.ordinal()), f.string(contract, "contractState"));

        JobScheduler jobs = f.context.getSystemService(JobScheduler.class);
        receive("CHECK_ORPHANED_MEDIA", null);
        receive("CLEANUP_ORPHANED_MEDIA", null);
        receive("CHECK_ORPHANED_MEDIA", null);
        assertEquals(2, jobs.getAllPendingJobs().size());

        ShadowLog.clear();
        receive("LOGCAT", null);
        receive("UNKNOWN", null);
        service.onMessageReceived(new RemoteMessage(new Bundle()));
        assertEquals(1, ShadowLog.getLogsForTag("Crashlytics").size());

        Preferences.getEditor(f.context).setReporterId("R1").apply();
        receive("TRUNCATE", null);
        assertNull(Preferences.getReporterId(f.context));
        assertTrue(f.strings(Contracts.Contract.CONTENT_URI, "_id", null).isEmpty());

        receive("TRUNCATE_DOWNLOADS", null);
        receive("PURGE", null);
        assertEquals(0, AccountManager.get(f.context).getAccountsByType(TorsatecAccount.ACCOUNT_TYPE).length);
    }

    @Test
    public void mediaJobReportsItsCheck() throws InterruptedException {
        MediaMaintenanceJob job = Robolectric.buildService(MediaMaintenanceJob.class).create().get();
        assertTrue(job.onStartJob(new JobParameters(null, null, 20470, null, null, null, 0, false, false, false, null, null, null)));
        for (int i = 0; i < 100 && !shadowOf(job).getIsJobFinished(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(shadowOf(job).getIsJobFinished());
        assertFalse(shadowOf(job).getIsRescheduleNeeded());
        assertTrue(ShadowLog.getLogsForTag("Crashlytics").get(0).msg.startsWith("MediaMaintenance | "));
    }

    @Test
    public void tokenIsKept() {
        service.onNewToken("t1");
        assertEquals("t1", Preferences.getFirebaseInstanceToken(f.context));
    }
}
