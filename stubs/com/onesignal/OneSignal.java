/*
 * Stand-in for the OneSignal push SDK (a push service that can't run here): setAppId subscribes
 * the device with a player id and a push token made here; disablePush turns the subscription off
 * and on and tells the subscription observers on the main thread; tags and the external user id
 * are kept in memory.
 */
package com.onesignal;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class OneSignal {

    public enum LOG_LEVEL {
        NONE, FATAL, ERROR, WARN, INFO, DEBUG, VERBOSE
    }

    private static Context appContext;
    private static String appId;
    private static String userId;
    private static String pushToken;
    private static boolean pushDisabled;
    private static String externalUserId;
    private static final Map<String, String> tags = new HashMap<>();
    private static final List<OSSubscriptionObserver> subscriptionObservers = new ArrayList<>();

    public static void setLogLevel(LOG_LEVEL logLevel, LOG_LEVEL visualLevel) {
    }

    public static void initWithContext(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void setAppId(String id) {
        appId = id;
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            pushToken = UUID.randomUUID().toString().replace("-", "");
        }
    }

    /**
     * The notification permission is not changed here, so permission observers are never told.
     */
    public static void addPermissionObserver(OSPermissionObserver observer) {
    }

    public static void addSubscriptionObserver(OSSubscriptionObserver observer) {
        subscriptionObservers.add(observer);
    }

    public static OSDeviceState getDeviceState() {
        NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        return new OSDeviceState(subscriptionState(), manager.areNotificationsEnabled());
    }

    public static void disablePush(boolean disable) {
        final OSSubscriptionState from = subscriptionState();
        pushDisabled = disable;
        final OSSubscriptionState to = subscriptionState();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (OSSubscriptionObserver observer : new ArrayList<>(subscriptionObservers)) {
                    observer.onOSSubscriptionChanged(new OSSubscriptionStateChanges(from, to));
                }
            }
        });
    }

    public static void setExternalUserId(String id) {
        externalUserId = id;
    }

    public static String getExternalUserId() {
        return externalUserId;
    }

    public static void sendTag(String key, String value) {
        tags.put(key, value);
    }

    public static void deleteTag(String key) {
        tags.remove(key);
    }

    public static Map<String, String> getTags() {
        return new HashMap<>(tags);
    }

    private static OSSubscriptionState subscriptionState() {
        return new OSSubscriptionState(userId, pushToken, appId != null && !pushDisabled);
    }
}
