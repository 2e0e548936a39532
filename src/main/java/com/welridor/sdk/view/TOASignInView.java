/*
 * Signs a user in with email and password. It checks the input locally, then hands both values to
 * EmailPasswordLogin, which reports to LoginManager's shared listener. The back arrow leads to the
 * main screen and "forgot password" to the find-password screen, each finishing this one. The
 * support mail link shows only when SdkManager asks for it.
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
import android.widget.TextView;

import com.hjq.toast.ToastUtils;
import com.welridor.sdk.R;
import com.welridor.sdk.account.EmailPasswordLogin;
import com.welridor.sdk.payment.LoginManager;
import com.welridor.sdk.payment.SdkManager;
import com.welridor.sdk.utils.IntentUtils;
import com.welridor.sdk.utils.StringUtils;

public class TOASignInView extends Activity {

    private TextView emailText;
    private TextView passwordText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.toa_layout_signin);
        this.initViews();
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

    private void initViews() {
        this.emailText = findViewById(R.id.email_txt);

        this.passwordText = findViewById(R.id.password_txt);
        // The default typeface keeps the masked field from switching to a monospace font.
        this.passwordText.setTypeface(Typeface.DEFAULT);
        this.passwordText.setTransformationMethod(new PasswordTransformationMethod());

        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Starts a new main screen, because the main screen finished itself when it opened
               // this one.
               Intent intent = new Intent(TOASignInView.this, TOAMainView.class);
                startActivity(intent);
                finish();
            }
        });

        if (!SdkManager.getInstance().isSupportMailRequired()) {
            findViewById(R.id.support_txt).setVisibility(View.GONE);
        } else {
            findViewById(R.id.support_txt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentUtils.sendFeedbackEmail(TOASignInView.this);
                }
            });
        }

        findViewById(R.id.forgot_pwd_txt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TOASignInView.this, TOAFindPassView.class);
                startActivity(intent);
                finish();
            }
        });
        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in order and stop at the first failure, so only one tip shows per
                // tap.
                if (StringUtils.isBlank(emailText.getText().toString())) {
                    ToastUtils.show(R.string.toa_txt_email_is_empty);
                } else if (!emailText.getText().toString().matches("^\\w+([-.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$")) {
                    ToastUtils.show(R.string.toa_txt_email_error);
                } else if (StringUtils.isBlank(passwordText.getText().toString())) {
                    ToastUtils.show(R.string.toa_txt_passwrod_is_empty);
                } else {
                    new EmailPasswordLogin(TOASignInView.this, LoginManager.getInstance().getListener())
                            .loginWithEmail(emailText.getText().toString(), passwordText.getText().toString());
                }

            }
        });
    }
}
