/*
 * Gives the game engine's activity answers to device and app queries: language tag, storage and
 * memory sizes in KiB, manifest meta-data, app label, and a Wi-Fi manager handle. It also opens
 * URLs and writes log lines for it. Most of these methods are reached by name through GameHelper's
 * dispatch methods, which cast the activity registered in onCreate back to this class. onCreate
 * must finish before the RAM and Wi-Fi queries are used, because it is what fills the two manager
 * fields they read.
 */
package com.game.core;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;

public class GameActivity extends Cocos2dxActivity {

    /**
     * Set in onCreate from the application context and handed out unchanged by getWifiManager;
     * null before onCreate runs.
     */
    private WifiManager mWifiManager;
    /**
     * Set in onCreate; getFreeRam and getTotalRam dereference it, so calling them earlier throws a
     * NullPointerException.
     */
    private ActivityManager mActivityManager;

    public void loginWithSdk() {
    }

    public void switchLogin() {
    }

    public boolean switchEnable() {
        return false;
    }

    public boolean userCenterEnable() {
        return false;
    }

    public void showUserCenterWithSdk() {
    }

    public void initWithSdk() {
    }

    public String getDeviceLanguage() {
        // Joins language and country with a dash, e.g. "en" and "US" give "en-US"; a locale
        // without a country yields a trailing dash such as "en-".
        Locale locale = Locale.getDefault();
        return String.format("%s-%s", locale.getLanguage(), locale.getCountry());
    }

    public void exit() {
    }

    public void exitWithSdk() {
    }

    public void reportWithSdk(String jsonString) {
    }

    public void payWithSdk(String data) {
    }

    public void payWithSdkComplete(String data){

    }

    public String callFunc(String funcName, String arg1, int arg2, float arg3,
                           String arg4) {
        return "";
    }

    public String getUserAgent() {
        return "";
    }

    /**
     * Measures the data partition as available blocks times block size, divided by 1024 to give
     * KiB, e.g. 1,000,000 blocks of 4096 bytes give 4,000,000; any failure reports 0.
     */
    public long getFreeRom() {
        try {
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSizeLong();
            long availableBlocks = stat.getAvailableBlocksLong();
            return (availableBlocks * blockSize) / 1024;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Same calculation as getFreeRom but over all blocks of the data partition, so the result is
     * its total size in KiB, or 0 on failure.
     */
    public long getTotalRom() {
        try {
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSizeLong();
            long blockCount = stat.getBlockCountLong();
            return (blockCount * blockSize) / 1024;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The system reports memory in bytes; dividing by 1024 gives KiB, matching the storage
     * methods.
     */
    public long getFreeRam() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        mActivityManager.getMemoryInfo(info);
        return info.availMem / 1024;
    }

    public long getTotalRam() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        mActivityManager.getMemoryInfo(info);
        return info.totalMem / 1024;
    }

    /**
     * Returns the manifest meta-data bundle of this package, or null when the lookup throws or the
     * manifest declares none.
     */
    public Bundle getBundle() {
        try {
            ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(
                    getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.metaData;
        } catch (Exception e) {

        }
        return null;
    }

    public WifiManager getWifiManager() {
        return mWifiManager;
    }

    public String appName() {
        String name = "";
        try {
            // The label is cast to String; a failed lookup or a label that is not a String leaves
            // the empty default in place.
            PackageManager packageManager = getApplicationContext().getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
            name = (String) packageManager.getApplicationLabel(applicationInfo);
        } catch (Exception ignored) {
        }
        return name;
    }

    public String getIdfaWithSdk() {
        return "";
    }

    /**
     * startActivity throws if no installed app handles the view intent; callers through
     * GameHelper.sdkCallFunc have that caught and receive -1.
     */
    public void openUrlWithSdk(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    public void logWithSdk(String log) {
        Log.d(TAG, "sdklog:" + log);
    }

    public void trackEvent2WithSdk(String eventstring) {

    }

    public void trackEventWithSdk(String eventString) {

    }

    public void reviewWithSdk() {

    }

    public String getChannel() {
        return "";
    }

    public String getPushRid() {
        return "";
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        Log.d(TAG, "===================onCreate()=======start====");
        // Registers this activity with GameHelper before the engine's own setup, so name-based
        // calls have an activity to cast and invoke.
        GameHelper.init(this);
        super.onCreate(savedInstanceState);
        mWifiManager = (WifiManager) this.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        mActivityManager = (ActivityManager) this
                .getSystemService(Context.ACTIVITY_SERVICE);
        Log.d(TAG, "===================onCreate()=======end====");
    }

    protected void onLoadNativeLibraries() {
        super.onLoadNativeLibraries();
    }
}
