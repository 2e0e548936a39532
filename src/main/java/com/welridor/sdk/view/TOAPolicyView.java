/*
 * Shows the policy page from the server root in a full-screen WebView with no title bar. The
 * page's storage and cookies are switched on, and caching is turned off so each opening fetches
 * the page again. Close returns to a new main screen, and onDestroy detaches and destroys the
 * WebView.
 */
package com.welridor.sdk.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.welridor.sdk.R;
import com.welridor.sdk.account.SdkApi;

public class TOAPolicyView extends Activity {

    private WebView webView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.toa_layout_webview);


        findViewById(R.id.close_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a new main screen, because the main screen finished itself when it opened
                // this one.
                Intent intent = new Intent(TOAPolicyView.this, TOAMainView.class);
                startActivity(intent);
                finish();
            }
        });

        this.webView = findViewById(R.id.webview_center);


        ((TextView) findViewById(R.id.title_txt)).setText(this.getString(R.string.toa_txt_term_tip));


        WebSettings webViewSettings = this.webView.getSettings();

        webViewSettings.setAllowContentAccess(true);
        webViewSettings.setAllowFileAccess(true);
        webViewSettings.setDatabaseEnabled(true);
        webViewSettings.setDomStorageEnabled(true);
        webViewSettings.setUseWideViewPort(true);
        webViewSettings.setLoadWithOverviewMode(true);
        webViewSettings.setSupportZoom(false);
        // LOAD_NO_CACHE makes each opening fetch the policy from the network.
        webViewSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webViewSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webViewSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // The per-WebView third-party cookie switch needs API 21; older versions only have the
        // global cookie switch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        } else {
            CookieManager.getInstance().setAcceptCookie(true);
        }
        final String url = SdkApi.getServerRoot() + "/policy.html";

        webView.loadUrl(url);

    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Super is not called for Back, so the default back handling is skipped; the close button
        // is the way out.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
