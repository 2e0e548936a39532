/*
 * Stand-in for the NetEase captcha SDK (a verification service that can't run here): validate()
 * answers later on the main thread with onReady, then onValidate with a fresh random token.
 */
package com.netease.nis.captcha;

import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class Captcha {

    public enum CloseType {
        USER_CLOSE, VERIFY_SUCCESS_CLOSE
    }

    private static final Captcha instance = new Captcha();
    private CaptchaConfiguration configuration;

    public static Captcha getInstance() {
        return instance;
    }

    public void init(CaptchaConfiguration configuration) {
        this.configuration = configuration;
    }

    public void validate() {
        final CaptchaListener listener = configuration.listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onReady();
                listener.onValidate("true", UUID.randomUUID().toString().replace("-", ""), "");
            }
        });
    }
}
