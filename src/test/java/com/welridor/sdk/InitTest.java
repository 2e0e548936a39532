/*
 * Tests TOASdk.init against the local server. A successful init loads the app info and restores
 * the user saved by an earlier login. A wrong key and blank ids fail, and an unreachable server
 * fails with the SDK's own prefix.
 */
package com.welridor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welridor.sdk.payment.SdkManager;
import com.welridor.sdk.payment.UserCache;

import org.junit.Test;

import java.net.ServerSocket;

public class InitTest extends SdkTestBase {

    @Test
    public void initLoadsTheAppInfoAndRestoresSavedUsers() throws Exception {
        LoginResult first = loginAsGuest(APP_OPEN);
        // Called between login and init, so the user found afterwards has to be the saved one.
        restart();

        InitResult result = init(APP_OPEN);
        assertEquals("", result.success);
        assertEquals("support@toa-game.test", SdkManager.getInstance().getAppInfo().getSupportMail());
        assertEquals(first.user.getUserId(), UserCache.getInstance().getCurrentUser().getUserId());
        assertTrue(UserCache.getInstance().isGuest(first.user.getUserId()));
    }

    @Test
    public void wrongAppKeyFailsWithTheServersMessage() {
        InitResult result = new InitResult();
        TOASdk.getInstance().init(game, APP_OPEN, "wrong", result);
        waitFor(result::done);
        assertEquals("The app key is wrong.", result.fail);
        assertTrue(!SdkManager.getInstance().isInitialized());
    }

    @Test
    public void blankIdsFailAtOnce() {
        InitResult result = new InitResult();
        TOASdk.getInstance().init(game, " ", "", result);
        // No wait is needed: blank ids fail before any request, and a single space counts as
        // blank.
        assertEquals("context is null or appid / appkey is empty", result.fail);
        assertNull(result.success);
    }

    @Test
    public void serverDownFails() throws Exception {
        int port;
        // Binding port 0 and then closing the socket leaves a free port that nothing listens on,
        // so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty("toa.server", "http://127.0.0.1:" + port);
        InitResult result = init(APP_OPEN);
        assertTrue(result.fail, result.fail.startsWith("init call error!"));
    }
}
