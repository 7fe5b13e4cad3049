/*
 * Keeps activities that declare no orientation of their own on the orientation saved in
 * Preferences. An activity is tracked only if its requested orientation is unspecified when it is
 * created; the saved value is applied then and again on every resume, so a change saved while the
 * activity was in the background takes effect when it returns. Tracking ends when the activity is
 * destroyed.
 */
package ch.torsatec.mdc.common.settings;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public final class ConfiguredOrientationLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    /**
     * Weak keys let a tracked activity be garbage collected even if onActivityDestroyed is never
     * delivered for it.
     */
    private final Set<Activity> managedActivities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // The test runs before anything is applied, so activities that request a fixed orientation
        // themselves are never touched.
        if (usesConfiguredOrientation(activity.getRequestedOrientation())) {
            managedActivities.add(activity);
            applyConfiguredOrientation(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Membership is decided at creation, since applying a fixed orientation means the activity
        // no longer reports unspecified.
        if (managedActivities.contains(activity)) {
            applyConfiguredOrientation(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        managedActivities.remove(activity);
    }

    private static void applyConfiguredOrientation(Activity activity) {
        final int orientation = Preferences.getScreenOrientation(activity);
        // Sets a new request only when the value differs, so a resume with an unchanged setting
        // does not request it again.
        if (activity.getRequestedOrientation() != orientation) {
            activity.setRequestedOrientation(orientation);
        }
    }

    /**
     * A saved FLEXIBLE setting also maps to unspecified, so such activities stay tracked and
     * follow later changes.
     */
    static boolean usesConfiguredOrientation(int requestedOrientation) {
        return requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }
}
