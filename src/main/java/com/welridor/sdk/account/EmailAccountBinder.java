/*
 * Attaches an email and password to the currently cached user through SdkApi.bindUser, sending
 * that user's id and token. On error code 0 it closes the login activity and stores the response
 * through updateUser with the guest flag false. Every listener callback here is gated on
 * SdkManager reporting no logged-in session. While logged in, results reach the user only through
 * the error toast.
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

public class EmailAccountBinder {
  final Context context;
  final TOASdkListener.ILoginListener listener;

  public EmailAccountBinder(Context context, TOASdkListener.ILoginListener listener) {
    this.context = context;
    this.listener = listener;
  }

  /**
   * params needs at least two entries, email then password; unlike registration, the email format
   * is not checked, only blankness.
   */
  public void bindEmail(String... params) {
    String email = params[0];
    String psw = params[1];

    if (StringUtils.isBlank(email) || StringUtils.isBlank(psw)) {
      if (!SdkManager.getInstance().isLoggedIn() && listener != null) {
        listener.loginFail(null);
      }
      return;
    }

    HashMap<String, String> map = new HashMap<>();
    // Needs a current user in UserCache: getCurrentUser() is dereferenced for the token, which is
    // sent under both "token" and "access_token".
    map.put("userId", UserCache.getInstance().getCurrentUserId());
    map.put("appid", SdkManager.getInstance().getAppId());
    map.put("token", UserCache.getInstance().getCurrentUser().getToken());
    map.put("access_token", UserCache.getInstance().getCurrentUser().getToken());
    map.put("email", email);
    map.put("password", psw);
    map.put("package", DeviceUtil.getPackageName(context));
    SdkApi.bindUser(
        map,
        new TOASdkListener.IHttpListener() {
          @Override
          public void requestSuccess(String result) {
            UserInfo userInfo = JsonUtils.fromJson(result, UserInfo.class);
            if (userInfo == null) {
              // When the response does not parse and a session is logged in, nothing is reported
              // at all.
              if (!SdkManager.getInstance().isLoggedIn()) {
                if (listener != null) {
                  userInfo = new UserInfo();
                  userInfo.setErrorCode(3);
                  listener.loginFail(userInfo);
                }
              }
            } else if (userInfo.getErrorCode() == 0) {
              // Here the activity is finished before the cache update, the reverse of the order in
              // CaptchaRegister.
              LoginManager.getInstance().finishActivity(context);
              UserCache.getInstance().updateUser(userInfo, false);
              if (!SdkManager.getInstance().isLoggedIn()) {
                if (listener != null) {
                  listener.loginSuccess(userInfo);
                }
              }
            } else {
              ToastUtils.show(userInfo.getErrorMessage());
              if (!SdkManager.getInstance().isLoggedIn()) {
                if (listener != null) {
                  listener.loginFail(userInfo);
                }
              }
            }
          }

          @Override
          public void requestFail(IOException e) {
            // Network failure yields a UserInfo with error code 3 rather than null, unlike the
            // blank-input path above, which passes null.
            if (!SdkManager.getInstance().isLoggedIn()) {
              if (listener != null) {
                UserInfo userInfo = new UserInfo();
                userInfo.setErrorCode(3);
                listener.loginFail(userInfo);
              }
            }
          }
        });
  }
}
