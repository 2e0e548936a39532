/*
 * Stand-in for the AppsFlyer attribution SDK (an outside service that can't run here): start
 * reports an organic install, events and the customer id are logged under the tag "AppsFlyer",
 * and the AppsFlyer id is made once per install and kept.
 */
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    private String devKey;
    private AppsFlyerConversionListener conversionListener;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    /**
     * This only logs; the hosts are not used for anything, unlike the library, which sends its
     * traffic to them.
     */
    public void setHost(String hostPrefix, String hostName) {
        Log.d(TAG, "host: " + hostPrefix + hostName);
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        devKey = key;
        conversionListener = listener;
        return this;
    }

    public void start(Context context) {
        Log.i(TAG, "start: " + devKey);
        final Map<String, Object> conversionData = new HashMap<>();
        // Conversion data carries only af_status, without the other keys the service sends, such
        // as is_first_launch.
        conversionData.put("af_status", "Organic");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (conversionListener != null) {
                    conversionListener.onConversionDataSuccess(conversionData);
                }
            }
        });
    }

    public void setDebugLog(boolean debug) {
        Log.d(TAG, "debug log: " + debug);
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "event: " + eventName + " " + eventValues);
    }

    public void setCustomerUserId(String userId) {
        Log.i(TAG, "customer user id: " + userId);
    }

    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("appsflyer", Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + UUID.randomUUID().getMostSignificantBits();
            prefs.edit().putString("uid", uid).apply();
        }
        return uid;
    }
}
