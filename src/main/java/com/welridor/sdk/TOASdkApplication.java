/*
 * Application subclass that sets the toast style at process start and, when the host calls init,
 * starts the AppsFlyer and OneSignal libraries and records which analytics backends are on.
 * TOASdkEvents casts the application context to this class to read those flags, so the host app
 * must use this class or a subclass as its Application. All three flags stay false until init
 * runs.
 */
package com.welridor.sdk;

import android.app.Application;
import android.view.Gravity;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.hjq.toast.ToastUtils;
import com.hjq.toast.style.WhiteToastStyle;
import com.onesignal.OneSignal;

import java.util.Map;

public class TOASdkApplication extends Application {

    /**
     * Set to true only by init, after AppsFlyer has been started with a non-empty key.
     */
    private boolean isAppsFlyerEnable;
    private boolean isOneSignalEnable;
    private boolean isFirebaseEnable;

    public boolean isAppsFlyerEnable() {
        return isAppsFlyerEnable;
    }
    public boolean isFirebaseEnable() {
        return isFirebaseEnable;
    }
    public boolean isOneSignalEnable() {
        return isOneSignalEnable;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // ToastUtils must be initialized before any show call, such as the error toasts in the
        // order code.
        ToastUtils.init(this, new WhiteToastStyle());
        ToastUtils.setGravity(Gravity.CENTER, 0, 0);
    }

    public void init(String appsFlyerDevKey, String oneSignalAppId) {
        // Each library is started only when its key is non-null and non-empty. Passing null or ""
        // for one key leaves that library untouched and its flag false.
        if (appsFlyerDevKey != null && appsFlyerDevKey.length() != 0) {

            AppsFlyerConversionListener conversionDataListener =
                    new AppsFlyerConversionListener() {

                        @Override
                        public void onConversionDataSuccess(Map<String, Object> conversionData) {
                            // Install conversion data is stored in SdkManager so that
                            // TOASdkEvents.getInstallData can return it later. The failure and
                            // attribution callbacks do nothing, so the stored extras stay
                            // unchanged.
                            TOASdkEvents.setInstallData(conversionData);
                        }

                        @Override
                        public void onConversionDataFail(String errorMessage) {
                        }

                        @Override
                        public void onAppOpenAttribution(Map<String, String> attributionData) {
                        }

                        @Override
                        public void onAttributionFailure(String errorMessage) {
                        }
                    };
            // Host settings are applied before init and start are called.
            AppsFlyerLib.getInstance().setHost("", "appsflyersdk.com");
            AppsFlyerLib.getInstance().init(appsFlyerDevKey, conversionDataListener, getApplicationContext());
            AppsFlyerLib.getInstance().start(this);
            AppsFlyerLib.getInstance().setDebugLog(false);
            isAppsFlyerEnable = true;
        }
        if (oneSignalAppId != null && oneSignalAppId.length() > 0) {
            // Writes only errors to the log and shows no visual log alerts.
            OneSignal.setLogLevel(OneSignal.LOG_LEVEL.ERROR, OneSignal.LOG_LEVEL.NONE);

            OneSignal.initWithContext(this);
            // Set your App ID
            OneSignal.setAppId(oneSignalAppId);
            isOneSignalEnable = true;
        }
    }

    public void init(String appsFlyerDevKey, String oneSignalAppId, boolean isFirebaseEnable) {
        // Firebase needs no startup step here. This overload only records the flag before the
        // two-key init, so Firebase events are sent only when it was called with true.
        this.isFirebaseEnable = isFirebaseEnable;
        init(appsFlyerDevKey, oneSignalAppId);
    }
}
