/*
 * Collects the runtime permissions the app still lacks so a caller can request them together; an
 * empty list means all needed ones are granted. What counts as needed depends on the device. Phone
 * calling is checked only with a usable SIM. Background location is checked only from Android 10,
 * when the business configuration enables location tracing. Bluetooth scan and connect are checked
 * only from Android 12. Fine location and camera are always checked.
 */
package ch.torsatec.mdc.reporting;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import ch.torsatec.mdc.provider.config.Configuration;

import java.util.ArrayList;
import java.util.List;

public class PermissionCheckHelper {

    public static List<String> getMissingPermissions(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telephonyManager.getSimState();
        // A SIM counts as usable unless absent, unknown or permanently disabled, so states such as
        // locked or ready still require CALL_PHONE.
        boolean requiresPhoneCall = simState != TelephonyManager.SIM_STATE_ABSENT
                && simState != TelephonyManager.SIM_STATE_UNKNOWN
                && simState != TelephonyManager.SIM_STATE_PERM_DISABLED;
        boolean locationTrace = false;
        // ACCESS_BACKGROUND_LOCATION exists as its own permission only from Android 10, so the
        // configuration is read only there; below that, locationTrace stays false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try (final Cursor cursor = context.getContentResolver().query(Configuration.Business.CONTENT_URI, new String[]{"locationTraceEneabled"}, null, null, null)) {
                if (cursor.moveToNext()) {
                    locationTrace = cursor.getInt(0) == 1;
                }
            }
        }
        // Entries are added in a fixed order: fine location, background location, phone, camera,
        // Bluetooth scan, Bluetooth connect.
        List<String> missingPermissions = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (locationTrace && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        }
        if (requiresPhoneCall && ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(Manifest.permission.CALL_PHONE);
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(Manifest.permission.CAMERA);
        }
        // BLUETOOTH_SCAN and BLUETOOTH_CONNECT are runtime permissions only from Android 12, so
        // older versions add neither.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(Manifest.permission.BLUETOOTH_SCAN);
            }
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(Manifest.permission.BLUETOOTH_CONNECT);
            }
        }
        return missingPermissions;
    }
}
