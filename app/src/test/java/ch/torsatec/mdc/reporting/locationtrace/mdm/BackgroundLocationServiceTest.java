package ch.torsatec.mdc.reporting.locationtrace.mdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.os.PowerManager;

import ch.torsatec.mdc.provider.ProviderFixture;
import ch.torsatec.mdc.provider.contracts.Contracts;
import ch.torsatec.mdc.reporting.locationtrace.IntentActions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

/** The location trace: the service runs in the foreground while started and stores the fixes it gets. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundLocationServiceTest {

    private static Location fix(double latitude, double longitude, long time) {
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(time);
        return location;
    }

    @Test
    public void startedServiceStoresDistinctFixes() {
        ProviderFixture f = new ProviderFixture();
        ServiceController<BackgroundLocationService> controller = Robolectric.buildService(BackgroundLocationService.class,
                new Intent(IntentActions.START.name())).create().startCommand(0, 1);
        BackgroundLocationService service = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(8, shadowOf(service).getLastForegroundNotificationId());
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());

        long now = System.currentTimeMillis();
        service.saveLocation(fix(47.0, 8.0, now));
        service.saveLocation(fix(47.0001, 8.0, now));
        service.saveLocation(fix(47.01, 8.0, now));
        service.saveLocation(null);
        assertEquals(2, f.strings(Contracts.LocationTrace.CONTENT_URI, "_id", null).size());
        assertEquals(1, f.strings(Contracts.LocationTrace.CONTENT_URI, "_id", "latitude > 47.005").size());

        controller.withIntent(new Intent(IntentActions.STOP.name())).startCommand(0, 2);
        assertFalse(wakeLock.isHeld());
    }
}
