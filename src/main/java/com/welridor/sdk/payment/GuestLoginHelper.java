/*
 * Runs a captcha in invisible verification mode and passes its outcome to one base listener. start
 * reads the captcha id from the SDK's app info, initialises the shared captcha instance and then
 * triggers validation. validate only replaces the listener and triggers validation on whatever
 * configuration the captcha last received. The callbacks read the listener field when they fire,
 * so the listener set most recently gets the result: the validate token on success, or the message
 * on failure.
 */
package com.welridor.sdk.payment;

import android.content.Context;

import com.hjq.toast.ToastUtils;
import com.netease.nis.captcha.Captcha;
import com.netease.nis.captcha.CaptchaConfiguration;
import com.netease.nis.captcha.CaptchaListener;
import com.welridor.sdk.TOASdkEvents;
import com.welridor.sdk.TOASdkListener;
import com.welridor.sdk.data.model.AppInfo;
import com.welridor.sdk.utils.LogUtils;
import com.welridor.sdk.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class GuestLoginHelper {

    private Context context;
    private Captcha captcha;
    /**
     * Null is allowed: the callbacks then only log, toast and track, and report to no one.
     */
    private TOASdkListener.IBaseListener baseListener;

    public GuestLoginHelper(Context ctx){
        this.context = ctx;
        // The shared captcha instance is fetched once here; initCaptcha configures it and start or
        // validate trigger it.
        captcha = Captcha.getInstance();
    }

    public void initCaptcha() {
        AppInfo appInfo = SdkManager.getInstance().getAppInfo();
        // Missing app info or a blank captcha id (StringUtils.isBlank) both fall back to the fixed
        // id below, so the builder never gets an empty id.
        String captchaId = "";
        if (appInfo!=null) {
            captchaId = appInfo.getCaptchaid();
        }
        if (StringUtils.isBlank(captchaId)) {
            captchaId = "YOUR_CAPTCHA_ID";
        }
        CaptchaConfiguration configuration = new CaptchaConfiguration
                .Builder()
                .captchaId(captchaId)
                .mode(CaptchaConfiguration.ModeType.MODE_INTELLIGENT_NO_SENSE)
                .touchOutsideDisappear(false)
                .debug(false)
                .listener(new CaptchaListener() {
                    @Override
                    public void onReady() {
                        LogUtils.logDebug("Captcha: ready");
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        LogUtils.logError("Captcha: error " + errorCode + "," + message);
                        // An error is reported three ways: through fail with the message, as a
                        // toast, and as a "captcha_error" tracking event that carries the numeric
                        // code.
                        if (baseListener != null) {
                            baseListener.fail(message);
                        }
                        ToastUtils.show(message);
                        Map<String, Object> map = new HashMap<>();
                        map.put("error_code",errorCode);
                        TOASdkEvents.trackEvent(context,"captcha_error",map);
                    }

                    @Override
                    public void onClose(Captcha.CloseType closeType) {
                        LogUtils.logDebug("Captcha: close " + closeType.toString());
                    }

                    @Override
                    public void onValidate(String result, String validate, String message) {
                        LogUtils.logDebug("Captcha:" + result + "," + validate + "," + message);
                        // Only a non-blank validate token counts as success; result and message
                        // are only logged. A blank token is treated as failure, with message as
                        // the reason.
                        if (!StringUtils.isBlank(validate)) {
                            if (baseListener != null) {
                                baseListener.success(validate);
                            }
                        } else {
                            if (baseListener != null) {
                                baseListener.fail(message);
                            }
                            ToastUtils.show(message);
                        }
                    }
                })
                .build(context);
        captcha.init(configuration);
    }

    /**
     * Initialises the captcha and asks it to validate; the result goes to the listener given to
     * setListener.
     */
    public void start() {
        initCaptcha();
        captcha.validate();
    }

    public void setListener(TOASdkListener.IBaseListener listener) {
        baseListener = listener;
    }

    public void validate(TOASdkListener.IBaseListener listener) {
        baseListener = listener;
        if (captcha != null) {
            captcha.validate();
        }
    }

}
