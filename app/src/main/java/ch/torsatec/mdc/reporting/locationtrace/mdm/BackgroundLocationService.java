package ch.torsatec.mdc.reporting.locationtrace.mdm;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

import ch.torsatec.mdc.common.NotificationHelper;
import ch.torsatec.mdc.common.settings.Preferences;
import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.provider.contracts.Contracts;
import ch.torsatec.mdc.reporting.MainActivity;
import ch.torsatec.mdc.reporting.R;
import ch.torsatec.mdc.reporting.locationtrace.IntentActions;

import com.google.android.gms.location.CurrentLocationRequest;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Granularity;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Foreground service that takes one location fix per period while started and stores the fixes in
 * the location trace provider.
 */
public class BackgroundLocationService extends Service {
    private static final String TAG = BackgroundLocationService.class.getSimpleName();

    /**
     * Poll interval. Half of it is the maximum age of a cached fix: 60 * 500 = 30 000 ms.
     */
    private static final int PERIOD_SEC = 60;
    /**
     * A fix closer than 30 m to the last stored fix is skipped, unless that stored fix is older
     * than ALLWAYS_AFTER_SEC.
     */
    private static final float MIN_DISTANCE_M = 30.0F;

    /**
     * After BEGIN_TIMEOUT, sampling stops once 6 hours have passed: 6 * 60 * 60 * 1000 = 21 600
     * 000 ms.
     */
    private static final int EXPIRES_AFTER_MIN = 6 * 60;
    /**
     * 15 minutes, i.e. 900 000 ms, after which even a nearby fix is stored.
     */
    private static final int ALLWAYS_AFTER_SEC = 60 * 15;

    /**
     * Null means no timeout is running. START clears it.
     */
    private Long timeoutStartedAt;
    private PowerManager.WakeLock wakeLock;
    private boolean isServiceStarted = false;

