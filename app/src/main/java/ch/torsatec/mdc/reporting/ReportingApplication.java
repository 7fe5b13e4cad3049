/*
 * Sets up process-wide services at startup and switches location tracking as the whole app enters
 * and leaves the foreground. onCreate registers orientation callbacks, tags crash reports with the
 * account id and refreshes the messaging token, then observes ProcessLifecycleOwner;
 * onStateChanged acts only on ON_START and ON_STOP. Two checks that read the business row's trace
 * flag choose between in-process fused updates and a background service reached by class name. A
 * changed messaging token is cached in preferences and triggers syncs for the first account.
 */
package ch.torsatec.mdc.reporting;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;

import ch.torsatec.mdc.common.NotificationHelper;
import ch.torsatec.mdc.common.settings.ConfiguredOrientationLifecycleCallbacks;
import ch.torsatec.mdc.common.settings.Preferences;
import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.provider.config.Configuration;
import ch.torsatec.mdc.provider.sync.TorsatecAccount;
import ch.torsatec.mdc.reporting.locationtrace.IntentActions;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

public class ReportingApplication extends MultiDexApplication implements androidx.lifecycle.LifecycleEventObserver {

    private static final String TAG = ReportingApplication.class.getSimpleName();

    /**
     * Assigned in onCreate and used on ON_START and ON_STOP, so it is set before the lifecycle
     * observer is added.
     */
    private FusedLocationProviderClient locationProviderClient;
    /**
     * The same instance is passed to request and remove, so ON_STOP cancels what ON_START
     * requested; each result is only logged.
     */
    private final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(@NonNull LocationResult locationResult) {
            AcoLog.d(TAG, "got foreground location update");
        }

        @Override
        public void onLocationAvailability(@NonNull LocationAvailability availability) {
            // not used
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        registerActivityLifecycleCallbacks(new ConfiguredOrientationLifecycleCallbacks());

        // Crash reports carry the account id only when one exists.
        String accountId = TorsatecAccount.getAccountId(this);
        if (accountId != null) {
            FirebaseCrashlytics.getInstance().setUserId(accountId);
        }

        refreshFirebaseToken();

        locationProviderClient = LocationServices.getFusedLocationProviderClient(this);
        // Registered last because onStateChanged uses locationProviderClient.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // Called before onCreate, so the notification channel exists before onCreate's work
        // starts.
        NotificationHelper.createNotificationChannel(base);
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner lifecycleOwner, @NonNull Lifecycle.Event event) {
        AcoLog.d(TAG, event.name());
        switch (event) {
            case ON_START:
                // The foreground check wins; when it holds, the background service is not started.
                if (needsForegroundLocationUpdates()) {
                    AcoLog.d(TAG, "start foreground location updates");
                    // High accuracy at a 60_000 ms interval, with callbacks delivered on the main
                    // looper.
                    LocationRequest locationRequest = LocationRequest.create();
                    locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    locationRequest.setInterval(60_000);
                    try {
                        locationProviderClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
                    } catch (SecurityException ignored) {
                        AcoLog.w(TAG, "no permission for location updates");
                    }
                } else if (needsBackgroundLocationUpdates()) {
                    AcoLog.d(TAG, "start background location updates");
                    try {
                        // The service class is loaded by name at run time; if loading or starting
                        // fails, the exception is caught below and only logged.
                        Class<?> locationServiceClass = Class.forName("ch.torsatec.mdc.reporting.locationtrace.mdm.BackgroundLocationService");
                        Intent startIntent = new Intent(this, locationServiceClass);

                        startIntent.setAction(IntentActions.START.name());
                        // From Android O on, startForegroundService is needed to start a service
                        // while the app is in the background, and it obliges the service to call
                        // startForeground soon after.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startForegroundService(startIntent);
                        } else {
                            startService(startIntent);
                        }
                    } catch (Exception e) {
                        AcoLog.w(TAG, "could not start service", e);
                    }
                }
                break;

            case ON_STOP:
                // The trace setting may have changed while in the foreground, so in-process
                // updates are always removed. The background service is told to begin its timeout
                // instead of being stopped.
                locationProviderClient.removeLocationUpdates(locationCallback);
                // This is the same condition under which ON_START started the service, so the
                // BEGIN_TIMEOUT action goes only to that service.
                if (!needsForegroundLocationUpdates() && needsBackgroundLocationUpdates()) {
                    AcoLog.d(TAG, "begin background location timeout");
                    try {
                        Class<?> locationServiceClass = Class.forName("ch.torsatec.mdc.reporting.locationtrace.mdm.BackgroundLocationService");
                        Intent timeoutIntent = new Intent(this, locationServiceClass);

                        timeoutIntent.setAction(IntentActions.BEGIN_TIMEOUT.name());
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startForegroundService(timeoutIntent);
                        } else {
                            startService(timeoutIntent);
                        }
                    } catch (Exception e) {
                        AcoLog.w(TAG, "could not start service", e);
                    }
                }
                break;

