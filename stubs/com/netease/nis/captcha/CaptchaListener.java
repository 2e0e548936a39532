/* Stand-in for the NetEase captcha SDK (a verification service, not here); see Captcha. */
package com.netease.nis.captcha;

public interface CaptchaListener {
    void onReady();

    void onError(int errorCode, String message);

    void onClose(Captcha.CloseType closeType);

    void onValidate(String result, String validate, String message);
}
