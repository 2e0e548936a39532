/*
 * Robolectric tests for the GameHelper bridge that the game calls into. sdkCallFunc answers with
 * numbers read from the device, and callFunc answers with strings about the app and device; both
 * need a live GameActivity. Each test either starts the activity or leaves GameHelper without one,
 * then calls a function by name with filler arguments and checks the answer, including the
 * fallbacks for unknown names and for a missing activity.
 */
package com.game.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;

import com.welridor.sdk.TOASdkApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class GameBridgeTest {

    private GameActivity start() {
        return Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Returns GameHelper to having no activity, so an activity left by an earlier test cannot
        // change the answers a later test expects.
        GameHelper.init(null);
    }

    @Test
    public void gameActivityIsTheLauncherUnderTheSdkApplication() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(GameActivity.class.getName(), launch.getComponent().getClassName());
        // Building from the launch intent starts the activity the way the launcher would.
        GameActivity activity = Robolectric.buildActivity(GameActivity.class, launch).setup().get();
        assertTrue(activity.getApplication() instanceof TOASdkApplication);
    }

    @Test
    public void sdkCallFuncAnswersFromTheDevice() {
        // Fake storage for the data directory: 1000 blocks, 400 free and 300 available, at
        // Robolectric's block size of 4096 bytes.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 400, 300);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.availMem = 512L * 1024 * 1024;
        memoryInfo.totalMem = 2048L * 1024 * 1024;
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
        ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        // Starting the activity gives GameHelper something to answer through; without it every
        // call gives -1, as the test after this one shows.
        start();

        // Sizes come back in KB, and free ROM counts available blocks, not free ones: 300 × 4096 /
        // 1024 = 1200.
        assertEquals(300 * 4096 / 1024, GameHelper.sdkCallFunc("freeRom", "", 0, 0f, ""));
        assertEquals(1000 * 4096 / 1024, GameHelper.sdkCallFunc("totalRom", "", 0, 0f, ""));
        // RAM is in KB as well: 512 MB is 512 × 1024 = 524288.
        assertEquals(512 * 1024, GameHelper.sdkCallFunc("freeRam", "", 0, 0f, ""));
        assertEquals(2048 * 1024, GameHelper.sdkCallFunc("totalRam", "", 0, 0f, ""));
        assertEquals(WifiManager.WIFI_STATE_ENABLED, GameHelper.sdkCallFunc("wifiState", "", 0, 0f, ""));
        // switchEnable gives 0, while loginWithSdk and an unknown name both give -1, so -1 alone
        // does not show that the name was unknown.
        assertEquals(0, GameHelper.sdkCallFunc("switchEnable", "", 0, 0f, ""));
        assertEquals(-1, GameHelper.sdkCallFunc("loginWithSdk", "", 0, 0f, ""));
        assertEquals(-1, GameHelper.sdkCallFunc("noSuchFunction", "", 0, 0f, ""));
    }

    @Test
    public void sdkCallFuncWithoutAnActivityGivesMinusOne() {
        GameHelper.init(null);
        assertEquals(-1, GameHelper.sdkCallFunc("freeRom", "", 0, 0f, ""));
    }

    @Test
    public void callFuncAnswersDeviceAndAppQuestions() {
        GameActivity activity = start();
        assertEquals(activity.getPackageName(), GameHelper.callFunc("packageName", "", 0, 0f, ""));
        assertEquals("1.0.0", GameHelper.callFunc("packageVersion", "", 0, 0f, ""));
        assertEquals("android_" + Build.VERSION.RELEASE, GameHelper.callFunc("osVersion", "", 0, 0f, ""));
        assertEquals(Build.BRAND + "_" + Build.DEVICE + "(" + Build.MODEL + ")", GameHelper.callFunc("deviceName", "", 0, 0f, ""));
        assertEquals(activity.getDeviceLanguage(), GameHelper.callFunc("deviceLanguage", "", 0, 0f, ""));
        assertEquals("TOA Game", GameHelper.callFunc("appName", "", 0, 0f, ""));
        // Any other name gives an empty string whatever the other arguments are, while a missing
        // activity gives the string error.
        assertEquals("", GameHelper.callFunc("anythingElse", "a", 1, 2f, "b"));
    }

    @Test
    public void callFuncWithoutAnActivityGivesError() {
        GameHelper.init(null);
        assertEquals("error", GameHelper.callFunc("packageName", "", 0, 0f, ""));
    }

    @Test
    public void openUrlWithSdkStartsAViewIntent() {
        GameActivity activity = start();
        // The URL is passed as the first string argument.
        GameHelper.sdkCallFunc("openUrlWithSdk", "https://example.org/news", 0, 0f, "");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.org/news", intent.getDataString());
    }
}
