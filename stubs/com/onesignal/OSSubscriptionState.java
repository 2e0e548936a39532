/* Stand-in for the OneSignal push SDK (a push service that can't run here); see OneSignal. */
package com.onesignal;

public class OSSubscriptionState {
    private final String userId;
    private final String pushToken;
    private final boolean subscribed;

    OSSubscriptionState(String userId, String pushToken, boolean subscribed) {
        this.userId = userId;
        this.pushToken = pushToken;
        this.subscribed = subscribed;
    }

    public String getUserId() {
        return userId;
    }

    public String getPushToken() {
        return pushToken;
    }

    public boolean isSubscribed() {
        return subscribed;
    }
}
