/*
 * These tests check the main screen shown when login has no saved session, or that is rebuilt
 * afterwards. Its terms checkbox gates the sign-in, sign-up and quick-start buttons; quick start
 * registers guests until the app's limit is reached; other controls open the policy page, the
 * account screen when a user is saved, and a support mail. Each test reaches the screen through
 * init and TOASdk.login via openMain, or by building TOAMainView directly.
 */
package com.welridor.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.TextView;

import com.welridor.sdk.R;
import com.welridor.sdk.SdkTestBase;
import com.welridor.sdk.TOASdk;
import com.welridor.sdk.payment.UserCache;

import org.junit.Test;

public class MainViewTest extends SdkTestBase {

    private TOAMainView openMain() {
        init(APP_OPEN);
        // The listener is thrown away because these tests look only at the screens.
        TOASdk.getInstance().login(game, new LoginResult());
        return openNext();
    }

    @Test
    public void theTermsGateTheButtons() {
        TOAMainView main = openMain();
        // Opening the screen shows a toast asking for the terms to be accepted, and all three
        // buttons stay disabled until the box is ticked.
        assertEquals(string(R.string.toa_txt_terms_and_policy_tip), toast());
        assertFalse(main.findViewById(R.id.login_button).isEnabled());
        assertFalse(main.findViewById(R.id.quickstart_button).isEnabled());
        // With no saved user, there is no account screen to go back to, so the back arrow is
        // hidden.
        assertFalse(visible(main, R.id.back_img));

        click(main, R.id.check_btn);
        assertTrue(main.findViewById(R.id.login_button).isEnabled());
        assertTrue(main.findViewById(R.id.signup_button).isEnabled());
        assertTrue(main.findViewById(R.id.quickstart_button).isEnabled());
        assertFalse(visible(main, R.id.guest_limited));
    }

    @Test
    public void quickStartRegistersGuestsUpToTheAppsLimit() {
        TOAMainView main = openMain();
        click(main, R.id.check_btn);
        // Each quick start saves one more guest and finishes the screen. The rebuilt screen keeps
        // the box ticked, so the loop can click again without re-ticking it.
        for (int guests = 1; guests <= 2; guests++) {
            click(main, R.id.quickstart_button);
            // Copied into a final local so the lambda can read the loop counter.
            final int count = guests;
            waitFor(() -> UserCache.getInstance().getGuestCount() == count);
            assertTrue(main.isFinishing());
            main = buildMain();
            assertTrue(((CheckBox) main.findViewById(R.id.check_btn)).isChecked());
        }
        // After the second guest APP_OPEN's limit is reached: the limit note shows and only quick
        // start is disabled.
        assertTrue(visible(main, R.id.guest_limited));
        assertTrue(main.findViewById(R.id.login_button).isEnabled());
        assertFalse(main.findViewById(R.id.quickstart_button).isEnabled());
    }

    private TOAMainView buildMain() {
        return org.robolectric.Robolectric.buildActivity(TOAMainView.class).setup().get();
    }

    @Test
    public void signInAndSignUpOpenTheirScreens() {
        TOAMainView main = openMain();
        click(main, R.id.check_btn);
        click(main, R.id.login_button);
        assertEquals(TOASignInView.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(main.isFinishing());

        main = buildMain();
        click(main, R.id.check_btn);
        click(main, R.id.signup_button);
        assertEquals(TOASignupView.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void theTermsLinkOpensThePolicyPage() {
        TOAMainView main = openMain();
        TextView terms = main.findViewById(R.id.check_txt);
        Spanned text = (Spanned) terms.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The first clickable span in the terms text must cover exactly the "Terms & Conditions"
        // words.
        assertEquals("Terms & Conditions", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        links[0].onClick(terms);

        TOAPolicyView policy = openNext();
        // The policy page loads policy.html from the configured server root.
        assertEquals(server.getRoot() + "/policy.html", shadowOf((android.webkit.WebView) policy.findViewById(R.id.webview_center)).getLastLoadedUrl());
        click(policy, R.id.close_img);
        // Closing the policy page starts the main screen again and finishes itself.
        assertEquals(TOAMainView.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(policy.isFinishing());
    }

    @Test
    public void withASavedUserTheBackArrowLeadsToTheAccountScreen() {
        loginAsGuest(APP_OPEN);
        // Discards the launch queued by the guest login so the next intent read is the back
        // arrow's.
        nextStarted();
        TOAMainView main = buildMain();
        assertTrue(visible(main, R.id.back_img));
        click(main, R.id.back_img);
        assertEquals(TOAAccountView.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void supportOpensAMailToTheAppsSupportAddress() {
        String uid = loginAsGuest(APP_OPEN).user.getUserId();
        nextStarted();
        TOAMainView main = buildMain();
        click(main, R.id.support_txt);
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mailto URI is percent-encoded, so it is decoded before searching for the UID label,
        // the user id and the platform name.
        String mailto = android.net.Uri.decode(mail.getDataString());
        assertTrue(mailto, mailto.startsWith("mailto:support@toa-game.test"));
        assertTrue(mailto, mailto.contains(string(R.string.toa_txt_uid) + uid));
        assertTrue(mailto, mailto.contains("Android"));
    }
}
