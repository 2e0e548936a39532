/*
 * Collects device and app facts for the SDK: a generated device id kept in preferences, the
 * AppsFlyer uid, the WebView user agent, app version, package name, language and a one-line device
 * summary. Every method is static and reads its value when called; only getIdfa keeps state,
 * through SPUtil.
 */
package com.welridor.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.webkit.WebSettings;

import com.appsflyer.AppsFlyerLib;

import java.util.Locale;
import java.util.UUID;

public class DeviceUtil {

    /**
     * 设备id，首次生成后保存
     */
    public static String getIdfa(Context context) {
        // An empty default makes a first call, or a store holding only blanks, take the generation
        // path below.
        String idfa = SPUtil.getString(context, "toa_idfa", "");
        if (StringUtils.isBlank(idfa)) {
            // Generated once and written back, so later calls, getAdvertisingId included, return
            // the same value until the preference is removed.
            idfa = UUID.randomUUID().toString();
            SPUtil.putString(context, "toa_idfa", idfa);
        }
        return idfa;
    }

    /**
     * Without Google Play services the advertising id is the device id.
     */
    public static String getAdvertisingId(Context context) {
        return getIdfa(context);
    }

    public static String getAppsFlyerUid(Context context) {
        return AppsFlyerLib.getInstance().getAppsFlyerUID(context);
    }

    public static String getUserAgent(Context context) {
        return WebSettings.getDefaultUserAgent(context);
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package gives an empty version instead of an exception, so getDeviceInfo
            // still builds its text.
            return "";
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * 反馈邮件中的设备信息
     */
    public static String getDeviceInfo(Context context) {
        // Reads as brand and model, then Android and the release number, then package name and
        // version name, with separators as written here.
        return Build.BRAND + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE + ", "
                + getPackageName(context) + " " + getAppVersion(context);
    }
}
