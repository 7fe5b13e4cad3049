package ch.torsatec.mdc.reporting.navigation;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import ch.torsatec.mdc.common.util.AcoLog;

/**
 * Starts the navigation in Google Maps.
 */
public class Navigator {
    static String TAG = Navigator.class.getSimpleName();

    private final Context context;

    public Navigator(Context context) {
        this.context = context;
    }

    /**
     * Does nothing when coordinates are missing or invalid. The destination text is not used here.
     */
    public void startNavigation(double[] longitudes, double[] latitudes, String destination) {
        if (hasCoordinates(longitudes, latitudes)) {
            Uri uri = coordinateUri(longitudes, latitudes);
            startGoogleNavigation(uri);
        }
    }

    public static boolean hasCoordinates(double[] longitudes, double[] latitudes) {
        // Arrays must be non-empty and of equal length. Every value must be finite, longitudes
        // within ±180 and latitudes within ±90.
        if (longitudes == null || latitudes == null || longitudes.length == 0 || longitudes.length != latitudes.length) {
            return false;
        }
        for (int i = 0; i < longitudes.length; i++) {
            if (!Double.isFinite(longitudes[i]) || !Double.isFinite(latitudes[i])
                    || Math.abs(longitudes[i]) > 180
                    || Math.abs(latitudes[i]) > 90) {
                return false;
            }
        }
        return true;
    }

    /**
     * Index 0 is the final destination, and the other points become waypoints in reverse order.
     * For example, with three points the destination is p0 and the waypoints are "p2|p1".
     */
    static Uri coordinateUri(double[] longitudes, double[] latitudes) {
        StringBuilder destination = new StringBuilder();
        destination.append(latitudes[0]).append(',').append(longitudes[0]);

        // A single point uses the google.navigation scheme with "lat,lon".
        if (longitudes.length == 1) {
            return Uri.parse("google.navigation:q=" + destination);
        }

        StringBuilder waypoints = new StringBuilder();
        for (int i = longitudes.length - 1; i >= 1; i--) {
            if (waypoints.length() > 0) {
                waypoints.append('|');
            }
            waypoints
                    .append(latitudes[i])
                    .append(',')
                    .append(longitudes[i]);
        }

        Uri.Builder builder = new Uri.Builder()
                .scheme("https")
                .authority("www.google.com")
                .path("/maps/dir/")
                .appendQueryParameter("api", "1")
                .appendQueryParameter("destination", destination.toString())
                .appendQueryParameter("waypoints", waypoints.toString())
                .appendQueryParameter("travelmode", "driving")
                .appendQueryParameter("dir_action", "navigate");

        return builder.build();
    }

    public void startNavigation(String destination) {
        string_navigation_only(destination);
    }

    /**
     * Starts the navigation with one single string address string.
     */
    private void string_navigation_only(String destination) {
        // Newlines become commas so a multi-line address forms one query. Uri.encode escapes the
        // rest.
        String nav = "google.navigation:q=" + Uri.encode(destination.replace('\n', ','));
        Uri uri = Uri.parse(nav);
        startGoogleNavigation(uri);
    }

    private void startGoogleNavigation(Uri navigationUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, navigationUri);
        // Limited to Google Maps. If it is missing, only a warning is logged.
        intent.setPackage("com.google.android.apps.maps");
        // NEW_TASK is needed when the context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AcoLog.w(TAG, "navigation activity not found");
        }
    }

    public void disconnect() {
    }
}