    public BackgroundLocationService() {

    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The service runs in the foreground from creation on, under notification id 8.
        startForeground(NotificationHelper.ID_LOCATION_TRACE, createNotification());
        AcoLog.d(TAG, "Location Service created");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system restarts a sticky service with a null intent. In that case nothing changes.
        if (intent != null) {
            IntentActions action = null;
            try {
                // valueOf throws IllegalArgumentException for unknown names, which is logged and
                // ignored.
                action = IntentActions.valueOf(intent.getAction());
            } catch (IllegalArgumentException ignore) {
                AcoLog.w(TAG, "invalid action");
            }

            if (action != null) {
                switch (action) {
                    case START:
                        // START cancels a pending timeout even when sampling is already running.
                        timeoutStartedAt = null;
                        startService();
                        AcoLog.d(TAG, "Location Service started");
                        break;
                    case STOP:
                        stopService();
                        AcoLog.d(TAG, "Location Service stoped");
                        break;
                    case BEGIN_TIMEOUT:
                        // Only the start time is recorded here. The polling loop checks it, so
                        // expiry is noticed at the next sample.
                        timeoutStartedAt = System.currentTimeMillis();
                        AcoLog.d(TAG, "Location Service timeout started");
                        break;
                }
            }
        }

        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void startService() {
        // Repeated START must not create a second wake lock or a second polling loop.
        if (isServiceStarted) return;

        isServiceStarted = true;

        // keeps the CPU awake while the service is running
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // The wake lock is held until stopService releases it.
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        wakeLock.acquire();

        FusedLocationProviderClient locationClient = LocationServices.getFusedLocationProviderClient(this);

        CurrentLocationRequest locationRequest = new CurrentLocationRequest.Builder()
                .setGranularity(Granularity.GRANULARITY_FINE)
                .setMaxUpdateAgeMillis(PERIOD_SEC * 500L)
                .setPriority(Priority.PRIORITY_HIGH_ACCURACY)
                .build();
        // Task listeners run on this executor, so saveLocation queries and inserts off the handler
        // thread.
        Executor executor = Executors.newSingleThreadExecutor();

        Handler handler = new Handler();
        // Self-rescheduling loop. Each run requests one fix, and the next run is posted only from
        // a listener.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (timeoutStartedAt != null) {
                    // timeout is running, stop the service after it has expired
                    long now = System.currentTimeMillis();
                    if (now > timeoutStartedAt + EXPIRES_AFTER_MIN * 60 * 1000L) {
                        AcoLog.d(TAG, "Location Service timeout reached");
                        stopService();
                    }
                }

                // Once stopped, no request is made and nothing is rescheduled, so the loop ends.
                if (isServiceStarted) {
                    Task<Location> locationTask = locationClient.getCurrentLocation(locationRequest, null);

                    // On failure this listener also fires, but getResult throws. That way only the
                    // failure listener reschedules.
                    locationTask.addOnCompleteListener(executor, (task) -> {
                        try {
                            Location location = task.getResult();
                            saveLocation(location);
                            handler.postDelayed(this, PERIOD_SEC * 1000L);
                        } catch (Exception e) {
                            AcoLog.w(TAG, "could not get location", e);
                        }
                    });

                    locationTask.addOnFailureListener(executor, (e) -> {
                        AcoLog.w(TAG, "get location failed", e);
                        handler.postDelayed(this, PERIOD_SEC * 1000L);
                    });
                }
            }
        });
    }

    private void stopService() {
        // Release only when held, so a repeated STOP does nothing harmful.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }

        // The service itself stays alive. A later START begins a new loop.
        isServiceStarted = false;
        AcoLog.d(TAG, "Location Service stopped");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Stores a fix unless it is null or a recent near-duplicate of the last stored fix.
     */
    void saveLocation(Location location) {
        if (location == null) {
            AcoLog.d(TAG, "got NULL location");
            return;
        }

        /*
          get the last logged position to calculate the distance
         */
        try (Cursor cursor = getContentResolver().query(Contracts.LocationTrace.CONTENT_URI,
                new String[]{"longitude", "latitude", "timeAt", "_id"},
                null, null, "_id desc")) {
            // Only the newest row (highest _id) is compared. With an empty table the fix is always
            // stored.
            if (cursor.moveToNext()) {
                Location lastLocation = new Location("");
                lastLocation.setLongitude(cursor.getDouble(0));
                lastLocation.setLatitude(cursor.getDouble(1));

                float distance = location.distanceTo(lastLocation);
                if (distance < MIN_DISTANCE_M) {
                    // timeAt holds location.getTime() in epoch milliseconds, so it is compared
                    // with the wall clock.
                    long elapsedMs = System.currentTimeMillis() - cursor.getLong(2);

                    if (elapsedMs <= ALLWAYS_AFTER_SEC * 1000L) {
                        // a nearby location has been saved recently
                        return;
                    }
                }
            }
        }

        ContentValues values = new ContentValues();
        values.put("latitude", location.getLatitude());
        values.put("longitude", location.getLongitude());
        values.put("timeAt", location.getTime());
        // The speed column is left unset when the fix has no speed.
        if (location.hasSpeed()) {
            values.put("speed", location.getSpeed());
            AcoLog.d(TAG, "speed " + location.getSpeed());
        }
        Preferences.getReporterId(this);

        this.getContentResolver().insert(Contracts.LocationTrace.CONTENT_URI, values);
        AcoLog.d(TAG, "new Location saved");
    }

    private Notification createNotification() {
        Intent intent = new Intent(this, MainActivity.class);
        // FLAG_IMMUTABLE is required for PendingIntents from Android 12 on.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                0, intent, PendingIntent.FLAG_IMMUTABLE);
        // From API 26 a notification needs a channel id.
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(this, "welvobex.notification.default")
                : new Notification.Builder(this);

        Notification notification = builder
                .setContentTitle(
                        getResources().getString(R.string.location_trace_title))
                .setContentText(
                        getResources().getString(R.string.location_trace_text))
                .setContentIntent(
                        pendingIntent)
                .setSmallIcon(
                        R.drawable.notification_location)
                .setTicker(
                        getResources().getString(R.string.location_trace_text))
                .setPriority(
                        3)
                .setOngoing(
                        true)
                .setAutoCancel(
                        false)
                .build();

        return notification;
    }
}
