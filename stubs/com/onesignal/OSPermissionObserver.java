/* Stand-in for the OneSignal push SDK (a push service that can't run here); see OneSignal. */
package com.onesignal;

public interface OSPermissionObserver {
    void onOSPermissionChanged(OSPermissionStateChanges stateChanges);
}
