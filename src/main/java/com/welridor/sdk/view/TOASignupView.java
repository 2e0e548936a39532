/*
 * Registers a new email account. The form is checked locally, then a captcha is solved through
 * GuestLoginHelper, and the resulting token goes with the email and password to CaptchaRegister.
 * Results go to LoginManager's shared listener. The helper is created in onCreate after the views
 * are wired, which is safe because it is first used on a button tap. The back arrow returns to a
 * new main screen.
 */
package com.welridor.sdk.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.hjq.toast.ToastUtils;
import com.welridor.sdk.R;
import com.welridor.sdk.TOASdkListener;
import com.welridor.sdk.account.CaptchaRegister;
import com.welridor.sdk.payment.GuestLoginHelper;
import com.welridor.sdk.payment.LoginManager;
import com.welridor.sdk.payment.SdkManager;
import com.welridor.sdk.utils.IntentUtils;
import com.welridor.sdk.utils.StringUtils;

public class TOASignupView extends Activity {

    private EditText emailText;
    private EditText passwordText;
    private EditText confirmPasswordText;
    /**
     * Assigned in onCreate; the sign-up click handler that uses it can only fire after onCreate
     * returns.
     */
    private GuestLoginHelper guestLoginHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.toa_layout_signup);
        initViews();
        initGuestLoginHelper();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Without super the default Back handling is skipped, so the back arrow is the way out.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initGuestLoginHelper() {
        this.guestLoginHelper = new GuestLoginHelper(this);
        // Prepares the captcha that validate uses when the form is submitted.
        this.guestLoginHelper.initCaptcha();
    }
    private void initViews() {

        this.emailText = findViewById(R.id.email_txt);

        this.passwordText = findViewById(R.id.new_pwd_txt);
        // The default typeface keeps the masked fields from switching to a monospace font.
        this.passwordText.setTypeface(Typeface.DEFAULT);
        this.passwordText.setTransformationMethod(new PasswordTransformationMethod());

        this.confirmPasswordText = findViewById(R.id.confirm_new_pwd_txt);
        this.confirmPasswordText.setTypeface(Typeface.DEFAULT);
        this.confirmPasswordText.setTransformationMethod(new PasswordTransformationMethod());

        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TOASignupView.this, TOAMainView.class);
               startActivity(intent);
                finish();
            }
        });

        findViewById(R.id.signup_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks stop at the first failure, so only one tip shows per tap.
                if (StringUtils.isBlank(emailText.getText().toString())) {
                    ToastUtils.show(R.string.toa_txt_email_is_empty);
                } else if (!emailText.getText().toString().matches("^\\w+([-.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$")) {
                   ToastUtils.show(R.string.toa_txt_email_error);
                } else if (!passwordText.getText().toString().matches("^([A-Za-z]|[0-9]){6,20}$")) {
                    ToastUtils.show(R.string.toa_txt_password_tip);
                } else if ("".equals(confirmPasswordText.getText().toString())) {
                    ToastUtils.show(R.string.toa_txt_confirm_password_is_empty);
                } else if (!passwordText.getText().toString().equals(confirmPasswordText.getText().toString())) {
                    ToastUtils.show(R.string.toa_txt_password_not_same_tip);
                } else {
                    final String email = emailText.getText().toString();
                    final String password = passwordText.getText().toString();
                    // The captcha is solved only after all local checks pass; its success callback
                    // receives the token that goes to registration.
                    guestLoginHelper.validate(new TOASdkListener.IBaseListener() {
                        @Override
                        public void success(String data) {
                            // The values checked above are sent, whatever is typed while waiting.
                            new CaptchaRegister(TOASignupView.this, LoginManager.getInstance().getListener())
                                    .register(email, password, data);
                        }

                        @Override
                        public void fail(String msg) {

                        }
                    });
                }
            }
        });

        // The support link is hidden unless SdkManager reports that support mail is required.
        if (!SdkManager.getInstance().isSupportMailRequired()) {
            findViewById(R.id.support_txt).setVisibility(View.GONE);
        } else {
            findViewById(R.id.support_txt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentUtils.sendFeedbackEmail(TOASignupView.this);
                }
            });
        }
    }
}
