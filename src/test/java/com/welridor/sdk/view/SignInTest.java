/*
 * Drives the sign-in and sign-up screens the way a player does: a game's login call opens the main
 * screen, the player ticks the terms box and presses a button, then types into the fields. The
 * helpers openFromMain, signIn and signUp chain these steps. Each test then waits for the
 * LoginResult to record a user or a failure. It checks the toast, the cached user, the stored
 * current user id, or whether the screen finished. Field-check tests assert that login got neither
 * a user nor a failure.
 */
package com.welridor.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welridor.sdk.R;
import com.welridor.sdk.SdkTestBase;
import com.welridor.sdk.TOASdk;
import com.welridor.sdk.payment.UserCache;
import com.welridor.sdk.utils.SPUtil;

import org.junit.Test;

public class SignInTest extends SdkTestBase {

    /**
     * Records the outcome of the login call made in openFromMain. Tests read its user and its
     * fails count.
     */
    private LoginResult login;

    /**
     * Opens the sign-in or sign-up screen the way a player reaches it: login, terms, the button.
     */
    private <T extends android.app.Activity> T openFromMain(int button) {
        init(APP_OPEN);
        // A fresh LoginResult on every open, so a user or a failure never carries over from an
        // earlier open.
        login = new LoginResult();
        TOASdk.getInstance().login(game, login);
        TOAMainView main = openNext();
        click(main, R.id.check_btn);
        click(main, button);
        return openNext();
    }

    private void signIn(TOASignInView signIn, String email, String password) {
        type(signIn, R.id.email_txt, email);
        type(signIn, R.id.password_txt, password);
        click(signIn, R.id.login_button);
    }

    @Test
    public void signInChecksItsFieldsBeforeAnyRequest() {
        TOASignInView signIn = openFromMain(R.id.login_button);
        // Each bad case breaks one field at a time, so each toast names the first check that
        // fails. The order is an empty email, then an email with no @ form, then a password of a
        // single space, which counts as empty.
        signIn(signIn, "", "secret1");
        assertEquals(string(R.string.toa_txt_email_is_empty), toast());
        signIn(signIn, "not-an-email", "secret1");
        assertEquals(string(R.string.toa_txt_email_error), toast());
        signIn(signIn, "player@mail.test", " ");
        assertEquals(string(R.string.toa_txt_passwrod_is_empty), toast());
        waitFor(() -> true);
        assertEquals(0, login.fails);
        assertNull(login.user);
    }

    @Test
    public void signInWithTheRightPasswordLogsIn() {
        // The account exists before the screen opens, so the sign-in below reaches an existing
        // account.
        registerAccount(APP_OPEN, "ann@mail.test", "annpass1");
        TOASignInView signIn = openFromMain(R.id.login_button);
        signIn(signIn, "ann@mail.test", "annpass1");
        waitFor(() -> login.user != null);
        assertEquals("ann@mail.test", UserCache.getInstance().getCurrentUser().getEmail());
        // The signed-in user's id is also stored in preferences under toa_curuser.
        assertEquals(login.user.getUserId(), SPUtil.getString(game, "toa_curuser", ""));
        // A successful sign-in closes the screen. The wrong-password case below leaves it open.
        assertTrue(signIn.isFinishing());
    }

    @Test
    public void signInWithAWrongPasswordShowsTheServersMessage() {
        registerAccount(APP_OPEN, "bob@mail.test", "bobpass1");
        TOASignInView signIn = openFromMain(R.id.login_button);
        signIn(signIn, "bob@mail.test", "wrong12");
        waitFor(() -> login.fails == 1);
        // The toast shows the server's own message text rather than a string resource.
        assertEquals("The email or password is wrong.", toast());
        assertFalse(signIn.isFinishing());
    }

    @Test
    public void forgotPasswordOpensRecovery() {
        TOASignInView signIn = openFromMain(R.id.login_button);
        click(signIn, R.id.forgot_pwd_txt);
        // Only the class of the started intent is checked; no activity is built for it.
        assertEquals(TOAFindPassView.class.getName(), nextStarted().getComponent().getClassName());
    }

    private void signUp(TOASignupView signUp, String email, String password, String confirm) {
        type(signUp, R.id.email_txt, email);
        type(signUp, R.id.new_pwd_txt, password);
        type(signUp, R.id.confirm_new_pwd_txt, confirm);
        click(signUp, R.id.signup_button);
    }

    @Test
    public void signUpChecksItsFields() {
        TOASignupView signUp = openFromMain(R.id.signup_button);
        signUp(signUp, "", "secret1", "secret1");
        assertEquals(string(R.string.toa_txt_email_is_empty), toast());
        signUp(signUp, "carl@", "secret1", "secret1");
        assertEquals(string(R.string.toa_txt_email_error), toast());
        // From these cases, "short" (five characters) and "secret_1" (with an underscore) both
        // fail the password rule. "secret1" passes it, since its mismatch case gets past this
        // check.
        signUp(signUp, "carl@mail.test", "short", "short");
        assertEquals(string(R.string.toa_txt_password_tip), toast());
        signUp(signUp, "carl@mail.test", "secret_1", "secret_1");
        assertEquals(string(R.string.toa_txt_password_tip), toast());
        // Both passwords are valid here, so only the mismatch check can fire.
        signUp(signUp, "carl@mail.test", "secret1", "secret2");
        assertEquals(string(R.string.toa_txt_password_not_same_tip), toast());
        waitFor(() -> true);
        assertNull(login.user);
    }

    @Test
    public void signUpRegistersAndLogsIn() {
        TOASignupView signUp = openFromMain(R.id.signup_button);
        signUp(signUp, "dora@mail.test", "dora1234", "dora1234");
        waitFor(() -> login.user != null);
        assertEquals("dora@mail.test", login.user.getEmail());
        // A registered user is held in the user cache as a full account, not a guest.
        assertFalse(UserCache.getInstance().isGuest(login.user.getUserId()));
        assertTrue(signUp.isFinishing());
    }

    @Test
    public void signUpWithATakenEmailShowsTheServersMessage() {
        registerAccount(APP_OPEN, "eve@mail.test", "evepass1");
        TOASignupView signUp = openFromMain(R.id.signup_button);
        signUp(signUp, "eve@mail.test", "other123", "other123");
        waitFor(() -> login.fails == 1);
        assertEquals("This email is already registered.", toast());
        assertNull(login.user);
    }
}
