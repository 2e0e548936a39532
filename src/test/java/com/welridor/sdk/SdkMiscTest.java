/*
 * Tests the smaller TOASdk calls. The store rating call opens the store page unless the
 * com.android.vending package is installed. The tests also cover the generated device id, the SDK
 * version and user agent, the debug log switch and runOnMainThread.
 */
package com.welridor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class SdkMiscTest extends SdkTestBase {

    @Test
    public void reviewWithoutThePlayStoreOpensTheStorePage() {
        TOASdk.getInstance().review(game);
        waitFor(() -> true);
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Without the store package the SDK falls back to a market: link for this app's package.
        assertEquals("market://details?id=" + game.getPackageName(), store.getDataString());
    }

    @Test
    public void reviewWithThePlayStoreLaunchesTheReviewFlow() {
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = "com.android.vending";
        // Installing a package with this name is enough for the SDK to take the in-app rating
        // flow, which logs under ReviewManager and starts no activity.
        shadowOf(game.getPackageManager()).installPackage(playStore);
        TOASdk.getInstance().review(game);
        waitFor(() -> !ShadowLog.getLogsForTag("ReviewManager").isEmpty());
        assertNull(nextStarted());
    }

    @Test
    public void idsVersionAndUserAgent() {
        String idfa = TOASdk.getInstance().getIdfa(game);
        assertFalse(idfa.isEmpty());
        // A second call gives the same id, because the id is stored after it is first generated.
        assertEquals(idfa, TOASdk.getInstance().getIdfa(game));
        assertFalse(TOASdk.getInstance().getUserAgent(game).isEmpty());
        assertEquals("1.0.0", TOASdk.getInstance().getSdkVersion());
    }

    @Test
    public void debugLogIsSwitchable() {
        TOASdk.getInstance().enableDebugLog(true);
        InitResult result = new InitResult();
        TOASdk.getInstance().init(game, APP_OPEN, "wrong", result);
        waitFor(result::done);
        assertTrue(ShadowLog.getLogsForTag("TOASDK").stream().anyMatch(item -> item.msg.equals("The app key is wrong.")));

        // Cleared so that only the logs from the second init are checked.
        ShadowLog.clear();
        TOASdk.getInstance().enableDebugLog(false);
        InitResult again = new InitResult();
        TOASdk.getInstance().init(game, APP_OPEN, "wrong", again);
        waitFor(again::done);
        // With debug logging off, the same failure logs nothing under TOASDK.
        assertTrue(ShadowLog.getLogsForTag("TOASDK").isEmpty());
    }

    @Test
    public void runOnMainThreadRunsTheActionThere() throws Exception {
        // An array holds the looper because the lambda can only capture effectively final locals.
        final Looper[] ranOn = new Looper[1];
        // The call comes from a worker thread, and the test checks that the action runs on the
        // main looper rather than on the worker's thread.
        Thread worker = new Thread(() -> TOASdk.getInstance().runOnMainThread(() -> ranOn[0] = Looper.myLooper()));
        worker.start();
        worker.join();
        waitFor(() -> ranOn[0] != null);
        assertSame(Looper.getMainLooper(), ranOn[0]);
    }
}
