/*
 * Changes the current user's password through SdkApi.modifyPassword, using the user id and token
 * held in UserCache. Error code 0 finishes the login activity and stores the returned user as
 * current; a non-zero code is toasted. As in EmailAccountBinder, listener callbacks fire only when
 * SdkManager reports no logged-in session.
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

public class PasswordChanger {
  final Context context;
  final TOASdkListener.ILoginListener listener;

  public PasswordChanger(Context context, TOASdkListener.ILoginListener listener) {
    this.context = context;
    this.listener = listener;
  }
  /**
   * @param params 0 old password 1 new password
   */
  public void changePassword(String... params) {
    // The user id comes from the cache, not from params, so with a blank cached id the method
    // stops before any request.
    String userId = UserCache.getInstance().getCurrentUserId();
    String op = params[0];
    String np = params[1];

    // All three values must be non-blank; on failure it returns early and reports loginFail(null)
    // only when not logged in.
    if (StringUtils.isBlank(userId) || StringUtils.isBlank(op) || StringUtils.isBlank(np)) {
      if (!SdkManager.getInstance().isLoggedIn() && listener != null) {
        listener.loginFail(null);
      }
      return;
    }
    HashMap<String, String> map = new HashMap<>();
    map.put("userId", userId);
    map.put("appid", SdkManager.getInstance().getAppId());
    map.put("oldPassword", op);
    map.put("newPassword", np);
    map.put("package", DeviceUtil.getPackageName(context));
    // Dereferences getCurrentUser(), so a non-blank cached id must have a matching current user
    // object.
    map.put("access_token", UserCache.getInstance().getCurrentUser().getToken());
    SdkApi.modifyPassword(
        map,
        new TOASdkListener.IHttpListener() {
          @Override
          public void requestSuccess(String result) {
            UserInfo userInfo = JsonUtils.fromJson(result, UserInfo.class);
            if (userInfo == null) {
              if (!SdkManager.getInstance().isLoggedIn()) {
                if (listener != null) {
                  userInfo = new UserInfo();
                  userInfo.setErrorCode(3);
                  listener.loginFail(userInfo);
                }
              }
            } else if (userInfo.getErrorCode() == 0) {
              LoginManager.getInstance().finishActivity(context);
              // The returned user replaces the cached current user, so later token lookups such as
              // the one above read from this object.
              UserCache.getInstance().setCurrentUser(userInfo);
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
            // Network failure reports a UserInfo with error code 3, not null.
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
