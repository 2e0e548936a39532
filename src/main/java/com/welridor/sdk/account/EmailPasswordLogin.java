/*
 * Logs in with email and password through SdkApi.loginUser. A response with error code 0 closes
 * the login activity, becomes the current user in UserCache, and is passed to loginSuccess; a
 * non-zero code is toasted and passed to loginFail. Invalid input and network failure are reported
 * as loginFail(null), and an unparsed response as a new UserInfo with error code 3.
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

public class EmailPasswordLogin {
  final Context context;
  final TOASdkListener.ILoginListener listener;

  public EmailPasswordLogin(Context context, TOASdkListener.ILoginListener listener) {
    this.context = context;
    this.listener = listener;
  }

  public void loginWithEmail(String... params) {
    String email = params[0];
    String psw = params[1];

    // The email must pass StringUtils.isEmail and the password must be non-blank, otherwise no
    // request is made; params needs at least two entries.
    if (!StringUtils.isEmail(email) || StringUtils.isBlank(psw)) {
      if (listener != null) {
        listener.loginFail(null);
      }
      return;
    }

    HashMap<String, String> map = new HashMap<>();
    map.put("email", email);
    map.put("password", psw);
    map.put("appid", SdkManager.getInstance().getAppId());
    map.put("package", DeviceUtil.getPackageName(context));
    SdkApi.loginUser(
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
              // There is no persist flag here, so the activity is finished unconditionally on
              // success.
              LoginManager.getInstance().finishActivity(context);
              // Uses setCurrentUser rather than the updateUser call with a guest flag that the
              // registration path uses.
              UserCache.getInstance().setCurrentUser(userInfo);
              if (listener != null) {
                listener.loginSuccess(userInfo);
              }
            } else {
              ToastUtils.show(userInfo.getErrorMessage());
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
