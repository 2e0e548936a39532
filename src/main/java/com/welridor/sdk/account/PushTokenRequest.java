/*
 * Registers this device's push ids with the SDK server. The user id and token are attached only
 * when a user is logged in, so the same call works before login. The reply and any failure are
 * only logged, and nothing is retried.
 */
package com.welridor.sdk.account;

import android.content.Context;

import com.welridor.sdk.TOASdkListener;
import com.welridor.sdk.payment.SdkManager;
import com.welridor.sdk.payment.UserCache;
import com.welridor.sdk.utils.DeviceUtil;
import com.welridor.sdk.utils.LogUtils;

import java.io.IOException;
import java.util.HashMap;

public class PushTokenRequest {

    final Context context;

    public PushTokenRequest(Context context) {
        this.context = context;
    }

    public void submitPushToken(String... args) {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("idfa", DeviceUtil.getIdfa(context));
        paramsMap.put("appid", SdkManager.getInstance().getAppId());
        paramsMap.put("package", DeviceUtil.getPackageName(context));
        // args[0] is sent as pushrid and args[1] as pushtoken. Fewer than two arguments throws
        // ArrayIndexOutOfBoundsException.
        paramsMap.put("pushrid", args[0]);
        paramsMap.put("pushtoken", args[1]);
        // Login is checked before the cached user is read, so the token lookup is skipped when no
        // one is logged in.
        if (SdkManager.getInstance().isLoggedIn()) {
            paramsMap.put("userId", UserCache.getInstance().getCurrentUserId());
            paramsMap.put("access_token", UserCache.getInstance().getCurrentUser().getToken());
        }
        SdkApi.registerPushToken(paramsMap, new TOASdkListener.IHttpListener() {
            @Override
            public void requestSuccess(String response) {
                LogUtils.logInfo("RegisterPushToken:" + response);
            }

            @Override
            public void requestFail(IOException ex) {
                LogUtils.logError("RegisterPushToken:" + ex.getLocalizedMessage());
            }
        });
    }
}
