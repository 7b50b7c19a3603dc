package net.galnevel.measurement;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Checks the storage permission and reports through a CallMethodObject: success when the app may
 * use storage now, otherwise the permission is asked for and the callback runs without success.
 */
public class PermissionManager {
    private static final int REQUEST_STORAGE_PERMISSION = 100;

    private final Activity activity;
    private CallMethodObject callback;

    private PermissionManager(Activity activity) {
        this.activity = activity;
    }

    public static PermissionManager getInstance(Activity activity) {
        // Every call creates a new instance, so callbacks never carry over between callers.
        return new PermissionManager(activity);
    }

    public PermissionManager buildCallback(CallMethodObject callback) {
        this.callback = callback;
        return this;
    }

    public void checkPermissionStorage() {
        // Below API 23 permissions are granted at install; from API 29 the app's own folders need
        // no permission.
        boolean granted = Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        // Only the write permission is checked, but read and write are both requested. The answer
        // goes to the activity's onRequestPermissionsResult with code 100, not to this object.
        if (!granted) {
            activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
        }
        // The callback runs at once, before the user answers. false means "asked now", not
        // "refused".
        if (callback != null) {
            callback.setSuccess(granted);
            callback.call();
        }
    }
}
