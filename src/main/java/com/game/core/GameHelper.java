/*
 * Static bridge that lets native game code reach the Android side by method name. init stores the
 * activity that every dispatch uses, and GameActivity.onCreate calls it first thing. sdkCallFunc
 * maps names to actions and integer queries on that activity. callFunc maps names to string
 * queries, read either from the activity or from Build. callLuaFunction goes the other way,
 * forwarding a call into native code.
 */
package com.game.core;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

public class GameHelper {
    private static String TAG = "cocos2dx";
    /**
     * Shared by all dispatch methods; until init runs it is null, so every call through the
     * dispatchers throws and is turned into its error result.
     */
    private static Activity sActivity = null;
    private static GameHelper instance = null;

    /**
     * Lazily creates one instance on first call; the static dispatch methods work without it.
     */
    public static GameHelper getInstance() {
        if (instance == null) {
            instance = new GameHelper();
        }
        return instance;
    }

    public static void init(Activity activity) {
        sActivity = activity;
    }


    public static void callLuaFunction(String method, int userdata, String param) {
        nativeCallLuaFunc(method, userdata, param);
    }


    /**
     * Returns an integer code: 1 or 0 for the boolean queries, sizes in KiB, the Wi-Fi state
     * constant, or -1 otherwise. The -1 covers plain actions, unknown names and any exception.
     * Only arg1 is ever passed on; arg2, arg3 and arg4 are only logged.
     */
    public static int sdkCallFunc(String funcName, String arg1, int arg2,
                                  float arg3, String arg4) {

        Log.d(TAG, "== sdkCallFunc ==" + funcName + ",arg1:" + arg1 + ",arg2:"
                + arg2 + ",arg3:" + arg3 + ",arg4:" + arg4);

        try {

            // A null funcName throws here, and an activity that is not a GameActivity fails at the
            // cast; both land in the catch and give -1.
            if (funcName.equals("loginWithSdk")) {
                ((GameActivity) sActivity).loginWithSdk();
            } else if (funcName.equals("initWithSdk")) {
                ((GameActivity) sActivity).initWithSdk();
            } else if (funcName.equals("switchLogin")) {
                ((GameActivity) sActivity).switchLogin();
            } else if (funcName.equals("switchEnable")) {
                return ((GameActivity) sActivity).switchEnable() ? 1 : 0;
            } else if (funcName.equals("userCenterEnable")) {
                return ((GameActivity) sActivity).userCenterEnable() ? 1 : 0;
            } else if (funcName.equals("showUserCenterWithSdk")) {
                ((GameActivity) sActivity).showUserCenterWithSdk();
            } else if (funcName.equals("exit")) {
                ((GameActivity) sActivity).exit();
            } else if (funcName.equals("exitWithSdk")) {
                ((GameActivity) sActivity).exitWithSdk();
            } else if (funcName.equals("reportWithSdk")) {
                ((GameActivity) sActivity).reportWithSdk(arg1);
            } else if (funcName.equals("payWithSdk")) {
                ((GameActivity) sActivity).payWithSdk(arg1);
            } else if (funcName.equals("payWithSdkComplete")){
                ((GameActivity) sActivity).payWithSdkComplete(arg1);
            } else if (funcName.equals("freeRom")) {
                // The long-to-int cast keeps only the low 32 bits, so sizes above 2,147,483,647
                // KiB wrap around instead of saturating.
                return (int) ((GameActivity) sActivity).getFreeRom();
            } else if (funcName.equals("totalRom")) {
                return (int) ((GameActivity) sActivity).getTotalRom();
            } else if (funcName.equals("freeRam")) {
                return (int) ((GameActivity) sActivity).getFreeRam();
            } else if (funcName.equals("totalRam")) {
                return (int) ((GameActivity) sActivity).getTotalRam();
            } else if (funcName.equals("wifiState")) {
                // Returns the WifiManager state constant as is, so the caller must interpret it
                // with the platform's Wi-Fi state values.
                return ((GameActivity) sActivity)
                        .getWifiManager().getWifiState();
            } else if (funcName.equals("openUrlWithSdk")) {
                ((GameActivity) sActivity).openUrlWithSdk(arg1);
            } else if (funcName.equals("logWithSdk")) {
                ((GameActivity) sActivity).logWithSdk(arg1);
            } else if (funcName.equals("trackEventWithSdk")) {
                ((GameActivity) sActivity).trackEventWithSdk(arg1);
            } else if (funcName.equals("trackEvent2WithSdk")) {
                ((GameActivity) sActivity).trackEvent2WithSdk(arg1);
            } else if (funcName.equals("reviewWithSdk")) {
                ((GameActivity) sActivity).reviewWithSdk();
            } else {
                // Unmatched names are only logged and fall through to the -1 return.
                Log.i(TAG, "sdkCallFunc_todo==" + funcName);
            }

        } catch (Exception e) {
            Log.i(TAG, "Exception===" + funcName);
        }
        return -1;
    }

    /**
     * String counterpart of sdkCallFunc. Names not matched here go to GameActivity.callFunc with
     * all five arguments. Any exception, such as a missing package info or a null name, yields the
     * string "error".
     */
    public static String callFunc(String funcName, String arg1, int arg2,
                                  float arg3, String arg4) {

        Log.d("gamecore", "== callFunc ==" + funcName + ",arg1:" + arg1
                + ",arg2:" + arg2 + ",arg3:" + arg3 + ",arg4:" + arg4);

        try {

            if (funcName.equals("idfa")) {
                return ((GameActivity) sActivity).getIdfaWithSdk();
            } else if (funcName.equals("getPushRid")) {
                return ((GameActivity) sActivity).getPushRid();
            } else if (funcName.equals("deviceName")) {
                // Built from platform constants with no activity involved, in the form
                // brand_device(model).
                return Build.BRAND + "_" + Build.DEVICE + "(" + Build.MODEL
                        + ")";
            } else if (funcName.equals("appName")) {
                return ((GameActivity) sActivity).appName();
            } else if (funcName.equals("packageName")) {
                return sActivity.getPackageName();
            } else if (funcName.equals("packageVersion")) {
                // Reads the versionName of this app's own package; a lookup failure throws
                // NameNotFoundException, which the catch turns into "error".
                return sActivity.getPackageManager().getPackageInfo(
                        sActivity.getPackageName(), 0).versionName;
            } else if (funcName.equals("osVersion")) {
                // Prefixes the platform release string, e.g. release "13" gives "android_13".
                return "android_" + Build.VERSION.RELEASE;
            } else if (funcName.equals("channel")) {
                return ((GameActivity) sActivity).getChannel();
            } else if (funcName.equals("userAgent")) {
                return ((GameActivity) sActivity).getUserAgent();
            } else if (funcName.equals("deviceLanguage")) {
                return ((GameActivity) sActivity).getDeviceLanguage();
            } else {
                return ((GameActivity) sActivity).callFunc(funcName, arg1, arg2, arg3, arg4);
            }
        } catch (Exception e) {
            Log.i(TAG, "Exception===" + funcName);
            return "error";
        }
    }

    /**
     * Implemented in the native library; calling it before that library is loaded throws
     * UnsatisfiedLinkError.
     */
    private static native void nativeCallLuaFunc(String method, int userdata, String param);

}
