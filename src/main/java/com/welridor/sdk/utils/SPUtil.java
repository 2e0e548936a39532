/*
 * Reads and writes single values in one private SharedPreferences file named TOASDK, looked up
 * again from the given Context on each call.
 */
package com.welridor.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class SPUtil {

    /**
     * Returns a new editor on each call; its changes are not saved until the caller calls apply or
     * commit.
     */
    public static SharedPreferences.Editor getPreferenceEdit(Context context) {
        return context.getSharedPreferences("TOASDK", Activity.MODE_PRIVATE).edit();
    }
    public static String getString(Context context, String key, String def) {
        return context.getSharedPreferences("TOASDK", Activity.MODE_PRIVATE).getString(key, def);
    }

    /**
     * A key stored with a different type makes getInt throw ClassCastException; def is returned
     * only when the key is missing.
     */
    public static int getInt(Context context, String key, int def) {
        return context.getSharedPreferences("TOASDK", Activity.MODE_PRIVATE).getInt(key, def);
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = getPreferenceEdit(context);
        editor.putString(key, value);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // later read sees the value immediately but no write error is reported.
        editor.apply();
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = getPreferenceEdit(context);
        editor.putInt(key, value);
        editor.apply();
    }

}
