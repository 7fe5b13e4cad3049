package ch.torsatec.mdc.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {

    private static String text(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void postsReplacesAndClearsByIdOnTheAppChannel() {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationHelper.createNotificationChannel(app);
        assertEquals("MDC", manager.getNotificationChannel(NotificationHelper.CHANNEL_ID).getName().toString());

        NotificationHelper.notifiy(app, NotificationHelper.ID_SCALE, "Waage", "verbinde");
        NotificationHelper.notifiy(app, NotificationHelper.ID_SCALE, "Waage", "verbunden");
        NotificationHelper.notifiyException(app, NotificationHelper.ID_SYNC, R.string.notification_channel_name,
                new IllegalStateException());

        assertEquals(2, shadowOf(manager).size());
        Notification scale = shadowOf(manager).getNotification(NotificationHelper.ID_SCALE);
        assertEquals("verbunden", text(scale));
        assertEquals(NotificationHelper.CHANNEL_ID, scale.getChannelId());
        assertEquals("IllegalStateException", text(shadowOf(manager).getNotification(NotificationHelper.ID_SYNC)));

        NotificationHelper.clear(app, NotificationHelper.ID_SCALE);
        assertNull(shadowOf(manager).getNotification(NotificationHelper.ID_SCALE));
        assertEquals(1, shadowOf(manager).size());
    }
}
