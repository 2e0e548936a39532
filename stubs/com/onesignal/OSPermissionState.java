/* Stand-in for the OneSignal push SDK (a push service that can't run here); see OneSignal. */
package com.onesignal;

public class OSPermissionState {
    private final boolean notificationsEnabled;

    OSPermissionState(boolean notificationsEnabled) {
        this.notificationsEnabled = notificationsEnabled;
    }

    public boolean areNotificationsEnabled() {
        return notificationsEnabled;
    }
}
