package ch.torsatec.mdc.reporting.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The intents with which Navigator hands a destination to the maps app. */
@RunWith(RobolectricTestRunner.class)
public class NavigatorTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent started() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("com.google.android.apps.maps", intent.getPackage());
        return intent;
    }

    @Test
    public void onePointNavigatesToIt() {
        new Navigator(app).startNavigation(new double[] { 8.5 }, new double[] { 47.25 }, "Farm");
        assertEquals("google.navigation:q=47.25,8.5", started().getData().toString());
    }

    @Test
    public void morePointsBecomeWaypointsInReverse() {
        new Navigator(app).startNavigation(new double[] { 8.0, 8.1, 8.2 }, new double[] { 47.0, 47.1, 47.2 }, "Route");
        Uri uri = started().getData();
        assertEquals("47.0,8.0", uri.getQueryParameter("destination"));
        assertEquals("47.2,8.2|47.1,8.1", uri.getQueryParameter("waypoints"));
    }

    @Test
    public void invalidCoordinatesStartNothing() {
        new Navigator(app).startNavigation(new double[] { 8.0 }, new double[] { 91.0 }, "Nowhere");
        new Navigator(app).startNavigation(new double[] { 8.0, 8.1 }, new double[] { 47.0 }, "Nowhere");
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(Navigator.hasCoordinates(new double[] { Double.NaN }, new double[] { 47.0 }));
    }

    @Test
    public void addressLinesBecomeOneQuery() {
        new Navigator(app).startNavigation("Hauptstrasse 1\n8000 Zürich");
        assertEquals("Hauptstrasse 1,8000 Zürich", started().getData().getSchemeSpecificPart().substring(2));
    }
}
