/*
 * Bridges the OneSignal push SDK to the app's backend by forwarding the device's OneSignal user id
 * and push token to the server through PushTokenRequest. The constructor registers the instance as
 * a permission and subscription observer. Uploads happen on two paths: an explicit syncPushInfo
 * call that reads the current device state, and the subscription callback when the device moves
 * from unsubscribed to subscribed. Tag, external id and disable calls pass straight through to
 * OneSignal, and the stored Context is used only to build each PushTokenRequest.
 */
package com.welridor.sdk.push;

import android.content.Context;

import com.onesignal.OSPermissionObserver;
import com.onesignal.OSPermissionStateChanges;
import com.onesignal.OSSubscriptionObserver;
import com.onesignal.OSSubscriptionStateChanges;
import com.onesignal.OneSignal;
import com.welridor.sdk.account.PushTokenRequest;
import com.welridor.sdk.utils.LogUtils;
import com.welridor.sdk.utils.StringUtils;

public class OneSignalPushModelImpl implements PushModel,OSPermissionObserver, OSSubscriptionObserver {

    private Context context;

    /**
     * Callbacks can start arriving once these two registrations run, so the object must be fully
     * set up before them; only context is assigned first.
     */
    public OneSignalPushModelImpl(Context context) {
        this.context = context;
        OneSignal.addPermissionObserver(this);
        OneSignal.addSubscriptionObserver(this);
    }

    @Override
    public void setExternalUserId(final String uid) {
        OneSignal.setExternalUserId(uid);
    }

    public void uploadPushInfo(final String uid, final String pushToken) {
        // Both values must be non-blank (not null, empty, or made only of spaces, tabs, CR or LF);
        // otherwise nothing is sent.
        if (StringUtils.isBlank(uid) || StringUtils.isBlank(pushToken)) return;
        PushTokenRequest pushTokenRequest = new PushTokenRequest(context);
        pushTokenRequest.submitPushToken(uid, pushToken);
    }

    @Override
    public void syncPushInfo() {
        // Sends only when notifications are allowed and the device is subscribed, so a device with
        // permission revoked never reports its token here; a blank id or token also stops the
        // upload.
        if (areNotificationsEnabled() && isSubscribed()) {
            final String userId = getUserId();
            final String pushToken = getPushToken();
            if (StringUtils.isBlank(userId) || StringUtils.isBlank(pushToken)) return;
            PushTokenRequest pushTokenRequest = new PushTokenRequest(context);
            pushTokenRequest.submitPushToken(userId, pushToken);
        }
    }

    @Override
    public boolean isSubscribed() {
        return OneSignal.getDeviceState().isSubscribed();
    }

    public String getPushToken() {
        return OneSignal.getDeviceState().getPushToken();
    }

    @Override
    public void onOSPermissionChanged(OSPermissionStateChanges stateChanges) {
        // Permission changes are only logged, so a permission grant without a subscription change
        // sends nothing to the server.
        LogUtils.logInfo("onOSPermissionChanged:" + stateChanges.getTo().areNotificationsEnabled());
    }

    @Override
    public void onOSSubscriptionChanged(OSSubscriptionStateChanges stateChanges) {
        boolean pushSubscribedFrom = stateChanges.getFrom().isSubscribed();
        boolean pushSubscribedTo = stateChanges.getTo().isSubscribed();
        String pushUid = stateChanges.getTo().getUserId();
        String pushToken = stateChanges.getTo().getPushToken();
        LogUtils.logInfo("pushSubscribed:" + pushSubscribedTo);
        LogUtils.logInfo("pushUid:" + pushUid);
        LogUtils.logInfo("pushToken:" + pushToken);
        // Uploads only on a false-to-true transition; a token change while already subscribed
        // (true to true) or an unsubscribe (true to false) makes no server call.
        if (!pushSubscribedFrom && pushSubscribedTo) {
            uploadPushInfo(pushUid, pushToken);
        }
    }

    @Override
    public String getUserId() {
        return OneSignal.getDeviceState().getUserId();
    }

    @Override
    public boolean areNotificationsEnabled() {
        return OneSignal.getDeviceState().areNotificationsEnabled();
    }

    @Override
    public void sendTag(String key, String value) {
        OneSignal.sendTag(key, value);
    }

    @Override
    public void setPushDisabled(boolean disabled) {
        OneSignal.disablePush(disabled);
    }

    @Override
    public void deleteTag(String key) {
        OneSignal.deleteTag(key);
    }
}
