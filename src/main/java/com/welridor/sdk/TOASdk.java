/*
 * Public entry point the game calls for SDK features. Most methods forward directly to the shared
 * SdkManager singleton, so the state behind login, payment, push and the assistant lives there and
 * not here. The single TOASdk instance is created lazily with double-checked locking. The
 * lifecycle methods map onCreate, onResume, onPause and onDestroy to SdkManager's start,
 * resumeAssistant, pauseAssistant and release.
 */
package com.welridor.sdk;

import android.app.Activity;
import android.content.Context;

import com.welridor.sdk.data.model.OrderInfo;
import com.welridor.sdk.payment.SdkManager;
import com.welridor.sdk.utils.DeviceUtil;
import com.welridor.sdk.utils.LogUtils;

public class TOASdk {

    /**
     * volatile is what makes the double-checked locking in getInstance correct. Without it,
     * another thread could see a non-null reference before the constructor had finished.
     */
    private static volatile TOASdk instance = null;

    private TOASdk() {
    }

    /**
     * The outer null check avoids taking the lock once the instance exists. The inner check,
     * inside the lock, stops two threads that both saw null from each creating an instance.
     */
    public static TOASdk getInstance() {
        if (instance == null) {
            synchronized (TOASdk.class) {
                if (instance == null) {
                    instance = new TOASdk();
                }
            }
        }
        return instance;
    }

    public void deleteTag(String key) {
        SdkManager.getInstance().deletePushTag(key);
    }

    public void disablePush(boolean disabled) {
        SdkManager.getInstance().setPushDisabled(disabled);
    }

    public void enableDebugLog(boolean enable) {
        LogUtils.setDebug(enable);
    }

    public void exit(Context context, TOASdkListener.IExitListener listener) {
        // Uses an empty title and the localized exit tip string as the message, then delegates
        // exactly as the four-argument overload does.
        SdkManager.getInstance().exit(context, "", context.getString(R.string.toa_txt_exit_game_tip), listener);
    }

    public void exit(Context context, String title, String msg, TOASdkListener.IExitListener listener) {
        SdkManager.getInstance().exit(context, title, msg, listener);
    }

    public String getIdfa(Context context) {
        return DeviceUtil.getIdfa(context);
    }

    /**
     * Hardcoded string, returned as is on every call.
     */
    public String getSdkVersion() {
        return "1.0.0";
    }

    public String getUserAgent(Context context) {
        return DeviceUtil.getUserAgent(context);
    }

    public void init(Context context, String gameId, String gameKey, TOASdkListener.IInitListener listener) {
        SdkManager.getInstance().init(context, gameId, gameKey, listener);
    }

    public boolean isPushNotificationEnable() {
        // Returns true only when push is both active and subscribed; if either is false, the
        // result is false.
        return SdkManager.getInstance().isPushActive() && SdkManager.getInstance().isPushSubscribed();
    }

    /**
     * 调起登录界面
     *
     * @param listener 登录回调事件
     */
    public void login(Context context, TOASdkListener.ILoginListener listener) {
        SdkManager.getInstance().login(context, listener);
    }

    public void onCreate() {
        // The host's creation step maps to SdkManager.onStart, and onDestroy's release is its
        // counterpart.
        SdkManager.getInstance().onStart();
    }

    public void onDestroy() {
        SdkManager.getInstance().release();
    }

    public void onPause() {
        SdkManager.getInstance().pauseAssistant();
    }

    public void onResume() {
        SdkManager.getInstance().resumeAssistant();
    }

    /**
     * Synchronized on this singleton, so concurrent pay calls enter SdkManager.pay one at a time.
     * Only the call into SdkManager.pay is serialized.
     */
    public synchronized void pay(Context context, OrderInfo orderInfo, TOASdkListener.IPayListener listener) {
        SdkManager.getInstance().pay(context, orderInfo, listener);
    }

    public void review(Activity activity) {
        SdkManager.getInstance().requestReview(activity);
    }

    public void runOnMainThread(Runnable action) {
        SdkManager.getInstance().runOnMainThread(action);
    }

    public void sendPushTag(String key, String value) {
        SdkManager.getInstance().setPushProperty(key, value);
    }

    public void switchAccount(Context context) {
        // Does nothing unless the SDK is initialized and a user is logged in, so a call made
        // before login gives no feedback.
        if (SdkManager.getInstance().isInitialized() && SdkManager.getInstance().isLoggedIn()) {
            SdkManager.getInstance().openAccountCenter();
        }
    }

    public String getPushUid() {
        return SdkManager.getInstance().getPushId();
    }
}
