/* Stand-in for the OneSignal push SDK (a push service that can't run here); see OneSignal. */
package com.onesignal;

public interface OSSubscriptionObserver {
    void onOSSubscriptionChanged(OSSubscriptionStateChanges stateChanges);
}
