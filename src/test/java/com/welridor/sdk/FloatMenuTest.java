/*
 * Tests the floating menu that the SDK adds to the game's window after login, and the exit dialog.
 * The logo is found by its content description among the decor view's children. Items are found by
 * their title text and tapped through their parent row, and each tap is checked by the activity or
 * intent it starts. Lifecycle calls on TOASdk hide, show and remove the logo, and exit hides the
 * logo while it asks.
 */
package com.welridor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.welridor.sdk.view.TOAAccountView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;

public class FloatMenuTest extends SdkTestBase {

    private View find(CharSequence text, int flags) {
        ArrayList<View> found = new ArrayList<>();
        game.getWindow().getDecorView().findViewsWithText(found, text, flags);
        // Only the first match counts; null when no visible view has the text.
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * The logo, visible or not (findViewsWithText passes over hidden views).
     */
    private View logo() {
        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            // String.valueOf turns a missing description into the text null, which never equals
            // float menu, so views without a description are passed over.
            if ("float menu".contentEquals(String.valueOf(decor.getChildAt(i).getContentDescription()))) {
                return decor.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Opens the menu and taps the item with this title.
     */
    private void tapItem(int title) {
        logo().performClick();
        ((View) find(string(title), View.FIND_VIEWS_WITH_TEXT).getParent()).performClick();
    }

    @Test
    public void theMenuFloatsWithItsItemsAfterLogin() {
        loginAsGuest(APP_OPEN);
        // Consumes the activity started during guest login, so the next check sees the menu's own
        // intent.
        nextStarted();
        // The logo is checked only after a second of main-looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, logo().getVisibility());

        logo().performClick();
        ViewGroup account = (ViewGroup) find(string(R.string.toa_txt_uc_account), View.FIND_VIEWS_WITH_TEXT).getParent();
        // Rows have two children, and a guest's account row has one more, its dot.
        assertEquals("a guest's account item has its dot", 3, account.getChildCount());
        assertEquals(2, ((ViewGroup) find(string(R.string.toa_txt_uc_support), View.FIND_VIEWS_WITH_TEXT).getParent()).getChildCount());
        account.performClick();
        assertEquals(TOAAccountView.class.getName(), nextStarted().getComponent().getClassName());

        tapItem(R.string.toa_txt_uc_support);
        Intent mail = nextStarted();
        // Support opens a mailto intent addressed to the support mail from the app info.
        assertTrue(mail.getDataString(), mail.getDataString().startsWith("mailto:support@toa-game.test"));

        tapItem(R.string.toa_txt_uc_discord);
        Intent website = nextStarted();
        assertEquals(Intent.ACTION_VIEW, website.getAction());
        assertEquals("https://toa-game.test", website.getDataString());
    }

    @Test
    public void theGamesLifecycleHidesShowsAndRemovesTheMenu() {
        loginAsGuest(APP_OPEN);
        TOASdk.getInstance().onPause();
        assertEquals(View.GONE, logo().getVisibility());
        TOASdk.getInstance().onResume();
        assertEquals(View.VISIBLE, logo().getVisibility());
        TOASdk.getInstance().onDestroy();
        // onDestroy removes the logo from the window and ends the billing connection, as the
        // BillingClient log shows.
        assertNull(logo());
        assertTrue(ShadowLog.getLogsForTag("BillingClient").stream().anyMatch(item -> item.msg.equals("connection ended")));
    }

    @Test
    public void noMenuWithoutTheAssistant() {
        loginAsGuest(APP_GOOGLE);
        assertNull(logo());
    }

    /**
     * Counts each exit callback, so the test can check which one fired and how often.
     */
    static class ExitResult implements TOASdkListener.IExitListener {
        int success;
        int cancel;

        @Override
        public void exitSuccess(String note) {
            success++;
        }

        @Override
        public void exitCancel() {
            cancel++;
        }
    }

    @Test
    public void exitAsksAndCancelKeepsTheGame() {
        loginAsGuest(APP_OPEN);
        ExitResult exit = new ExitResult();
        TOASdk.getInstance().exit(game, "Leaving?", "See you soon", exit);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Leaving?", shadowOf(dialog).getTitle().toString());
        assertEquals("See you soon", shadowOf(dialog).getMessage().toString());
        assertEquals(View.GONE, logo().getVisibility());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, exit.cancel);
        assertEquals(View.VISIBLE, logo().getVisibility());

        TOASdk.getInstance().exit(game, exit);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The two-argument exit uses the SDK's own tip text as its message.
        assertEquals(string(R.string.toa_txt_exit_game_tip), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, exit.success);
        assertNull(logo());
        // Confirming must not also report a cancel, so the count stays at the one from the first
        // dialog.
        assertFalse(exit.cancel > 1);
    }
}
