/*
 * Runs the whole app against a local game server as one Robolectric test and prints what the first
 * SDK screen shows. The server's root goes into the toa.server property before the activity is
 * built. Login is chained from init's success callback, and the main looper is pumped until the
 * SDK starts an activity. That activity is then built, its visible texts are printed, and the
 * server is stopped.
 */
package com.game.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welridor.sdk.TOASdk;
import com.welridor.sdk.TOASdkListener;
import com.welridor.sdk.data.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import gameserver.GameServer;

/**
 * Starts the app: the game-server stand-in on 127.0.0.1, the SDK pointed at it, and the launcher
 * GameActivity in TOASdkApplication under Robolectric; then the game's part, init and login.
 * Run it with: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 0 lets the server take any free port; getRoot gives the address the SDK is then
        // pointed at.
        GameServer server = GameServer.start(0);
        System.setProperty("toa.server", server.getRoot());
        final GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();

        // The game's part: init the SDK with its app id and key, then log in.
        TOASdk.getInstance().init(game, "1001", "a1b2c3d4", new TOASdkListener.IInitListener() {
            @Override
            public void initSuccess(String note) {
                System.out.println("init: success");
                // Login starts only from initSuccess, because a login before init finishes is
                // reported as an error.
                TOASdk.getInstance().login(game, new TOASdkListener.ILoginListener() {
                    @Override
                    public void loginSuccess(UserInfo userInfo) {
                        System.out.println("login: success, user " + userInfo.getUserId());
                    }

                    @Override
                    public void loginFail(UserInfo userInfo) {
                        System.out.println("login: failed");
                    }

                    @Override
                    public void loginError() {
                        System.out.println("login: error");
                    }
                });
            }

            @Override
            public void initFail(String note) {
                System.out.println("init: failed, " + note);
            }
        });

        Intent next = null;
        // Up to 500 rounds of about 10 ms each, roughly five seconds in all. Each round drains the
        // main looper, so callbacks posted from other threads get to run.
        for (int i = 0; i < 500 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Thread.sleep(10);
        }
        // No screen is started when login needs none, for example when a saved user logs in by
        // token, and also when the wait runs out; in both cases nothing is printed.
        if (next != null) {
            @SuppressWarnings("unchecked")
            Class<Activity> screen = (Class<Activity>) Class.forName(next.getComponent().getClassName());
            // Robolectric only records the intent, so the activity it names is built here by hand
            // to get at its views.
            Activity activity = Robolectric.buildActivity(screen, next).setup().get();
            System.out.println("screen: " + screen.getSimpleName());
            printTexts(activity.getWindow().getDecorView());
        }
        server.stop();
    }

    private static void printTexts(View view) {
        // A hidden view's whole subtree is skipped, so only what would be on screen is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Views without an id are printed under the label text.
            String name = view.getId() == View.NO_ID ? "text" : view.getResources().getResourceEntryName(view.getId());
            System.out.println("  " + name + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
