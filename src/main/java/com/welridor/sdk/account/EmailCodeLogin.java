/*
 * Confirms an emailed code for an address through SdkApi.confirmCode and, on error code 0, passes
 * the returned user to loginSuccess. Server errors and network failure show toasts only. No path
 * here calls loginFail, writes UserCache or finishes the login activity.
 */
package com.welridor.sdk.account;

import android.content.Context;

import com.hjq.toast.ToastUtils;
import com.welridor.sdk.R;
import com.welridor.sdk.TOASdkListener;
import com.welridor.sdk.data.model.UserInfo;
import com.welridor.sdk.payment.SdkManager;
import com.welridor.sdk.utils.DeviceUtil;
import com.welridor.sdk.utils.JsonUtils;
import com.welridor.sdk.utils.StringUtils;

import java.io.IOException;
import java.util.HashMap;

public class EmailCodeLogin {
  final Context context;
  final TOASdkListener.ILoginListener listener;

  public EmailCodeLogin(Context context, TOASdkListener.ILoginListener listener) {
    this.context = context;
    this.listener = listener;
  }

  /**
   * A blank email returns silently. params needs a second entry for the code, and that entry is
   * not checked for blankness.
   */
  public void loginWithEmailCode(String... params) {
    String email = params[0];
    if (StringUtils.isBlank(email)) {
      return;
    }
    String code = params[1];
    HashMap<String, String> data = new HashMap<>();
    data.put("appid", SdkManager.getInstance().getAppId());
    data.put("email", email);
    data.put("code", code);
    data.put("package", DeviceUtil.getPackageName(context));
    SdkApi.confirmCode(
        data,
        new TOASdkListener.IHttpListener() {
          @Override
          public void requestSuccess(String result) {
            UserInfo userInfo = JsonUtils.fromJson(result, UserInfo.class);
            // A null parse result is dropped with no toast and no callback.
            if (userInfo != null) {
              if (userInfo.getErrorCode() == 0) {
                if (listener != null) {
                  listener.loginSuccess(userInfo);
                }
              } else {
                ToastUtils.show(userInfo.getErrorMessage());
              }
            }
          }

          @Override
          public void requestFail(IOException e) {
            ToastUtils.show(R.string.toa_txt_network_error);
          }
        });
  }
}
