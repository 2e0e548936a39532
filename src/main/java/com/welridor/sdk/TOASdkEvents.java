/*
 * Analytics trackers for the host game. Each one sends an event to AppsFlyer, Firebase Analytics,
 * both or neither, depending on the flags recorded by TOASdkApplication.init. Each tracker maps
 * one game action to an AppsFlyer event name with af_ keys and to a Firebase event with its own
 * key names, so the two backends receive different names for the same action. Install attribution
 * data and role reports skip the flags and go through SdkManager instead.
 */
package com.welridor.sdk;

import android.content.Context;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.welridor.sdk.data.model.RoleInfo;
import com.welridor.sdk.payment.SdkManager;

import java.util.HashMap;
import java.util.Map;

public class TOASdkEvents {

    /**
     * 获取install_event回调数据
     */
    public static Map<String, Object> getInstallData() {
        // Returns whatever setInstallData last stored in SdkManager.
        return SdkManager.getInstance().getExtras();
    }

    /**
     * 设置install_event回调数据 此接口需要在Application中使用
     */
    public static void setInstallData(Map<String, Object> data) {
        SdkManager.getInstance().setExtras(data);
    }

    public static void trackEvent(Context context, String eventName, Map<String, Object> data) {
        // The cast throws ClassCastException if the app's Application is not a TOASdkApplication;
        // the null check below does not cover that case.
        TOASdkApplication sdkApplication = (TOASdkApplication) context.getApplicationContext();
        if (sdkApplication != null) {
            if (sdkApplication.isAppsFlyerEnable()) {
                AppsFlyerLib.getInstance().logEvent(context, eventName, data);
            }
            if (sdkApplication.isFirebaseEnable()) {
                // A null bundle makes Firebase log the event with no parameters. This happens only
                // when data is empty.
                Bundle bundle = null;
                // data must be non-null when Firebase is enabled, and so must each value. Each
                // value is stored as its toString form, so the Integer 10 and the String "10" both
                // arrive as "10".
                if (!data.isEmpty()) {
                    bundle = new Bundle();

                    for (Map.Entry<String, Object> entry : data.entrySet()) {
                        bundle.putString(entry.getKey(), entry.getValue().toString());
                    }
                }
                FirebaseAnalytics.getInstance(context).logEvent(eventName, bundle);
            }
        }
    }

    /**
     * 完成成就
     */
    public static void trackFinishAchievement(Context context, String achievementId) {
        TOASdkApplication sdkApplication = (TOASdkApplication) context.getApplicationContext();
        if (sdkApplication != null) {
            if (sdkApplication.isAppsFlyerEnable()) {
                // AppsFlyer receives af_achievement_unlocked with af_achievement_id, while
                // Firebase receives unlock_achievement with achievement_id.
                Map<String, Object> eventData = new HashMap<>();
                eventData.put("af_achievement_id", achievementId);
                AppsFlyerLib.getInstance().logEvent(context, "af_achievement_unlocked", eventData);
            }
            if (sdkApplication.isFirebaseEnable()) {
                Bundle bundle = new Bundle();
                bundle.putString("achievement_id", achievementId);
                FirebaseAnalytics.getInstance(context).logEvent("unlock_achievement", bundle);
            }
        }
    }

    public static void trackFinishGuide(Context context, String guideId) {
        TOASdkApplication sdkApplication = (TOASdkApplication) context.getApplicationContext();
        if (sdkApplication != null) {
            if (sdkApplication.isAppsFlyerEnable()) {
                Map<String, Object> eventData = new HashMap<>();
                eventData.put("af_tutorial_id", guideId);
                AppsFlyerLib.getInstance().logEvent(context, "af_tutorial_completion", eventData);
            }
            if (sdkApplication.isFirebaseEnable()) {
                Bundle bundle = new Bundle();
                // Firebase receives the guide id under the key "index", whereas AppsFlyer receives
                // it as af_tutorial_id.
                bundle.putString("index", guideId);
                FirebaseAnalytics.getInstance(context).logEvent("tutorial_complete", bundle);
            }
        }
    }

    public static void trackLevelup(Context context, String level) {
        TOASdkApplication sdkApplication = (TOASdkApplication) context.getApplicationContext();
        if (sdkApplication != null) {
            if (sdkApplication.isAppsFlyerEnable()) {
                Map<String, Object> eventData = new HashMap<>();
                eventData.put("af_level", level);
                AppsFlyerLib.getInstance().logEvent(context, "af_level_achieved", eventData);
            }
            if (sdkApplication.isFirebaseEnable()) {
                Bundle bundle = new Bundle();
                bundle.putString("level", level);
                FirebaseAnalytics.getInstance(context).logEvent("level_up", bundle);
            }
        }
    }

    public static void trackLogin(Context context, String method) {
        TOASdkApplication sdkApplication = (TOASdkApplication) context.getApplicationContext();
        if (sdkApplication != null) {
            if (sdkApplication.isAppsFlyerEnable()) {
                Map<String, Object> eventData = new HashMap<>();
                eventData.put("af_login_method", method);
                AppsFlyerLib.getInstance().logEvent(context, "af_login", eventData);
            }
            if (sdkApplication.isFirebaseEnable()) {
                Bundle bundle = new Bundle();
                bundle.putString("method", method);
                FirebaseAnalytics.getInstance(context).logEvent("login", bundle);
            }
        }
    }

    /**
     * price is passed through as a string and never parsed. For example, price "0.99" with unit
     * "USD" becomes af_revenue "0.99" and af_currency "USD" for AppsFlyer, and price "0.99" and
     * currency "USD" for Firebase.
     */
    public static void trackPurchase(Context context, String price, String unit, String goodsId) {
        TOASdkApplication sdkApplication = (TOASdkApplication) context.getApplicationContext();
        if (sdkApplication != null) {
            if (sdkApplication.isAppsFlyerEnable()) {
                Map<String, Object> eventData = new HashMap<>();
                eventData.put("af_revenue", price);
                eventData.put("af_currency", unit);
                eventData.put("af_content_id", goodsId);
                AppsFlyerLib.getInstance().logEvent(context, "af_purchase", eventData);
            }
            if (sdkApplication.isFirebaseEnable()) {
                Bundle bundle = new Bundle();
                bundle.putString("price", price);
                bundle.putString("currency", unit);
                bundle.putString("item_id", goodsId);
                FirebaseAnalytics.getInstance(context).logEvent("purchase", bundle);
            }
        }
    }

    public static void trackRole(Context context, RoleInfo roleInfo) {
        // Unlike the other trackers, this ignores the analytics flags and hands the role to
        // SdkManager, which also supplies the roleId that the payment requests later read.
        SdkManager.getInstance().reportRole(context, roleInfo);
    }

    /**
     * 注册成功
     */
    public static void trackSignup(Context context) {
        TOASdkApplication sdkApplication = (TOASdkApplication) context.getApplicationContext();
        if (sdkApplication != null) {
            if (sdkApplication.isAppsFlyerEnable()) {
                // Both backends receive the registration event with no parameters.
                AppsFlyerLib.getInstance().logEvent(context, "af_complete_registration", null);
            }
            if (sdkApplication.isFirebaseEnable()) {
                FirebaseAnalytics.getInstance(context).logEvent("sign_up", null);
            }
        }
    }
}
