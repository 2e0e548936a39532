/*
 * Signs in again with a stored access token through SdkApi.quickLogin, taking the user id from
 * params or, if that is blank, from the current cached user. On error code 0 the returned user
 * becomes current in UserCache, the login activity is finished when persist is true, and
 * loginSuccess is called. A non-zero code toasts the message and opens the main view through
 * LoginManager instead of calling loginFail.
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

public class SessionLogin {
  final Context context;
  final TOASdkListener.ILoginListener listener;
  /**
   * True with the two-argument constructor; false leaves the login activity open after success.
   */
  final boolean persist;

  public SessionLogin(Context context, TOASdkListener.ILoginListener listener) {
    this.context = context;
    this.listener = listener;
    this.persist = true;
  }

  public SessionLogin(Context context, TOASdkListener.ILoginListener listener, boolean persist) {
    this.context = context;
    this.listener = listener;
    this.persist = persist;
  }

  /**
   * params may be null or empty: e.g. loginWithToken() falls back to the cached current id, and
   * loginFail(null) is reported only when both sources are blank.
   */
  public void loginWithToken(String... params) {
    String userId = null;
    if (params != null && params.length > 0) {
      userId = params[0];
    }

    if (StringUtils.isBlank(userId)) {
      userId = UserCache.getInstance().getCurrentUserId();
    }
    if (StringUtils.isBlank(userId)) {
      if (listener != null) {
        listener.loginFail(null);
      }
      return;
    }

    HashMap<String, String> map = new HashMap<>();
    map.put("userId", userId);
    map.put("appid", SdkManager.getInstance().getAppId());
    // findUser(userId) is dereferenced, so the id must belong to a user held in UserCache.
    map.put("access_token", UserCache.getInstance().findUser(userId).getToken());
    map.put("package", DeviceUtil.getPackageName(context));
    SdkApi.quickLogin(
        map,
        new TOASdkListener.IHttpListener() {
          @Override
          public void requestSuccess(String result) {
            UserInfo userInfo = JsonUtils.fromJson(result, UserInfo.class);
            if (userInfo == null) {
              if (listener != null) {
                userInfo = new UserInfo();
                userInfo.setErrorCode(3);
                listener.loginFail(userInfo);
              }
            } else if (userInfo.getErrorCode() == 0) {
              UserCache.getInstance().setCurrentUser(userInfo);
              if (persist) {
                LoginManager.getInstance().finishActivity(context);
              }
              if (listener != null) {
                listener.loginSuccess(userInfo);
              }
            } else {
              ToastUtils.show(userInfo.getErrorMessage());
              // The listener is not notified on this path; control passes to the main view opened
              // by LoginManager.
              LoginManager.getInstance().openMainView(context);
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
