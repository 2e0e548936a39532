/*
 * These tests cover TOASdk.pay from a logged-in game with a role to each way an order can be paid:
 * the channel picker, Google Play billing, an in-app web page or the external browser. Every
 * listener callback is appended to result.calls as "kind note", so a test can assert the exact
 * sequence with one string comparison. BillingClient.approveNextPurchase lets the next purchase
 * flow succeed; without it the flow reports the user cancelling. Some tests set "toa.server" to a
 * port with no listener to force request errors, and the base setup restores it for the next test.
 */
package com.welridor.sdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welridor.sdk.R;
import com.welridor.sdk.SdkTestBase;
import com.welridor.sdk.TOASdk;
import com.welridor.sdk.TOASdkEvents;
import com.welridor.sdk.TOASdkListener;
import com.welridor.sdk.account.GooglePurchaseConfirm;
import com.welridor.sdk.data.model.OrderInfo;
import com.welridor.sdk.data.model.RoleInfo;
import com.welridor.sdk.view.TOAOpView;
import com.welridor.sdk.view.TOAWebView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

public class PayTest extends SdkTestBase {

    /**
     * One entry per callback, in arrival order; an empty note leaves a trailing space, as in
     * "success ".
     */
    static class PayResult implements TOASdkListener.IPayListener {
        final List<String> calls = new ArrayList<>();

        @Override
        public void paySuccess(String note) {
            calls.add("success " + note);
        }

        @Override
        public void payClose(String note) {
            calls.add("close " + note);
        }

        @Override
        public void payFail(String note) {
            calls.add("fail " + note);
        }

        @Override
        public void payError(String note) {
            calls.add("error " + note);
        }
    }

    /**
     * JUnit creates a new test instance for each method, so every test starts with an empty call
     * list.
     */
    private final PayResult result = new PayResult();

    private OrderInfo order(String goodsId, String googleGoodsId) {
        // nanoTime gives each order its own game-side order id, so repeated pays in one test never
        // reuse one.
        return new OrderInfo("", "s1", "cp-" + System.nanoTime(), goodsId, googleGoodsId, 0.99f, "ext1");
    }

    /**
     * The game's part before paying: login, then report the role the order is for.
     */
    private void loginWithRole(String appId) {
        loginAsGuest(appId);
        // Throws away the activity launch queued after login, so later nextStarted and openNext
        // calls see only what pay starts.
        nextStarted();
        TOASdkEvents.trackRole(game, new RoleInfo("r1", "Hero", "z1", "Zone 1", "3", "0"));
    }

    private void pay(OrderInfo order) {
        TOASdk.getInstance().pay(game, order, result);
    }

    private static List<Purchase> ownedPurchases() {
        final List<Purchase> owned = new ArrayList<>();
        final boolean[] answered = new boolean[1];
        // A fresh client is built on every call; waitFor below idles the looper until the async
        // answer has arrived.
        BillingClient.newBuilder(RuntimeEnvironment.getApplication()).build().queryPurchasesAsync(
                BillingClient.SkuType.INAPP, (billingResult, purchases) -> {
                    owned.addAll(purchases);
                    answered[0] = true;
                });
        waitFor(() -> answered[0]);
        return owned;
    }

