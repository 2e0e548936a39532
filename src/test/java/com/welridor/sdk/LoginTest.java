/*
 * Tests TOASdk.login after init against the local server. With no saved user the main sign-in
 * screen opens, and a saved user logs in by token without any screen. A rejected token falls back
 * to the main screen, and a closed store registers a guest by itself and shows its credentials.
 * Results arrive in LoginResult, which collects the user and counts fails and errors.
 */
package com.welridor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.provider.MediaStore;

import com.welridor.sdk.data.model.RoleInfo;
import com.welridor.sdk.data.model.UserInfo;
import com.welridor.sdk.payment.UserCache;
import com.welridor.sdk.view.GuestAlertDialog;
import com.welridor.sdk.view.TOAMainView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

public class LoginTest extends SdkTestBase {

    @Test
    public void loginBeforeInitIsAnError() {
        LoginResult login = new LoginResult();
        TOASdk.getInstance().login(game, login);
        // Login before init is reported once, through loginError.
        assertEquals(1, login.errors);
    }

    @Test
    public void withoutSavedUserTheMainScreenOpens() {
        init(APP_OPEN);
        TOASdk.getInstance().login(game, new LoginResult());
        assertEquals(TOAMainView.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aSavedUserLogsInByToken() throws Exception {
        UserInfo guest = loginAsGuest(APP_OPEN).user;
        restart();
        init(APP_OPEN);
        LoginResult login = new LoginResult();
        TOASdk.getInstance().login(game, login);
        waitFor(() -> login.user != null);
        assertEquals(guest.getUserId(), login.user.getUserId());
        assertNull(nextStarted());
    }

    @Test
    public void aRejectedTokenShowsTheServersMessageAndTheMainScreen() throws Exception {
        UserInfo guest = loginAsGuest(APP_OPEN).user;
        // The cached token is changed so the server turns it down after the restart.
        guest.setToken("expired");
        UserCache.getInstance().setCurrentUser(guest);
        restart();
        init(APP_OPEN);
        LoginResult login = new LoginResult();
        TOASdk.getInstance().login(game, login);
        // The server's message is shown as a toast before the main screen opens.
        waitFor(() -> "Your session has expired, please sign in again.".equals(toast()));
        assertEquals(TOAMainView.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(login.user);
    }

    @Test
    public void closedStoreRegistersAGuestAndShowsItsAccount() {
        TOASdk.getInstance().enableDebugLog(true);
        init(APP_CLOSED);
        LoginResult login = new LoginResult();
        TOASdk.getInstance().login(game, login);
        waitFor(() -> login.user != null);
        // For a closed store the guest is registered without opening any screen.
        assertNull(nextStarted());
        assertTrue(UserCache.getInstance().isGuest(login.user.getUserId()));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof GuestAlertDialog);
        // Waits for the save tip, then reads the email and password fields.
        waitFor(() -> string(R.string.toa_txt_account_save_tip).equals(text(dialog, R.id.tip_txt)));
        assertEquals(login.user.getEmail(), text(dialog, R.id.email_txt));
        // The generated guest email ends with @, the app id and .com, and the password has 6
        // characters.
        assertTrue(text(dialog, R.id.email_txt).endsWith("@" + APP_CLOSED + ".com"));
        assertEquals(6, text(dialog, R.id.password_txt).length());
        // One MediaStore insert shows that an image was saved through the Android 10 branch of
        // ImageUtils.saveBitmap. No log starting with saveBitmap, the prefix of its error message,
        // shows the write did not fail.
        assertEquals(1, shadowOf(game.getContentResolver()).getInsertStatements().size());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(game.getContentResolver()).getInsertStatements().get(0).getUri());
        assertTrue(ShadowLog.getLogsForTag("TOASDK").stream().noneMatch(log -> log.msg.startsWith("saveBitmap")));
        TOASdk.getInstance().enableDebugLog(false);

        // The dialog closes by itself within three seconds of main-looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aTakenGuestEmailRegistersAnotherGuest() {
        init(APP_CLOSED);
        // The server rejects the next registration as taken, yet the SDK still ends with a
        // logged-in guest and no loginFail.
        server.takeNextRegistration();
        LoginResult login = new LoginResult();
        TOASdk.getInstance().login(game, login);
        waitFor(() -> login.user != null);
        assertEquals(0, login.fails);
        assertNotEquals("", login.user.getToken());
    }

    @Test
    public void aFailedGuestRegistrationReachesTheGame() {
        init(APP_CLOSED);
        // Pointing the SDK at a wrong path after init makes the guest registration fail, and that
        // reaches the game as exactly one loginFail.
        System.setProperty("toa.server", server.getRoot() + "/gone");
        LoginResult login = new LoginResult();
        TOASdk.getInstance().login(game, login);
        waitFor(() -> login.fails == 1);
        assertNull(login.user);
    }

    @Test
    public void theRoleIsReportedOnlyOnceLoggedIn() throws Exception {
        UserInfo guest = loginAsGuest(APP_OPEN).user;
        restart();
        init(APP_OPEN);
        // This role is sent before login and must not reach the server; only r1 may be stored.
        TOASdkEvents.trackRole(game, new RoleInfo("r0", "Before", "z1", "Zone 1", "1", "0"));
        LoginResult login = new LoginResult();
        TOASdk.getInstance().login(game, login);
        waitFor(() -> login.user != null);
        TOASdkEvents.trackRole(game, new RoleInfo("r1", "Hero", "z1", "Zone 1", "12", "2"));
        // Waits until the server holds any role for the user, then checks its keys and level.
        waitFor(() -> server.getRoles(guest.getUserId()) != null);
        assertEquals("[r1]", server.getRoles(guest.getUserId()).keySet().toString());
        assertEquals("12", server.getRoles(guest.getUserId()).get("r1").get("level"));
    }
}
