package ch.torsatec.mdc.reporting.belritra;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Base of the camera scan activities: asks for the camera permission and calls
 * onCameraPermissionGranted once it is there. A refusal closes the activity.
 */
public abstract class CameraPermissionActivity extends Activity {
    private static final int CAMERA_PERMISSION_REQUEST = 0;

    public abstract void onCameraPermissionGranted();

    protected void requestCameraPermission() {
        if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            onCameraPermissionGranted();
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != CAMERA_PERMISSION_REQUEST) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onCameraPermissionGranted();
        } else {
            finish();
        }
    }
}
