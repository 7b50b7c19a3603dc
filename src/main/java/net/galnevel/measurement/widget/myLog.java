package net.galnevel.measurement.widget;

import android.util.Log;

/**
 * Log wrapper; a null message is logged as "null".
 */
public class myLog {

    public static void d(String tag, String msg) {
        // The same String.valueOf guard is used at every level, so no call passes null to Log.
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }
}
