/*
 * These tests walk the password flows with accounts created on the server through registerAccount.
 * Recovery mails a code, the reset screen sets a new password, and the change screen replaces a
 * known one. The server's getCode reads the code it sent, so the test can type it in. signsIn
 * checks the outcome of each flow: after every change, the old password must fail and the new one
 * must let the player sign in.
 */
package com.welridor.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;

import com.welridor.sdk.R;
import com.welridor.sdk.SdkTestBase;
import com.welridor.sdk.TOASdk;
import com.welridor.sdk.payment.UserCache;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PasswordTest extends SdkTestBase {

    /**
     * Set by startLogin; the SDK reports later sign-ins, resets and password changes to this same
     * listener.
     */
    private LoginResult login;

    private void startLogin(String appId) {
        init(appId);
        login = new LoginResult();
        TOASdk.getInstance().login(game, login);
        // Drops the main screen launched by login; each test builds the screen it needs directly.
        nextStarted();
    }

    /**
     * Signs in on the sign-in screen and tells whether the game got loginSuccess.
     */
    private boolean signsIn(String email, String password) {
        login.user = null;
        // The earlier failure count lets the wait below end on a new loginFail, so a refused
        // password returns false without waiting until timeout.
        int fails = login.fails;
        TOASignInView signIn = Robolectric.buildActivity(TOASignInView.class).setup().get();
        type(signIn, R.id.email_txt, email);
        type(signIn, R.id.password_txt, password);
        click(signIn, R.id.login_button);
        waitFor(() -> login.user != null || login.fails > fails);
        return login.user != null;
    }

    @Test
    public void recoveryMailsACodeThatOpensTheResetScreen() {
        registerAccount(APP_OPEN, "fay@mail.test", "faypass1");
        startLogin(APP_OPEN);
        TOAFindPassView find = Robolectric.buildActivity(TOAFindPassView.class).setup().get();
        type(find, R.id.email_txt, "fay@mail.test");
        click(find, R.id.send_button);
        waitFor(() -> string(R.string.toa_txt_code_sent_success).equals(toast()));
        Button send = find.findViewById(R.id.send_button);
        assertFalse(send.isEnabled());
        // After sending, the button stays disabled and shows a countdown in the form "Send(n)",
        // built from the button's own string.
        assertTrue(send.getText().toString(), send.getText().toString().matches(string(R.string.toa_btn_send) + "\\(\\d+\\)"));

        // If the real code is 000000 it types 111111, otherwise 000000, so the code typed is
        // always wrong.
        type(find, R.id.code_txt, "000000".equals(server.getCode("fay@mail.test")) ? "111111" : "000000");
        click(find, R.id.confirm_button);
        waitFor(() -> "The verification code is wrong.".equals(toast()));
        // A wrong code starts no screen.
        assertNull(nextStarted());

        type(find, R.id.code_txt, server.getCode("fay@mail.test"));
        click(find, R.id.confirm_button);
        waitFor(find::isFinishing);
        Intent reset = nextStarted();
        assertEquals(TOAResetPassView.class.getName(), reset.getComponent().getClassName());
        assertEquals("fay@mail.test", reset.getStringExtra("mail"));
        // The reset screen gets the email and a non-empty refresh token through its intent extras.
        assertFalse(reset.getStringExtra("refreshtoken").isEmpty());
    }

    @Test
    public void resetChecksThePasswordThenLogsInWithTheNewOne() {
        registerAccount(APP_OPEN, "gus@mail.test", "guspass1");
        startLogin(APP_OPEN);
        TOAFindPassView find = Robolectric.buildActivity(TOAFindPassView.class).setup().get();
        type(find, R.id.email_txt, "gus@mail.test");
        click(find, R.id.send_button);
        waitFor(() -> server.getCode("gus@mail.test") != null);
        type(find, R.id.code_txt, server.getCode("gus@mail.test"));
        click(find, R.id.confirm_button);
        waitFor(find::isFinishing);
        TOAResetPassView reset = openNext();

        // The reset checks run in order: an empty new password, then the length rule ("abc12",
        // five characters, fails it), then a mismatch with the confirmation.
        type(reset, R.id.new_pwd_txt, "");
        click(reset, R.id.ret_pwd_button);
        assertEquals(string(R.string.toa_txt_new_password_is_empty), toast());
        type(reset, R.id.new_pwd_txt, "abc12");
        click(reset, R.id.ret_pwd_button);
        assertEquals(string(R.string.toa_txt_password_tip), toast());
        type(reset, R.id.new_pwd_txt, "newpass1");
        type(reset, R.id.confirm_new_pwd_txt, "newpass2");
        click(reset, R.id.ret_pwd_button);
        assertEquals(string(R.string.toa_txt_password_not_same_tip), toast());

        type(reset, R.id.confirm_new_pwd_txt, "newpass1");
        click(reset, R.id.ret_pwd_button);
        // A successful reset logs the account in, reported through the listener from startLogin.
        waitFor(() -> login.user != null);
        assertEquals("gus@mail.test", UserCache.getInstance().getCurrentUser().getEmail());
        assertTrue(reset.isFinishing());

        assertFalse(signsIn("gus@mail.test", "guspass1"));
        assertTrue(signsIn("gus@mail.test", "newpass1"));
    }

    private TOAChangePassView changePassword(String oldPassword, String newPassword, String confirm) {
        TOAChangePassView change = Robolectric.buildActivity(TOAChangePassView.class).setup().get();
        type(change, R.id.old_pwd_txt, oldPassword);
        type(change, R.id.new_pwd_txt, newPassword);
        type(change, R.id.confirm_new_pwd_txt, confirm);
        click(change, R.id.ret_pwd_button);
        return change;
    }

    @Test
    public void changePasswordChecksItsFields() {
        // No account or sign-in is needed here: each case is refused before any server reply, with
        // its toast.
        startLogin(APP_OPEN);
        changePassword("", "newpass1", "newpass1");
        assertEquals(string(R.string.toa_txt_old_password_is_empty), toast());
        changePassword("oldpass1", "", "");
        assertEquals(string(R.string.toa_txt_new_password_is_empty), toast());
        // "new" breaks the same length rule as in the reset screen.
        changePassword("oldpass1", "new", "new");
        assertEquals(string(R.string.toa_txt_password_tip), toast());
        changePassword("oldpass1", "newpass1", "newpass9");
        assertEquals(string(R.string.toa_txt_password_not_same_tip), toast());
    }

    @Test
    public void changePasswordNeedsTheOldOneAndThenSignsInWithTheNewOne() {
        registerAccount(APP_OPEN, "hal@mail.test", "halpass1");
        startLogin(APP_OPEN);
        // Signing in first makes this account the current user whose password the change screen
        // edits.
        assertTrue(signsIn("hal@mail.test", "halpass1"));

        TOAChangePassView change = changePassword("wrong11", "halpass2", "halpass2");
        // A wrong old password is refused with the server's message, and the screen stays open.
        waitFor(() -> "The old password is wrong.".equals(toast()));
        assertFalse(change.isFinishing());

        change = changePassword("halpass1", "halpass2", "halpass2");
        waitFor(change::isFinishing);
        // After the change, the previous password must fail and the new one must succeed.
        assertFalse(signsIn("hal@mail.test", "halpass1"));
        assertTrue(signsIn("hal@mail.test", "halpass2"));
    }
}
