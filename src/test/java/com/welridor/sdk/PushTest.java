/*
 * Tests push registration through OneSignal. After a guest login the server holds the device's
 * push token and user id, and OneSignal holds the user id as its external id. Tags can be set and
 * deleted, and turning push off and on again sends the token once more.
 */
package com.welridor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.onesignal.OneSignal;
import com.welridor.sdk.data.model.UserInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

public class PushTest extends SdkTestBase {

    private static long uploads() {
        // Counts token uploads by their debug log lines, so it only sees them while debug logging
        // is on.
        return ShadowLog.getLogsForTag("TOASDK").stream().filter(item -> item.msg.startsWith("RegisterPushToken:")).count();
    }

    @Test
    public void afterLoginTheServerHoldsThePushTokenAndTagsAreKept() {
        ((TOASdkApplication) game.getApplication()).init("", "onesignal-app-id");
        UserInfo user = loginAsGuest(APP_OPEN).user;
        TOASdk sdk = TOASdk.getInstance();
        assertTrue(sdk.isPushNotificationEnable());
        String pushUid = sdk.getPushUid();
        // The token reaches the server some time after login, so the test waits for it.
        waitFor(() -> server.getPushToken(pushUid) != null);
        Map<String, String> registered = server.getPushToken(pushUid);
        assertEquals(OneSignal.getDeviceState().getPushToken(), registered.get("pushtoken"));
        assertEquals(user.getUserId(), registered.get("userId"));
        assertEquals(user.getUserId(), OneSignal.getExternalUserId());

        sdk.sendPushTag("vip", "2");
        assertEquals("2", OneSignal.getTags().get("vip"));
        sdk.deleteTag("vip");
        assertNull(OneSignal.getTags().get("vip"));
    }

    @Test
    public void turningPushBackOnUploadsTheTokenAgain() {
        ((TOASdkApplication) game.getApplication()).init("", "onesignal-app-id");
        TOASdk.getInstance().enableDebugLog(true);
        loginAsGuest(APP_OPEN);
        waitFor(() -> uploads() > 0);

        TOASdk.getInstance().disablePush(true);
        assertFalse(TOASdk.getInstance().isPushNotificationEnable());
        // Taken after disabling, so only an upload caused by turning push back on can raise the
        // count.
        long before = uploads();
        TOASdk.getInstance().disablePush(false);
        assertTrue(TOASdk.getInstance().isPushNotificationEnable());
        waitFor(() -> uploads() > before);
        TOASdk.getInstance().enableDebugLog(false);
    }
}
