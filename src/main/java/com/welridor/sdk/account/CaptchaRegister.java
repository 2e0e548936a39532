/*
 * Registers an email account with a password and captcha code through SdkApi.registerUser,
 * optionally flagged as a guest, and reports the result to an optional login listener. On success
 * the returned user is written to UserCache before the listener hears of it. The persist flag
 * decides whether the login activity is closed on success and whether the server's error message
 * is toasted on failure.
 */
package com.welridor.sdk.account;

import android.content.Context;

import com.hjq.toast.ToastUtils;
import com.welridor.sdk.TOASdkListener;
import com.welridor.sdk.data.model.UserInfo;
import com.welridor.sdk.payment.LoginManager;
import com.welridor.sdk.payment.SdkManager;
import com.welridor.sdk.payment.UserCache;
import com.welridor.sdk.utils.DeviceUtil;
import com.welridor.sdk.utils.JsonUtils;
import com.welridor.sdk.utils.StringUtils;

import java.io.IOException;
import java.util.HashMap;

public class CaptchaRegister {
  final Context context;
  final TOASdkListener.ILoginListener listener;
  /**
   * True with the two-argument constructor; false suppresses both finishing the login activity and
   * the error toast.
   */
  final boolean persist;

  public CaptchaRegister(Context context, TOASdkListener.ILoginListener listener) {
    this.context = context;
    this.listener = listener;
    this.persist = true;
  }

  public CaptchaRegister(Context context, TOASdkListener.ILoginListener listener, boolean persist) {
    this.context = context;
    this.listener = listener;
    this.persist = persist;
  }

  public void register(String... params) {
    String email = params[0];
    String psw = params[1];
    String code = params[2];
    boolean isguest = false;
    if (params.length > 3) {
      isguest = params[3].equals("isguest");
    }

    // Invalid input is reported as loginFail(null) and no request is made.
    if (!StringUtils.isEmail(email) || StringUtils.isBlank(psw) || StringUtils.isBlank(code)) {
      if (listener != null) {
        listener.loginFail(null);
      }
      return;
    }

    HashMap<String, String> map = new HashMap<>();
    map.put("email", email);
    map.put("password", psw);
    map.put("idfa", DeviceUtil.getIdfa(context));
    map.put("appid", SdkManager.getInstance().getAppId());
    map.put("package", DeviceUtil.getPackageName(context));
    map.put("captcha", code);
    map.put("isguest", isguest ? "1" : "0");
    // Effectively final copy so the anonymous listener can read the guest flag.
    boolean finalIsguest = isguest;
    SdkApi.registerUser(
        map,
        new TOASdkListener.IHttpListener() {
          @Override
          public void requestSuccess(String result) {
            UserInfo userInfo = JsonUtils.fromJson(result, UserInfo.class);
            // With no listener the null result is dropped silently; otherwise a new UserInfo with
            // error code 3 is passed to loginFail.
            if (userInfo == null) {
              if (listener != null) {
                userInfo = new UserInfo();
                userInfo.setErrorCode(3);
                listener.loginFail(userInfo);
              }
            } else if (userInfo.getErrorCode() == 0) {
              // The cache is updated before the activity is finished and before loginSuccess, so
              // it already holds the user when the listener runs.
              UserCache.getInstance().updateUser(userInfo, finalIsguest);
              if (persist) {
                LoginManager.getInstance().finishActivity(context);
              }
              if (listener != null) {
                listener.loginSuccess(userInfo);
              }
            } else {
              if (persist) {
                ToastUtils.show(userInfo.getErrorMessage());
              }
              if (listener != null) {
                listener.loginFail(userInfo);
              }
            }
          }

          @Override
          public void requestFail(IOException e) {
            if (listener != null) {
              listener.loginFail(null);
            }
          }
        });
  }
}
