/*
 * Asks the server through SdkApi.sendCode to send a code to an email address. All outcomes are
 * shown only as toasts (a success string, the server's error message, or a network error string),
 * and no listener is involved.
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

public class VerificationCodeSender {
  final Context context;

  public VerificationCodeSender(Context context) {
    this.context = context;
  }

  /**
   * A blank email returns silently; params needs at least one entry.
   */
  public void sendCode(String... params) {
    String email = params[0];
    if (StringUtils.isBlank(email)) {
      return;
    }
    HashMap<String, String> data = new HashMap<>();
    data.put("email", email);
    data.put("appid", SdkManager.getInstance().getAppId());
    data.put("package", DeviceUtil.getPackageName(context));
    SdkApi.sendCode(
        data,
        new TOASdkListener.IHttpListener() {
          @Override
          public void requestSuccess(String result) {
            UserInfo userInfo = JsonUtils.fromJson(result, UserInfo.class);
            // A null parse result shows no toast.
            if (userInfo != null) {
              if (userInfo.getErrorCode() == 0) {
                ToastUtils.show(R.string.toa_txt_code_sent_success);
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
