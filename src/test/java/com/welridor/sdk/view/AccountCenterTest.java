/*
 * These tests drive the account center that TOASdk.switchAccount opens for a logged-in player,
 * from a guest's view through user switching to email binding. A guest is shown as "Guest <id>"
 * with a bind button and no password reset, and binding an email makes the account a full one. The
 * saved user list is read back through UserCache, and switching to another user and pressing play
 * reports that user to the login listener of the first login.
 */
package com.welridor.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.PopupWindow;

import com.welridor.sdk.R;
import com.welridor.sdk.SdkTestBase;
import com.welridor.sdk.TOASdk;
import com.welridor.sdk.data.model.UserInfo;
import com.welridor.sdk.payment.UserCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AccountCenterTest extends SdkTestBase {

    private TOAAccountView openAccountCenter() {
        // switchAccount starts the account screen, which openNext then builds from its queued
        // intent.
        TOASdk.getInstance().switchAccount(game);
        return openNext();
    }

    @Test
    public void aGuestSeesItsNameAndTheBindButton() {
        UserInfo guest = loginAsGuest(APP_OPEN).user;
        TOAAccountView account = openAccountCenter();
        assertEquals("Guest " + guest.getUserId(), text(account, R.id.user_name));
        assertTrue(visible(account, R.id.bind_button));
        assertFalse(visible(account, R.id.reset_pwd_button));

        click(account, R.id.bind_button);
        assertEquals(TOAConnectView.class.getName(), nextStarted().getComponent().getClassName());
        // Logging out returns to the main screen, whose sign-in button leads to the sign-in view.
        click(account, R.id.logout_button);
        TOAMainView main = openNext();
        click(main, R.id.login_button);
        assertEquals(TOASignInView.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void theUserListSwitchesTheCurrentUserAndPlayLogsItIn() {
        LoginResult login = loginAsGuest(APP_OPEN);
        UserInfo first = login.user;
        // A second main screen built by hand still has the terms box ticked, so quick start is
        // enabled and registers a second guest.
        TOAMainView main = Robolectric.buildActivity(TOAMainView.class).setup().get();
        click(main, R.id.quickstart_button);
        waitFor(() -> UserCache.getInstance().getUsers().size() == 2);
        // The second guest is reported to the same LoginResult, so login.user changes away from
        // the first guest.
        waitFor(() -> !first.getUserId().equals(login.user.getUserId()));

        TOAAccountView account = openAccountCenter();
        assertEquals("Guest " + login.user.getUserId(), text(account, R.id.user_name));
        click(account, R.id.account_layout);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = popup.getContentView().findViewById(R.id.account_list_view);
        // The popup lists both saved users; position 0 is the first guest, which the next steps
        // assert.
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        assertFalse(popup.isShowing());
        // Picking an entry only changes the current user and the name shown; no login is reported
        // until play is pressed.
        assertEquals(first.getUserId(), UserCache.getInstance().getCurrentUserId());
        assertEquals("Guest " + first.getUserId(), text(account, R.id.user_name));

        // Clearing the field lets the wait below detect the new loginSuccess.
        login.user = null;
        click(account, R.id.play_button);
        waitFor(() -> login.user != null);
        assertEquals(first.getUserId(), login.user.getUserId());
        assertTrue(account.isFinishing());
    }

    private TOAConnectView bind(String email, String password, String confirm) {
        // A new bind screen for each attempt, so text typed earlier cannot carry over.
        TOAConnectView connect = Robolectric.buildActivity(TOAConnectView.class).setup().get();
        type(connect, R.id.email_txt, email);
        type(connect, R.id.new_pwd_txt, password);
        type(connect, R.id.confirm_new_pwd_txt, confirm);
        click(connect, R.id.bind_button);
        return connect;
    }

    @Test
    public void bindingChecksItsFields() {
        loginAsGuest(APP_OPEN);
        // The checks run in order (empty email, bad email format, blank password, password
        // mismatch), and each case fails only the check under test; a single space counts as an
        // empty password.
        bind("", "pass123", "pass123");
        assertEquals(string(R.string.toa_txt_email_is_empty), toast());
        bind("ivy@", "pass123", "pass123");
        assertEquals(string(R.string.toa_txt_email_error), toast());
        bind("ivy@mail.test", " ", " ");
        assertEquals(string(R.string.toa_txt_passwrod_is_empty), toast());
        bind("ivy@mail.test", "pass123", "pass124");
        assertEquals(string(R.string.toa_txt_password_not_same_tip), toast());
    }

    @Test
    public void bindingAnEmailTurnsTheGuestIntoAnAccount() {
        registerAccount(APP_OPEN, "jay@mail.test", "jaypass1");
        UserInfo guest = loginAsGuest(APP_OPEN).user;

        TOAConnectView connect = bind("jay@mail.test", "pass123", "pass123");
        // The server rejects an email that is already registered; its message is shown and the
        // screen stays open.
        waitFor(() -> "This email is already registered.".equals(toast()));
        assertFalse(connect.isFinishing());

        connect = bind("kim@mail.test", "pass123", "pass123");
        waitFor(connect::isFinishing);
        // After a successful bind, the user with the guest's id is no longer a guest and is shown
        // by email, with password reset now offered.
        assertFalse(UserCache.getInstance().isGuest(guest.getUserId()));
        TOAAccountView account = openAccountCenter();
        assertEquals("kim@mail.test", text(account, R.id.user_name));
        assertTrue(visible(account, R.id.reset_pwd_button));
        click(account, R.id.reset_pwd_button);
        assertEquals(TOAChangePassView.class.getName(), nextStarted().getComponent().getClassName());
    }
}
