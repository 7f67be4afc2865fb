/*
 * Checks and requests runtime permissions through the androidx compat helpers, and opens this
 * app's page in the system settings. hasPermissions tests each permission in turn.
 * requestPermissions acts only when it is given an Activity, and the single-permission form wraps
 * its argument in a one-element array. The request code passed in comes back with the activity's
 * permission result, which lets the shared constants tell the requests apart.
 */
package core.util.device;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runtime permission checks and requests.
 */
public class PermissionUtil {
    public static final String[] PHONE_PERMISSIONS = {Manifest.permission.READ_PHONE_STATE};
    public static final int PERMISSION_REQUEST_CODE = 0x100;
    public static final int PHONE_REQUEST_CODE = 0x101;
    public static final int REQUEST_CALL_PHONE = 0x102;
    public static final int REQUEST_SEND_SMS = 0x103;
    public static final String PERMISSION_CALL_PHONE = Manifest.permission.CALL_PHONE;
    public static final String PERMISSION_SEND_SMS = Manifest.permission.SEND_SMS;

    /**
     * Returns false at the first permission that is not granted; with no permissions passed, the
     * loop never runs and the result is true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for the permissions; the context must be an Activity (otherwise nothing happens).
     */
    public static void requestPermissions(Context context, String[] permissions, int requestCode) {
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, permissions, requestCode);
        }
    }

    public static void requestPermissions(Context context, String permission, int requestCode) {
        requestPermissions(context, new String[]{permission}, requestCode);
    }

    /**
     * Opens the system settings page of this app.
     */
    public static void openAppSettings(Activity activity) {
        // A "package:" URI carrying this app's package name selects this app's details screen in
        // the system settings.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
