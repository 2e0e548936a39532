/*
 * Opens each listed SDK screen under Robolectric after loginAsGuest(APP_OPEN), driving it through
 * create, start and resume with setup(). The test fails if any screen has already begun finishing
 * itself by then, and the failure message names that screen's class.
 */
package com.welridor.sdk.view;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;

import com.welridor.sdk.SdkTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ScreensTest extends SdkTestBase {

    @Test
    public void everyScreenOpensOnceTheSdkHoldsAppAndUser() {
        loginAsGuest(APP_OPEN);
        Class<?>[] screens = {TOAMainView.class, TOASignInView.class, TOASignupView.class, TOAFindPassView.class,
                TOAResetPassView.class, TOAAccountView.class, TOAConnectView.class, TOAChangePassView.class,
                TOAPolicyView.class, TOAOpView.class, TOAWebView.class};
        for (Class<?> screen : screens) {
            // Every screen is given the same intent, carrying an empty data extra.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("data", "");
            @SuppressWarnings("unchecked")
            Activity activity = Robolectric.buildActivity((Class<Activity>) screen, intent).setup().get();
            assertFalse(screen.getSimpleName(), activity.isFinishing());
        }
    }
}
