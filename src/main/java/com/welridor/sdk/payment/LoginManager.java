/*
 * Runs the SDK login entry point and guest account registration through a lazily created
 * singleton. login stores the caller's listener, then takes one of three paths. A user cached in
 * UserCache is logged in again through SessionLogin. When the store is available, the TOAMainView
 * activity opens. Otherwise a GuestLoginHelper runs, and its success result goes to registerGuest.
 * registerGuest makes a random email and password, shows SdkManager's loading HUD and registers
 * through CaptchaRegister. Each callback reads the shared listener field when it fires, so a later
 * login call redirects outcomes still pending.
 */
package com.welridor.sdk.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welridor.sdk.TOASdkListener;
import com.welridor.sdk.account.CaptchaRegister;
import com.welridor.sdk.account.SessionLogin;
import com.welridor.sdk.data.model.UserInfo;
import com.welridor.sdk.utils.StringUtils;
import com.welridor.sdk.view.GuestAlertDialog;
import com.welridor.sdk.view.TOAMainView;

public class LoginManager {
    /**
     * Volatile so the double-checked lock in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile LoginManager instance;
    private TOASdkListener.ILoginListener listener;

    private LoginManager() {
    }

    public void openMainView(Context context){
        Intent intent = new Intent(context, TOAMainView.class);
        context.startActivity(intent);
    }

    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    public TOASdkListener.ILoginListener getListener() {
        return listener;
    }

    public void login(Context context, TOASdkListener.ILoginListener loginListener) {
        // A null listener or context ends the call with no callback at all.
        if (loginListener == null || context == null) {
            return;
        }
        // Before SdkManager has initialized, the caller gets loginError and the stored listener is
        // left as it was.
        if (!SdkManager.getInstance().isInitialized()) {
            if (loginListener != null) {
                loginListener.loginError();
            }
            return;
        }
        listener = loginListener;
        // Null when no current user id is stored or that id has no entry in the cached user list.
        UserInfo currentUser = UserCache.getInstance().getCurrentUser();
        if (currentUser != null) {
            // getInstance() is this same singleton, so this passes the listener just stored.
            new SessionLogin(context, getInstance().getListener(),false).loginWithToken();
        } else {
            // isStoreAvailable is false when SdkManager has no AppInfo or its store status is 2;
            // only then does the guest path run.
            if (SdkManager.getInstance().isStoreAvailable()) {
                openMainView(context);
            } else {
                GuestLoginHelper guestHelper = new GuestLoginHelper(context);
                guestHelper.start();
                // A failed guest step reaches the caller as loginFail(null).
                guestHelper.setListener(new TOASdkListener.IBaseListener() {
                    @Override
                    public void success(String result) {
                        // The helper's result string becomes the captcha; isSwitch false keeps the
                        // calling activity open afterwards.
                        registerGuest(context,false,result);
                    }

                    @Override
                    public void fail(String error) {
                        if (listener != null) {
                            listener.loginFail(null);
                        }
                    }
                });
            }
        }
    }

    public void registerGuest(final Context context, final boolean isSwitch, final String captcha) {

        final String email = StringUtils.randomLetters(1, false) + StringUtils.randomAlphanumeric(9, false) + "@" + SdkManager
                .getInstance().getAppId() + ".com";
        // Both generated values are captured by the callbacks below so the success dialog can show
        // them.
        final String password = StringUtils.randomAlphanumeric(6, true);
        // The cast requires context to be an Activity.
        SdkManager.getInstance().showLoading((Activity) context);

        CaptchaRegister guestRegister = new CaptchaRegister(context, new TOASdkListener.ILoginListener() {
            @Override
            public void loginSuccess(UserInfo userInfo) {
                SdkManager.getInstance().hideLoading();

                // Picks the dialog host. SdkManager's stored activity is used if it exists and is
                // not finishing; otherwise context is used if it is not finishing. With neither,
                // no dialog is shown.
                Activity dialogActivity = (SdkManager.getInstance().activity == null
                        || SdkManager.getInstance().activity.isFinishing()) ? (context != null && !((Activity) context).isFinishing() ? (Activity) context
                        : null) : SdkManager.getInstance().activity;
                if (dialogActivity != null) {
                    GuestAlertDialog dialog = new GuestAlertDialog(dialogActivity);
                    // The generated credentials are shown before the listener hears of the
                    // success.
                    dialog.setAccount(email, password);
                    dialog.show();
                }

                if (listener != null) {
                    listener.loginSuccess(userInfo);
                }

                // For an account switch, the calling activity is closed after the listener has
                // run.
                if (isSwitch) {
                    finishActivity(context);
                }
            }

            @Override
            public void loginFail(UserInfo userInfo) {
                SdkManager.getInstance().hideLoading();
                // Error code 28: register again with a newly generated account
                if (userInfo != null && userInfo.getErrorCode() == 28) {
                    // Repeats for every code-28 response; any other failure goes to the listener.
                    registerGuest(context, isSwitch, captcha);
                } else if (listener != null) {
                    listener.loginFail(userInfo);
                }
            }

            @Override
            public void loginError() {
                SdkManager.getInstance().hideLoading();
                if (listener != null) {
                    listener.loginError();
                }
            }
        },false);
        // Each outcome callback above first hides the loading HUD shown before this call.
        guestRegister.register(email, password, captcha,"isguest");

    }

    /**
     * Casts to Activity, so any other non-null context throws ClassCastException.
     */
    public void finishActivity(Context context) {
        if (context != null) {
            ((Activity) context).finish();
        }
    }

    /**
     * Empty; SdkManager.release calls it only after a successful init.
     */
    public void dispose() {
    }

}
