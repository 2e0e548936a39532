/*
 * Every SDK test builds on this base class. It keeps one local game server for the whole run and,
 * before each test, points the "toa.server" property at it and rebuilds the SDK singletons and
 * GameActivity through restart. Tests then drive the SDK like a player would: init and
 * loginAsGuest call TOASdk, openNext and nextStarted take the activities it launches from
 * Robolectric's queue, and click, type and text act on their views. Work that finishes on the main
 * looper is awaited with waitFor, which idles the looper and polls a condition.
 */
package com.welridor.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.game.core.GameActivity;
import com.welridor.sdk.account.SdkApi;
import com.welridor.sdk.data.model.UserInfo;
import com.welridor.sdk.payment.LoginManager;
import com.welridor.sdk.payment.PayManager;
import com.welridor.sdk.payment.SdkManager;
import com.welridor.sdk.payment.UserCache;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;

/**
 * Starts the game-server stand-in once, points the SDK at it, and gives every test fresh SDK
 * singletons and a running GameActivity, as the game would have.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * Each id selects how the server configures that app; the tests show, for example, that
     * APP_GOOGLE goes straight to Google Play and APP_NO_CHANNELS has no pay channel.
     */
    public static final String APP_OPEN = "1001";
    public static final String APP_CLOSED = "1002";
    public static final String APP_GOOGLE = "1003";
    public static final String APP_WEB = "1004";
    public static final String APP_BROWSER = "1005";
    public static final String APP_NO_CHANNELS = "1006";
    /**
     * Pairs each app id with the key init sends for it; keyOf looks keys up here by id.
     */
    public static final String[][] KEYS = {{APP_OPEN, "a1b2c3d4"}, {APP_CLOSED, "e5f6a7b8"}, {APP_GOOGLE, "c9d0e1f2"},
            {APP_WEB, "a3b4c5d6"}, {APP_BROWSER, "e7f8a9b0"}, {APP_NO_CHANNELS, "c1d2e3f4"}};

    /**
     * Static so the server outlives each test instance that JUnit creates per method; setUpSdk
     * starts it only while it is null.
     */
    protected static GameServer server;
    protected GameActivity game;

    @Before
    public void setUpSdk() throws Exception {
        // Port 0 lets the system pick a free port; getRoot then reports the address actually used.
        if (server == null) {
            server = GameServer.start(0);
        }
        // Set again before every test, which undoes any test that pointed the property at a closed
        // port.
        System.setProperty("toa.server", server.getRoot());
        restart();
    }

    /**
     * Drops the SDK's singletons and starts the game again; saved preferences stay, as on a device.
     */
    protected void restart() throws Exception {
        // Each listed class must declare a static field named exactly "instance", or
        // getDeclaredField throws NoSuchFieldException and every test fails in setup. Nulling it
        // makes the next getInstance build a fresh object.
        for (Class<?> singleton : new Class<?>[]{SdkManager.class, LoginManager.class, UserCache.class, PayManager.class, TOASdk.class}) {
            Field field = singleton.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // setup() runs the activity through create, start and resume, so the game is in the
        // foreground before any SDK call.
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    /**
     * Registers an account on the server through the SDK's own API, without saving it on the device.
     */
    protected static void registerAccount(String appId, String email, String password) {
        HashMap<String, String> map = new HashMap<>();
        map.put("appid", appId);
        map.put("email", email);
        map.put("password", password);
        // The captcha value is fixed; the test server is expected to accept it.
        map.put("captcha", "test");
        // A one-element array lets the anonymous listener write a result that the enclosing method
        // reads afterwards.
        final String[] reply = new String[1];
        SdkApi.registerUser(map, new TOASdkListener.IHttpListener() {
            @Override
            public void requestSuccess(String response) {
                reply[0] = response;
            }

            @Override
            public void requestFail(IOException ex) {
                // Storing the exception text also ends the wait below, and the assertion then
                // fails with that text as its message.
                reply[0] = ex.toString();
            }
        });
        waitFor(() -> reply[0] != null);
        // Success means the JSON reply contains an errorCode of 0; on failure the whole reply
        // becomes the assertion message.
        assertTrue(reply[0], reply[0].contains("\"errorCode\":0"));
    }

    /**
     * Walks KEYS linearly; an unlisted id gets an empty string instead of null.
     */
    public static String keyOf(String appId) {
        for (String[] key : KEYS) {
            if (key[0].equals(appId)) {
                return key[1];
            }
        }
        return "";
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Idling runs every callback already posted to the main looper, which is how listener
            // results reach the test.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is always checked once before the deadline, so a condition that is
            // already true passes even when no time is left.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Records the note from whichever init callback fires; done() becomes true as soon as either
     * field is set.
     */
    public static class InitResult implements TOASdkListener.IInitListener {
        public String success;
        public String fail;

        @Override
        public void initSuccess(String note) {
            success = note;
        }

        @Override
        public void initFail(String note) {
            fail = note;
        }

        public boolean done() {
            return success != null || fail != null;
        }
    }

    /**
     * Keeps the last successful user and counts failures and errors separately, so callers can
     * wait for a change in any of them.
     */
    public static class LoginResult implements TOASdkListener.ILoginListener {
        public UserInfo user;
        public int fails;
        public int errors;

        @Override
        public void loginSuccess(UserInfo userInfo) {
            user = userInfo;
        }

        @Override
        public void loginFail(UserInfo userInfo) {
            fails++;
        }

        @Override
        public void loginError() {
            errors++;
        }
    }

    /**
     * Blocks until init reports success or failure, but does not assert which one; callers check
     * the fields themselves.
     */
    protected InitResult init(String appId) {
        InitResult result = new InitResult();
        TOASdk.getInstance().init(game, appId, keyOf(appId), result);
        waitFor(result::done);
        return result;
    }

    /**
     * Inits the app and logs in through TOASdk.login, letting the main screen register a guest.
     */
    protected LoginResult loginAsGuest(String appId) {
        init(appId);
        LoginResult login = new LoginResult();
        TOASdk.getInstance().login(game, login);
        // The login call is expected to start the main screen, which this opens with the intent
        // that was queued.
        Activity main = openNext();
        // The terms checkbox must be ticked first: until then the quick-start button is disabled,
        // and click would fail its assertion.
        click(main, R.id.check_btn);
        click(main, R.id.quickstart_button);
        waitFor(() -> login.user != null);
        return login;
    }

    /**
     * Starts the activity that was started last and not yet opened.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T openNext() {
        // Returns null when nothing was started, in which case the getComponent call below throws
        // NullPointerException.
        Intent intent = nextStarted();
        try {
            // The caller's target type fixes T; if the started class is a different activity, the
            // assignment throws ClassCastException.
            return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Each call removes the intent it returns, so tests call this just to discard a launch they do
     * not care about.
     */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Taps a view as a player can: only one that is shown and enabled.
     */
    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // isShown also requires every ancestor to be visible and attached, so a view inside a
        // hidden layout fails here even if its own visibility is VISIBLE.
        assertTrue("tapped a hidden or disabled view", view.isShown() && view.isEnabled());
        view.performClick();
        // Runs what the click posted, such as activity starts or toasts, before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the text directly, with no key events or focus changes.
     */
    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    public static boolean visible(Activity activity, int id) {
        // Unlike click, this checks only the view's own visibility flag, not its parents'.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    public static String toast() {
        // Returns null when no toast has been shown during the test.
        return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
    }

    public static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
