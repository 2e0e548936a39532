/*
 * Sends the app id, app key, app version, package name and a device identifier taken from
 * SdkManager and DeviceUtil to the server through SdkApi.initUser. It reports the outcome to an
 * optional init listener. A parsed response with error code 0 is stored in SdkManager as the app
 * info before initSuccess is called. Any other outcome calls initFail with the server message, an
 * empty string, or the IOException text.
 */
package com.welridor.sdk.account;

import android.content.Context;

import com.welridor.sdk.TOASdkListener;
import com.welridor.sdk.data.model.AppInfo;
import com.welridor.sdk.payment.SdkManager;
import com.welridor.sdk.utils.DeviceUtil;
import com.welridor.sdk.utils.JsonUtils;

import java.io.IOException;
import java.util.HashMap;

public class AppInitializer {
  final Context context;
  final TOASdkListener.IInitListener listener;

  public AppInitializer(Context context, TOASdkListener.IInitListener listener) {
    this.context = context;
    this.listener = listener;
  }

  /**
   * The varargs are never read; the request is built only from SdkManager and DeviceUtil values.
   */
  public void initialize(String... params) {
    HashMap<String, String> map = new HashMap<>();
    map.put("appid", SdkManager.getInstance().getAppId());
    map.put("appkey", SdkManager.getInstance().getAppKey());
    map.put("appver", DeviceUtil.getAppVersion(context));
    map.put("idfa", DeviceUtil.getIdfa(context));
    map.put("package", DeviceUtil.getPackageName(context));
    SdkApi.initUser(
        map,
        new TOASdkListener.IHttpListener() {
          @Override
          public void requestSuccess(String result) {
            AppInfo info = JsonUtils.fromJson(result, AppInfo.class);
            // A null parse result and a non-zero error code both end in initFail; the message
            // falls back to an empty string when there is no parsed object to read it from.
            if (info == null || info.getErrorCode() != 0) {
              if (listener != null) {
                listener.initFail(info != null ? info.getErrorMessage() : "");
              }
            } else {
              SdkManager.getInstance().setAppInfo(info);
              if (listener != null) {
                listener.initSuccess("");
              }
            }
          }

          @Override
          public void requestFail(IOException e) {
            if (listener != null) {
              listener.initFail("init call error! error is: " + e.getLocalizedMessage());
            }
          }
        });
  }
}
