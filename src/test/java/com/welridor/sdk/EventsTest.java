/*
 * Checks that the SDK's event calls reach AppsFlyer and Firebase only when their keys are set, by
 * reading the messages logged under each library's tag. init on the application turns each service
 * on or off, trackAll sends one event of each kind, and the logs are compared with the event names
 * and parameters each service should get.
 */
package com.welridor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventsTest extends SdkTestBase {

    private TOASdkApplication app() {
        return (TOASdkApplication) game.getApplication();
    }

    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    private void trackAll() {
        TOASdkEvents.trackEvent(game, "open_shop", Collections.singletonMap("shop", "gems"));
        TOASdkEvents.trackLogin(game, "guest");
        TOASdkEvents.trackSignup(game);
        TOASdkEvents.trackPurchase(game, "0.99", "USD", "gem_100");
        TOASdkEvents.trackLevelup(game, "7");
        TOASdkEvents.trackFinishGuide(game, "g1");
        TOASdkEvents.trackFinishAchievement(game, "a1");
    }

    @Test
    public void blankKeysLeaveTheServicesOff() {
        // An empty AppsFlyer key, a null OneSignal id and false for Firebase leave all three
        // services off.
        app().init("", null, false);
        assertFalse(app().isAppsFlyerEnable());
        assertFalse(app().isOneSignalEnable());
        assertFalse(app().isFirebaseEnable());
        trackAll();
        assertTrue(logs("AppsFlyer").isEmpty());
        assertTrue(logs("FirebaseAnalytics").isEmpty());
    }

    @Test
    public void eventsReachAppsFlyerAndFirebaseWhenOn() {
        app().init("af-dev-key", "", true);
        assertTrue(app().isAppsFlyerEnable());
        assertFalse(app().isOneSignalEnable());
        assertTrue(app().isFirebaseEnable());
        // Cleared after init, so only the tracked events are compared and start-up logging is not.
        ShadowLog.clear();
        trackAll();
        // The expected purchase text is built from a map rather than written out, so its key order
        // is the map's own.
        Map<String, Object> purchase = new HashMap<>();
        purchase.put("af_revenue", "0.99");
        purchase.put("af_currency", "USD");
        purchase.put("af_content_id", "gem_100");
        // Each SDK call maps to an AppsFlyer standard event. Login becomes af_login with its
        // method, signup becomes af_complete_registration with no values, and level up becomes
        // af_level_achieved; a custom event passes its map through unchanged.
        assertEquals(Arrays.asList("event: open_shop {shop=gems}", "event: af_login {af_login_method=guest}",
                "event: af_complete_registration null", "event: af_purchase " + purchase, "event: af_level_achieved {af_level=7}",
                "event: af_tutorial_completion {af_tutorial_id=g1}", "event: af_achievement_unlocked {af_achievement_id=a1}"),
                logs("AppsFlyer"));
        List<String> firebase = logs("FirebaseAnalytics");
        assertEquals(7, firebase.size());
        assertTrue(firebase.get(0), firebase.get(0).startsWith("event: open_shop Bundle[{shop=gems}]"));
        assertEquals("event: login Bundle[{method=guest}]", firebase.get(1));
        assertEquals("event: sign_up null", firebase.get(2));
        // Bundle key order is not fixed, so the purchase is checked piece by piece: revenue as
        // price, then currency and item_id.
        assertTrue(firebase.get(3), firebase.get(3).startsWith("event: purchase Bundle[")
                && firebase.get(3).contains("price=0.99") && firebase.get(3).contains("currency=USD") && firebase.get(3).contains("item_id=gem_100"));
        assertEquals("event: level_up Bundle[{level=7}]", firebase.get(4));
        assertEquals("event: tutorial_complete Bundle[{index=g1}]", firebase.get(5));
        assertEquals("event: unlock_achievement Bundle[{achievement_id=a1}]", firebase.get(6));
    }

    @Test
    public void theInstallDataComesFromTheConversionCallback() {
        // The two-argument init with a key turns AppsFlyer on; install data arrives later through
        // its conversion callback, which is why the test waits.
        app().init("af-dev-key", "");
        waitFor(() -> TOASdkEvents.getInstallData() != null);
        assertEquals("Organic", TOASdkEvents.getInstallData().get("af_status"));
    }
}