    private static int closedPort() throws Exception {
        // Opens a socket on a free port and closes it right away, leaving a port that was just
        // free and now has no listener.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Test
    public void payNeedsInitLoginAndAChannel() {
        // Before init, and again after init but before login, pay must launch nothing.
        pay(order("gem_100", "com.toa.gem100"));
        init(APP_NO_CHANNELS);
        pay(order("gem_100", "com.toa.gem100"));
        assertNull(nextStarted());

        loginWithRole(APP_NO_CHANNELS);
        pay(order("gem_100", "com.toa.gem100"));
        // With no channel configured the player sees this toast and the game gets no callback at
        // all.
        assertEquals(string(R.string.toa_txt_product_id_is_empty), toast());
        assertTrue(result.calls.isEmpty());
    }

    @Test
    public void thePickerShowsOneImagePerChannel() {
        loginWithRole(APP_OPEN);
        pay(order("gem_100", "com.toa.gem100"));
        TOAOpView picker = openNext();
        TableLayout table = picker.findViewById(R.id.head_layout);
        // APP_OPEN has two channels, one per table row, and each image view's id is the channel
        // number; click(picker, 18) later relies on this.
        assertEquals(2, table.getChildCount());
        assertEquals(18, ((TableRow) table.getChildAt(0)).getChildAt(0).getId());
        assertEquals(7, ((TableRow) table.getChildAt(1)).getChildAt(0).getId());
        for (String channel : new String[]{"18", "7"}) {
            String url = server.getRoot() + "/static/google2/" + channel + ".png";
            // The images load asynchronously, and their cache keys start with the image URL
            // followed by size details, hence startsWith instead of equals.
            waitFor(() -> ImageLoader.getInstance().getMemoryCache().keys().stream().anyMatch(key -> key.startsWith(url)));
        }
        click(picker, R.id.close_img);
        assertTrue(picker.isFinishing());
        assertTrue(result.calls.isEmpty());
    }

    @Test
    public void pickingChannelsGoesToGooglePlayOrWebPay() {
        loginWithRole(APP_OPEN);
        pay(order("gem_100", "com.toa.gem100"));
        TOAOpView picker = openNext();
        // Channel 18 hands the order to Google Play; no purchase was approved, so the flow ends in
        // close.
        click(picker, 18);
        assertTrue(picker.isFinishing());
        waitFor(() -> !result.calls.isEmpty());
        assertEquals("[close user cancelled the purchase flow]", result.calls.toString());

        pay(order("gem_100", "com.toa.gem100"));
        picker = openNext();
        click(picker, 7);
        Intent web = nextStarted();
        assertEquals(TOAWebView.class.getName(), web.getComponent().getClassName());
        // Channel 7 starts the web pay screen, and the method travels in the "data" extra as
        // czmethod=7.
        assertTrue(web.getStringExtra("data"), web.getStringExtra("data").contains("czmethod=7"));
    }

    @Test
    public void googlePlayAnswersUnpaidUnlessApproved() {
        loginWithRole(APP_GOOGLE);
        OrderInfo unpaid = order("gem_100", "com.toa.gem100");
        // The price set by the game is overwritten: after pay it is 0.99 USD, the order's own
        // price and the reported unit.
        unpaid.setGoodsPrice(5f);
        pay(unpaid);
        waitFor(() -> !result.calls.isEmpty());
        assertEquals("[close user cancelled the purchase flow]", result.calls.toString());
        // The SDK fills in its own order id, which begins with TOA.
        assertTrue(unpaid.getOrderId().startsWith("TOA"));
        assertEquals(0.99f, unpaid.getGoodsPrice(), 0.001f);
        assertEquals("USD", unpaid.getGoodsPriceUnit());

        result.calls.clear();
        BillingClient.approveNextPurchase();
        pay(order("gem_100", "com.toa.gem100"));
        waitFor(() -> !result.calls.isEmpty());
        assertEquals("[success ]", result.calls.toString());
        // A paid purchase is consumed after confirmation, so the store eventually reports nothing
        // owned; ownedPurchases is queried again on each poll.
        waitFor(() -> ownedPurchases().isEmpty());
    }

    @Test
    public void googlePlayErrorPaths() throws Exception {
        loginWithRole(APP_GOOGLE);
        // Counts dialogs open before paying; the equal count afterwards shows that both failed
        // pays closed any dialog they opened.
        long showing = ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count();
        pay(order("gem_999", "com.toa.gem999"));
        pay(order("gem_999", "com.toa.gem999"));
        waitFor(() -> result.calls.size() == 2);
        // gem_999 is unknown on the server; two pays give two fail callbacks and a toast with the
        // same message.
        assertEquals("[fail Unknown goods: gem_999, fail Unknown goods: gem_999]", result.calls.toString());
        assertEquals("Unknown goods: gem_999", toast());
        assertEquals(showing, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());

        result.calls.clear();
        pay(order("gem_100", null));
        // A null Google goods id should produce no callback. The sleep gives any background work
        // time to post, and waitFor(() -> true) then idles the looper exactly once.
        Thread.sleep(200);
        waitFor(() -> true);
        assertTrue(result.calls.isEmpty());

        System.setProperty("toa.server", "http://127.0.0.1:" + closedPort());
        pay(order("gem_100", "com.toa.gem100"));
        waitFor(() -> !result.calls.isEmpty());
        // A connection failure is reported as payError with an empty note.
        assertEquals("[error ]", result.calls.toString());
    }

    @Test
    public void anOwnedPurchaseIsConfirmedAfterTheNextLogin() throws Exception {
        loginWithRole(APP_GOOGLE);
        OrderInfo order = order("gem_100", "com.toa.gem100");
        pay(order);
        // The first pay has no approval and ends in close; it only registers the order so buy can
        // reuse it.
        waitFor(() -> !result.calls.isEmpty());

        // Paid in the store while the game server can't be reached: the purchase stays owned.
        result.calls.clear();
        System.setProperty("toa.server", "http://127.0.0.1:" + closedPort());
        BillingClient.approveNextPurchase();
        // Calls buy on the reset manager directly with the same order, skipping TOASdk.pay, after
        // an approval while the server is unreachable.
        PayManager.getInstance().buy(order);
        waitFor(() -> !result.calls.isEmpty());
        assertEquals("[error ]", result.calls.toString());
        // The store charged but the server never confirmed, so exactly one purchase is still
        // owned.
        assertEquals(1, ownedPurchases().size());

        System.setProperty("toa.server", server.getRoot());
        // restart nulls the singletons but keeps preferences, so the guest saved earlier logs in
        // without any screen and no clicks are needed.
        restart();
        init(APP_GOOGLE);
        LoginResult login = new LoginResult();
        TOASdk.getInstance().login(game, login);
        waitFor(() -> login.user != null);
        // After that login the SDK confirms the leftover purchase with the server, which empties
        // the owned list.
        waitFor(() -> ownedPurchases().isEmpty());
    }

    @Test
    public void theServerRefusesToConfirmAPaidOrUnknownOrder() throws Exception {
        loginWithRole(APP_GOOGLE);
        BillingClient.approveNextPurchase();
        OrderInfo order = order("gem_100", "com.toa.gem100");
        pay(order);
        waitFor(() -> !result.calls.isEmpty());
        assertEquals("[success ]", result.calls.toString());

        // First an order that was just paid, then an order id the server never issued; the server
        // must refuse to confirm either one.
        for (String orderId : new String[]{order.getOrderId(), "TOA-unknown"}) {
            result.calls.clear();
            Purchase purchase = new Purchase("{\"productId\":\"com.toa.gem100\",\"purchaseState\":0,"
                    + "\"purchaseToken\":\"t1\",\"obfuscatedAccountId\":\"" + orderId + "\"}", "sig");
            new GooglePurchaseConfirm(game, purchase, result).confirmPurchase();
            waitFor(() -> !result.calls.isEmpty());
            assertTrue(result.calls.toString(), result.calls.get(0).startsWith("fail "));
        }
        // Only the latest toast can be read, so this checks the one from the unknown order.
        assertEquals("Unknown order: TOA-unknown", toast());
    }

    @Test
    public void webPayShowsTheOrdersPageAndReportsClose() {
        loginWithRole(APP_WEB);
        pay(order("gem_100", "com.toa.gem100"));
        // APP_WEB skips the picker and opens the web pay screen directly.
        TOAWebView web = openNext();
        String url = shadowOf((WebView) web.findViewById(R.id.webview_center)).getLastLoadedUrl();
        // The page is the server's order endpoint, with the goods id and pay method as query
        // parameters.
        assertTrue(url, url.startsWith(server.getRoot() + "/v1/order/reqserverorder?"));
        assertTrue(url, url.contains("productId=gem_100") && url.contains("czmethod=7"));
        click(web, R.id.close_img);
        // Closing the page gives payClose with an empty note and finishes the screen.
        assertEquals("[close ]", result.calls.toString());
        assertTrue(web.isFinishing());
    }

    @Test
    public void channel17OpensThePayPageInTheBrowser() {
        // APP_BROWSER uses channel 17, which leaves the app: the order URL is sent in an
        // ACTION_VIEW intent rather than loaded in a WebView.
        loginWithRole(APP_BROWSER);
        pay(order("gem_100", "com.toa.gem100"));
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString(), browser.getDataString().startsWith(server.getRoot() + "/v1/order/reqserverorder?"));
        assertTrue(browser.getDataString(), browser.getDataString().contains("czmethod=17"));
    }
}
