/*
 * A full-screen activity that loads a payment page in a WebView and reports the result to the
 * listener held by PayManager. The URL is SdkApi.requestServerOrder with the intent's "data" extra
 * appended as a query string. LoadingWebViewClient shows a spinner while pages load, asks the user
 * before continuing after SSL errors, and checks each navigated URL for two marker substrings
 * decoded at runtime; a match calls back into notifyResult as success or failure. The close icon
 * reports a close instead. notifyResult always finishes the activity, and onDestroy releases the
 * WebView.
 */
package com.welridor.sdk.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.welridor.sdk.R;
import com.welridor.sdk.TOASdkListener;
import com.welridor.sdk.account.SdkApi;
import com.welridor.sdk.payment.PayManager;
import com.welridor.sdk.utils.LogUtils;
import com.welridor.sdk.utils.StringUtils;

/**
 * Web页面支付窗口
 */
public class TOAWebView extends Activity {
    /**
     * Set to null in onDestroy after it is destroyed, so the null check there keeps a second
     * release from running.
     */
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去除标题加全屏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The title feature and fullscreen flag are applied before setContentView, because
        // requestWindowFeature must be called before content is added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.toa_layout_webview);

        findViewById(R.id.close_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Code -1 maps to payClose with an empty message.
                notifyResult(-1, "");
            }
        });

        webView = findViewById(R.id.webview_center);
        TextView titleText = findViewById(R.id.title_txt);
        titleText.setText(R.string.toa_txt_thanks);

        // 获取支付请求URL
        String requestUrl = SdkApi.requestServerOrder();
        Bundle bundle = getIntent().getExtras();
        String dataStr = bundle.getString("data");
        // For a data extra of "a=1&b=2" the request becomes the base URL followed by "?a=1&b=2";
        // the string is appended as given, so it must already be a valid query, and a null or
        // empty extra leaves the base URL unchanged.
        if (!TextUtils.isEmpty(dataStr)) {
            requestUrl += "?" + dataStr;
        }
        // 设置当前webview的setting
        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowContentAccess(true);//启用或禁用WebView内容URL访问
        webSettings.setAllowFileAccess(true);//启用或禁用WebView访问文件数据
        webSettings.setDatabaseEnabled(true);//启用或者禁用WebView的Database存储API
        webSettings.setDomStorageEnabled(true);//启用或者禁用WebView的DOM storage API
        webSettings.setUseWideViewPort(true);//设置此属性，可任意比例缩放
        webSettings.setLoadWithOverviewMode(true);//设置网页等比例缩放
        webSettings.setSupportZoom(false);//用于设置WebView是否支持手势缩放
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); //不使用缓存
        webSettings.setJavaScriptEnabled(true);//启用或禁用JavaScript
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);//设置布局算法
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//支持js调用window.open
        // API 21中默认禁止WebView加载第三方cookie，需要关掉这个保护，第三方的cookie才能发挥作用
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        } else {
            CookieManager.getInstance().setAcceptCookie(true);
        }
        // Bridges the client's URL matching to notifyResult, with success mapped to code 1 and
        // fail to code 0.
        webView.setWebViewClient(new LoadingWebViewClient(this, new TOASdkListener.IBaseListener() {
            @Override
            public void success(String msg) {
                notifyResult(1, msg);
            }

            @Override
            public void fail(String msg) {
                notifyResult(0, msg);
            }
        }));
        // 加载支付跳转URL
        if (!StringUtils.isBlank(requestUrl)) {
            webView.loadUrl(requestUrl);
        }
    }

    @Override
    protected void onDestroy() {
        if (null != webView) {
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * WebView页面自动跳转通知(成功与失败)
     */
    private void notifyResult(int code, String msg) {
        // Without a registered listener the result is dropped, but the activity still finishes.
        if (null != PayManager.getInstance().getListener()) {
            if (code == -1) {
                PayManager.getInstance().getListener().payClose(msg);
            } else if (code == 0) {
                PayManager.getInstance().getListener().payFail(msg);
            } else if (code == 1) {
                PayManager.getInstance().getListener().paySuccess(msg);
            }
        }
        this.finish();
    }

    private class LoadingWebViewClient extends WebViewClient {
        /**
         * Built once per client and not cancellable by the user; each page start shows it and each
         * page finish dismisses it.
         */
        private KProgressHUD loadingHud;
        private TOASdkListener.IBaseListener listener;

        LoadingWebViewClient(Context context, TOASdkListener.IBaseListener listener) {
            this.listener = listener;
            loadingHud = KProgressHUD.create(context)
                    .setCancellable(false)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel(context.getString(R.string.toa_txt_loading_tip));
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            LogUtils.logInfo("onPageFinished=>" + url);
            if (null != loadingHud) {
                loadingHud.dismiss();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            LogUtils.logDebug("onPageStarted=>" + url);
            if (null != loadingHud) {
                loadingHud.show();
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only the default handling runs, so a load error raises no pay callback and the
            // spinner is dismissed only when onPageFinished fires.
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // The load waits until the user answers: confirming calls proceed and continues it,
            // cancelling calls cancel and stops it.
            AlertDialog.Builder builder = new AlertDialog.Builder(TOAWebView.this);
            builder.setMessage(R.string.toa_txt_continue_topup_tip);
            builder.setPositiveButton(R.string.toa_btn_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    handler.proceed();
                }
            });
            builder.setNegativeButton(R.string.toa_txt_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    handler.cancel();
                }
            });
            builder.create().show();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A URL containing the first marker reports success and one containing the second
            // reports failure; in both cases true is returned so the WebView does not open that
            // URL, and notifyResult then finishes the activity.
            if (url.contains(StringUtils.decodeReversedBase64("zNXZjNWdz9SehB3L"))) {
                listener.success("");
            }
            else if (url.contains(StringUtils.decodeReversedBase64("slWYm9SehB3L"))) {
                listener.fail("");
            } else {
                // Any other URL is loaded into the same view instead of being handed to an outside
                // app, and false is returned.
                view.loadUrl(url);
                return false;
            }
            return true;
        }
    }
}