            case ON_CREATE:
            case ON_RESUME:
            case ON_PAUSE:
            case ON_DESTROY:
            case ON_ANY:
                break;
        }
    }

    /**
     * Returns false without Play services, or when the first business row's trace flag is anything
     * but 1. With no row the flag does not decide. On Android Q and later the result is whether
     * ACCESS_BACKGROUND_LOCATION is granted; earlier versions return true.
     */
    private boolean needsBackgroundLocationUpdates() {
        int googlePlayAvailabilityResult = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(this);
        if (googlePlayAvailabilityResult != ConnectionResult.SUCCESS) {
            return false;
        }

        // try-with-resources closes the cursor on every return path; only the first row is read.
        try (Cursor c = getContentResolver().query(Configuration.Business.CONTENT_URI, new String[] { "locationTraceEneabled" }, null, null, null)) {
            if (c.moveToNext()) {
                boolean isLocationTraceEnabled = 1 == c.getInt(0);
                if (!isLocationTraceEnabled) {
                    return false;
                }
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            int accessBackgroundLocationPermissionCode = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            return PackageManager.PERMISSION_GRANTED == accessBackgroundLocationPermissionCode;
        }

        return true;
    }

    /**
     * Returns true when Play services are available and the trace flag is not on: either there is
     * no business row, or the first row's flag is not 1. With the flag at 1 it returns false,
     * which leaves tracking to the background path.
     */
    private boolean needsForegroundLocationUpdates() {
        int googlePlayAvailabilityResult = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(this);
        if (googlePlayAvailabilityResult != ConnectionResult.SUCCESS) {
            AcoLog.w(TAG, "GooglePlayServices not available");
            return false;
        }

        try (Cursor c = getContentResolver().query(Configuration.Business.CONTENT_URI, new String[] { "locationTraceEneabled" }, null, null, null)) {
            if (c.moveToNext()) {
                boolean isLocationTraceEnabled = 1 == c.getInt(0);
                if (!isLocationTraceEnabled) {
                    return true;
                }
            } else {
                return true;
            }
        }

        return false;
    }

    /**
     * The listener runs when the token task completes. A failure, an empty token or an unchanged
     * token ends without writing. Otherwise the token is cached before syncs are requested, so a
     * later call with the same token does nothing.
     */
    private void refreshFirebaseToken() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                AcoLog.w(TAG, "could not refresh firebase token", task.getException());
                return;
            }

            String instanceToken = task.getResult();
            if (instanceToken == null || instanceToken.isEmpty()) {
                AcoLog.w(TAG, "firebase token is empty");
                return;
            }

            String currentCachedToken = Preferences.getFirebaseInstanceToken(ReportingApplication.this);
            if (instanceToken.equals(currentCachedToken)) {
                AcoLog.d(TAG, "firebase token unchanged");
                return;
            }

            Preferences.Editor editor = Preferences.getEditor(ReportingApplication.this);
            editor.setFirebaseInstanceToken(instanceToken);
            editor.apply();

            AcoLog.i(TAG, "firebase token updated");
            requestFirebaseTokenSync();
        });
    }

    /**
     * Only the first account of the type is used; with none, no sync is requested.
     */
    private void requestFirebaseTokenSync() {

        AccountManager am = AccountManager.get(this);
        Account[] accounts = am.getAccountsByType("ch.torsatec.account");
        if (accounts.length == 0) {
            AcoLog.w(TAG, "account not found, skip firebase token sync");
            return;
        }

        Bundle extras = new Bundle();
        // MANUAL makes the sync run regardless of sync settings and backoff; DO_NOT_RETRY keeps
        // the framework from rescheduling a failed run.
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_DO_NOT_RETRY, true);
        // All three authorities are requested for the same account with the same extras.
        ContentResolver.requestSync(accounts[0], "ch.torsatec.content.contract", extras);
        ContentResolver.requestSync(accounts[0], "ch.torsatec.content.product", extras);
        ContentResolver.requestSync(accounts[0], "ch.torsatec.content.contact", extras);
    }
}
