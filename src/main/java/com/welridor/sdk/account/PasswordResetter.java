/*
 * Resets the password for an email with a reset code through SdkApi.resetPassword. On error code 0
 * it closes the login activity, makes the returned user current in UserCache and calls
 * loginSuccess, so a reset also signs the user in. A non-zero code is toasted and passed to
 * loginFail, and network failure gives loginFail(null).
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

public class PasswordResetter {
  final Context context;
  final TOASdkListener.ILoginListener listener;

  public PasswordResetter(Context context, TOASdkListener.ILoginListener listener) {
    this.context = context;
    this.listener = listener;
  }

  public void resetPassword(String... params) {
    if (params == null || params.length < 3) {
      return;
    }
    String email = params[0];
    if (StringUtils.isBlank(email)) {
      return;
    }
    String code = params[1];
    if (StringUtils.isBlank(code)) {
      return;
    }
    String np = params[2];
    if (StringUtils.isBlank(np)) {
      return;
    }

    HashMap<String, String> map = new HashMap<>();
    map.put("appid", SdkManager.getInstance().getAppId());
    map.put("email", email);
    // The code argument is sent under the resetPwdToken key.
    map.put("resetPwdToken", code);
    map.put("newPassword", np);
    map.put("package", DeviceUtil.getPackageName(context));
    SdkApi.resetPassword(
        map,
        new TOASdkListener.IHttpListener() {
          @Override
          public void requestSuccess(String result) {
            UserInfo userInfo = JsonUtils.fromJson(result, UserInfo.class);
            // An unparseable response is reported as loginFail(null).
            if (userInfo != null) {
              if (userInfo.getErrorCode() == 0) {
                LoginManager.getInstance().finishActivity(context);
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
            } else if (listener != null) {
              listener.loginFail(null);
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
