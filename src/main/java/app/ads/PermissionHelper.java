/*
 * Static helpers used around start-up: one asks the system for storage access and returns at once,
 * and the other writes a debug log line.
 */
package app.ads;

import android.Manifest;
import android.app.Activity;
import android.util.Log;
import android.view.View;

import androidx.core.app.ActivityCompat;

/**
 * Permission requests of the splash screen. Request code 2 asks for external storage.
 */
public final class PermissionHelper {

    /**
     * Asks for external storage; the answer arrives in the activity's onRequestPermissionsResult,
     * which shows it on the given view.
     */
    public static void requestWriteExternalStoragePermission(Activity activity, View view) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
    }

    /**
     * Puts the source in front of the message at debug level: debug("Main", "load", "done") logs
     * "load: done" under tag Main.
     */
    public static void debug(String tag, String source, String message) {
        Log.d(tag, source + ": " + message);
    }
}
