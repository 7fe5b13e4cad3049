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

    @Test
    public void postsReplacesAndClearsByIdOnTheAppChannel() {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationHelper.notifiy(app, NotificationHelper.ID_SCALE, "Scale", "connecting");
        NotificationHelper.notifiy(app, NotificationHelper.ID_SCALE, "Scale", "connected");
        NotificationHelper.notifiy(app, NotificationHelper.ID_MSG, "Message", "hello");

        assertEquals(2, shadowOf(manager).size());
        Notification scale = shadowOf(manager).getNotification(NotificationHelper.ID_SCALE);
        assertEquals("connected", scale.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(NotificationHelper.CHANNEL_ID, scale.getChannelId());

        NotificationHelper.clear(app, NotificationHelper.ID_SCALE);
        assertNull(shadowOf(manager).getNotification(NotificationHelper.ID_SCALE));
        assertEquals(1, shadowOf(manager).size());
    }
}
