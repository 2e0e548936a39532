/* Stand-in for the OneSignal push SDK (a push service that can't run here); see OneSignal. */
package com.onesignal;

public class OSDeviceState {
    private final OSSubscriptionState subscription;
    private final boolean notificationsEnabled;

    OSDeviceState(OSSubscriptionState subscription, boolean notificationsEnabled) {
        this.subscription = subscription;
        this.notificationsEnabled = notificationsEnabled;
    }

    public boolean isSubscribed() {
        return subscription.isSubscribed();
    }

    public String getUserId() {
        return subscription.getUserId();
    }

    public String getPushToken() {
        return subscription.getPushToken();
    }

    public boolean areNotificationsEnabled() {
        return notificationsEnabled;
    }
}
