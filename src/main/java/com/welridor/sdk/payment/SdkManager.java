/*
 * Holds SDK-wide state in a lazily created singleton and routes the public calls. These cover
 * init, login, pay, role reporting, push settings, the loading HUD, the floating assistant, exit
 * and the in-app review. init records the host activity, app id and key. When AppInitializer
 * succeeds, init sets initialized and loads UserCache from preferences. login keeps the caller's
 * listener and gives LoginManager the private innerLoginListener. That listener records the user
 * id, sets up the assistant, tags analytics and push with the id, forwards to the caller and
 * starts PayManager once. pay and reportRole do nothing until both initialized and loggedIn are
 * true.
 */
package com.welridor.sdk.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welridor.sdk.R;
import com.welridor.sdk.TOASdkApplication;
import com.welridor.sdk.TOASdkListener;
import com.welridor.sdk.account.AppInitializer;
import com.welridor.sdk.account.RoleReporter;
import com.welridor.sdk.ui.FloatMenuHelper;
import com.welridor.sdk.data.model.AppInfo;
import com.welridor.sdk.data.model.OrderInfo;
import com.welridor.sdk.data.model.RoleInfo;
import com.welridor.sdk.data.model.UserInfo;
import com.welridor.sdk.push.OneSignalPushModelImpl;
import com.welridor.sdk.push.PushModel;
import com.welridor.sdk.utils.DeviceUtil;
import com.welridor.sdk.utils.HttpUtils;
import com.welridor.sdk.utils.IntentUtils;
import com.welridor.sdk.utils.LogUtils;
import com.welridor.sdk.utils.StringUtils;
import com.welridor.sdk.view.TOAAccountView;

import java.util.Map;

