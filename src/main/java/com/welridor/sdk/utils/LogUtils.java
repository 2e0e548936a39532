/*
 * Writes to the Android log under the tag TOASDK, but only while the static enabled flag is true;
 * it starts false, so every log call is dropped until setDebug(true) runs.
 */
package com.welridor.sdk.utils;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "TOASDK";
    /**
     * Public and static, so the one setting is shared by all callers in the process and can also
     * be set directly.
     */
    public static boolean enabled;

    /**
     * 设置sdk是否处于debug模式
     */
    public static void setDebug(boolean debug) {
        enabled = debug;
    }

    public static void logError(String info) {
        if (!enabled) {
            return;
        }
        Log.e(TAG, info);
    }

    public static void logInfo(String info) {
        if (!enabled) {
            return;
        }
        Log.i(TAG, info);
    }

    public static void logWarn(String info) {
        if (!enabled) {
            return;
        }
        Log.w(TAG, info);
    }

    public static void logDebug(String info) {
        if (!enabled) {
            return;
        }
        Log.d(TAG, info);
    }
}
