/* Stand-in for the OneSignal push SDK (a push service that can't run here); see OneSignal. */
package com.onesignal;

public class OSPermissionStateChanges {
    private final OSPermissionState to;

    OSPermissionStateChanges(OSPermissionState to) {
        this.to = to;
    }

    public OSPermissionState getTo() {
        return to;
    }
}