public class SdkManager {
    private static volatile SdkManager instance;
    /**
     * Host activity set by init; LoginManager, UserCache and the callbacks here read it directly.
     */
    public Activity activity;
    private String appId;
    private String appKey;
    /**
     * Created in init only when the application enables OneSignal; each push method does nothing
     * while it is null.
     */
    private PushModel pushModel;
    private AppInfo appInfo;
    private String userId;
    /**
     * Built by createLoadingHud, replaced by showLoading, dropped by release.
     */
    private KProgressHUD loadingHud;
    /**
     * Set only in AppInitializer's success callback; release does not clear it.
     */
    private boolean initialized;
    /**
     * Set on a successful login with a non-null user; nothing here clears it.
     */
    private boolean loggedIn;
    /**
     * Floating menu created on the first successful login when isAssistantEnabled holds; release
     * destroys it.
     */
    private FloatMenuHelper assistant;
    private Map<String, Object> extras;
    private RoleInfo roleInfo;
    /**
     * Caller's listener from login; innerLoginListener forwards every outcome to it.
     */
    private TOASdkListener.ILoginListener loginListener;
    /**
     * Bound to the main looper at construction, so actions posted from any thread run on the UI
     * thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Before the caller's loginSuccess it sets up the assistant and analytics ids; afterwards it
     * runs the push sync and the first-time PayManager init.
     */
    private final TOASdkListener.ILoginListener innerLoginListener = new TOASdkListener.ILoginListener() {
        @Override
        public void loginSuccess(UserInfo userInfo) {
            // A success with null userInfo is dropped: nothing is recorded and the caller is not
            // told.
            if (userInfo != null) {
                userId = userInfo.getUserId();
                // Read before loggedIn is set, so PayManager.init runs only on the first
                // successful login of this instance and not on later ones.
                boolean isFirstLogin = !loggedIn;
                loggedIn = true;

                if (isAssistantEnabled() && assistant == null) {
                    // Created once per instance; later logins keep the existing menu.
                    assistant = new FloatMenuHelper(SdkManager.getInstance().activity);
                    assistant.show();
                }

                // Assumes the host application is a TOASdkApplication; any other Application type
                // makes the cast throw.
                TOASdkApplication app = ((TOASdkApplication) activity.getApplication());
                if (app != null) {
                    if (app.isAppsFlyerEnable()) {
                        AppsFlyerLib.getInstance().setCustomerUserId(userId);
                    }
                    if (app.isFirebaseEnable()) {
                        FirebaseAnalytics.getInstance(activity).setUserId(userId);
                    }
                }

                if (loginListener != null) {
                    loginListener.loginSuccess(userInfo);
                }

                if (pushModel != null) {
                    // The id is bound to push only when non-blank, but the sync runs in both
                    // cases.
                    if (!StringUtils.isBlank(userId)) {
                        pushModel.setExternalUserId(userId);
                    }
                    pushModel.syncPushInfo();
                }

                if (isFirstLogin) {
                    // Posted through mainHandler, so PayManager.init runs after this callback
                    // returns, on the UI thread.
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            PayManager.getInstance().init(activity);
                        }
                    });
                }
            }
        }

        @Override
        public void loginFail(UserInfo userInfo) {
            // Failures and errors pass straight to the caller with no state change.
            if (loginListener != null) {
                loginListener.loginFail(userInfo);
            }
        }

        @Override
        public void loginError() {
            if (loginListener != null) {
                loginListener.loginError();
            }
        }
    };

    private SdkManager() {
    }

    public RoleInfo getRoleInfo() {
        return this.roleInfo;
    }

    public AppInfo getAppInfo(){
        return this.appInfo;
    }

    public void hideLoading() {
        // Does nothing when no HUD exists or it is already hidden.
        if (loadingHud != null && loadingHud.isShowing()) {
            loadingHud.dismiss();
        }
    }

    public boolean isStoreAvailable() {
        // No AppInfo gives false; store status 1 gives true, status 2 gives false.
        return appInfo != null && appInfo.getStoreStatus() != 2;
    }

    public boolean isAssistantEnabled() {
        // Needs getAssativeOpen equal to 1 as well as a store status other than 2.
        return appInfo != null && appInfo.getAssativeOpen() == 1 && appInfo.getStoreStatus() != 2;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public boolean isPushActive() {
        return pushModel != null ? pushModel.areNotificationsEnabled() : false;
    }

    public boolean isPushSubscribed() {
        return pushModel != null ? pushModel.isSubscribed() : false;
    }

    public boolean isSupportMailRequired() {
        // True when no AppInfo exists at all; otherwise it needs a store status other than 2 and a
        // non-blank support mail.
        return this.appInfo == null || (this.appInfo.getStoreStatus() != 2 && !StringUtils.isBlank(this.appInfo.getSupportMail()));
    }

    public void pauseAssistant() {
        // Pause and resume both need a finished init and a stored activity; exit pairs them around
        // its dialog.
        if (initialized && activity != null) {
            if (assistant != null) {
                assistant.hide();
            }
        }
    }

    public void resumeAssistant() {
        if (initialized && activity != null) {
            if (assistant != null) {
                assistant.show();
            }
        }
    }

    public void release() {
        // LoginManager and the assistant are released only after init. PayManager, the image
        // memory cache and the HUD are released on every call. initialized and loggedIn stay set.
        if (initialized) {
            LoginManager.getInstance().dispose();
            if (assistant != null) {
                assistant.destroy();
                assistant = null;
            }
        }
        PayManager.getInstance().release();
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().clearMemoryCache();
        }
        loadingHud = null;
    }

    public void openAccountCenter() {
        // Uses the stored activity, so init must have run first.
        Intent intent = new Intent(activity, TOAAccountView.class);
        activity.startActivity(intent);
    }

    public static SdkManager getInstance() {
        if (instance == null) {
            synchronized (SdkManager.class) {
                if (instance == null) {
                    instance = new SdkManager();
                }
            }
        }
        return instance;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    public String getPushId() {
        // Empty string rather than null when push is off.
        return pushModel != null ? pushModel.getUserId() : "";
    }

    public String getAppKey() {
        return appKey;
    }

    /**
     * Uses the given activity if it is alive, otherwise the stored activity if alive; with
     * neither, nothing is shown. Each call dismisses a HUD still showing, then builds a new one.
     */
    public void showLoading(Activity context) {
        Activity host =
                (context == null || context.isFinishing()) ? (activity != null && !activity.isFinishing() ? activity: null) : context;
        if(host != null){
            hideLoading();
            createLoadingHud(host);
            loadingHud.show();
        }

    }

    public String getAppId() {
        return appId;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public void runOnMainThread(Runnable action){
        if(mainHandler != null){
            // Posting queues the action even when called on the main thread, so it never runs
            // inline.
            mainHandler.post(action);
        }else if(activity != null){
            activity.runOnUiThread(action);
        }
    }

    public void runDelayed(Runnable action,long delay){
        // A new Handler binds to the calling thread's looper; it is only used if mainHandler is
        // null.
        Handler handler = mainHandler != null ? mainHandler : new Handler();
        handler.postDelayed(action,delay);
    }

    public void setExtras(Map<String, Object> extras) {
        this.extras = extras;
    }

    public void setPushDisabled(boolean disabled) {
        if (pushModel != null) {
            pushModel.setPushDisabled(disabled);
        }
    }

    public void setPushProperty(String key, String value) {
        if (pushModel != null) {
            pushModel.sendTag(key, value);
        }
    }

    public void deletePushTag(String key) {
        if (pushModel != null) {
            pushModel.deleteTag(key);
        }
    }

    private void createLoadingHud(Context context) {
        // Not cancellable by the user; only hideLoading or a replacing showLoading dismisses it.
        loadingHud = KProgressHUD.create(context).setCancellable(false).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(context.getString(R.string.toa_txt_loading_tip));
    }

    public void login(Context context, TOASdkListener.ILoginListener listener) {
        // The caller's listener is stored before LoginManager runs, so even an immediate callback
        // reaches it.
        loginListener = listener;
        LoginManager.getInstance().login(context, innerLoginListener);
    }

    public void pay(Context context, OrderInfo orderInfo, TOASdkListener.IPayListener listener) {
        // Ignored until init and a login have both succeeded; the listener gets no callback
        // otherwise.
        if (initialized && loggedIn) {
            PayManager.getInstance().pay(context, orderInfo, listener);
        }
    }

    public void reportRole(Context context, RoleInfo roleInfo) {
        if (initialized && loggedIn && roleInfo != null) {
            // The role is kept only when it is also reported.
            this.roleInfo = roleInfo;
            new RoleReporter(context).reportRole(roleInfo.getRoleId(), roleInfo.getRoleName(), roleInfo.getZoneId(), roleInfo.getZoneName(),
                    roleInfo.getRoleLevel(), roleInfo.getRoleVipLevel());
        }
    }

    public void init(final Context context, String appId, String appKey, final TOASdkListener.IInitListener initListener) {
        // After success, further calls answer initSuccess at once and do no new work.
        if (initialized) {
            if (initListener != null) {
                initListener.initSuccess("");
            }
            return;
        }
        // Fails only when both id and key are blank; either one alone is accepted.
        if (context == null || (StringUtils.isBlank(appId) && StringUtils.isBlank(appKey))) {
            if (initListener != null) {
                initListener.initFail("context is null or appid / appkey is empty");
            }
            return;
        }

        // The context must be an Activity, or this cast throws.
        activity = (Activity) context;
        this.appId = appId;
        this.appKey = appKey;
        createLoadingHud(context);

        // The user agent is set before AppInitializer sends its requests.
        HttpUtils.setUserAgent(DeviceUtil.getUserAgent(activity));
        AppInitializer initializer = new AppInitializer(activity, new TOASdkListener.IInitListener() {
            @Override
            public void initSuccess(String message) {
                initialized = true;
                // Stored users load before the caller hears of success, so a login started from
                // initSuccess can find the cached user.
                UserCache.getInstance().loadFromPrefs(activity);
                if (initListener != null) {
                    initListener.initSuccess("");
                }
            }

            @Override
            public void initFail(String message) {
                LogUtils.logError(message);
                if (initListener != null) {
                    initListener.initFail(message);
                }
            }
        });
        initializer.initialize();

        // Created at most once, whether or not initialization succeeds.
        if (pushModel == null) {
            TOASdkApplication app = (TOASdkApplication) activity.getApplication();
            if (app != null && app.isOneSignalEnable()) {
                pushModel = new OneSignalPushModelImpl(context);
            }
        }
    }

    public void exit(Context context, String title, String content, final TOASdkListener.IExitListener exitListener) {
        // The assistant stays hidden while the dialog is up: confirm releases the SDK and cancel
        // shows the assistant again.
        pauseAssistant();
        AlertDialog alertDialog = new AlertDialog.Builder(context).setTitle(title).setMessage(content)
                .setPositiveButton(R.string.toa_txt_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (exitListener != null) {
                            // The caller is told before release runs.
                            exitListener.exitSuccess("");
                        }
                        SdkManager.getInstance().release();
                    }
                }).setNegativeButton(R.string.toa_txt_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resumeAssistant();
                        if (exitListener != null) {
                            exitListener.exitCancel();
                        }
                    }
                }).create();
        alertDialog.show();
    }

    public void requestReview(Activity context) {

        ReviewManager manager = ReviewManagerFactory.create(context);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        // The request completes asynchronously; handleReviewFlow receives it.
        request.addOnCompleteListener(task -> handleReviewFlow(request, manager, context, task));
    }
    private static void handleReviewFlow(Task<ReviewInfo> request, ReviewManager manager, Activity context,
        Task<ReviewInfo> task) {
        // The listener's task is this same request. On failure the user is sent to the app store
        // instead of the in-app review.
        if (request.isSuccessful()) {
            LogUtils.logDebug("requestReviewFlow successful");
            ReviewInfo reviewInfo = request.getResult();
            Task<Void> flow = manager.launchReviewFlow(context, reviewInfo);
            // The review flow's result is only logged; nothing is reported back to the caller.
            flow.addOnCompleteListener(launched -> logReviewLaunched(launched));
        } else {
            LogUtils.logWarn("requestReviewFlow failed");
            IntentUtils.openAppStore(context);
        }
    }

    private static void logReviewLaunched(Task<Void> flow) {
        LogUtils.logDebug("launchReviewFlow finished");
    }

    public void onStart() {
    }

}
