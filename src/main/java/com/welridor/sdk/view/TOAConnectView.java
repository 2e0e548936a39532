/*
 * Binds an email and a new password to the current account. The bind button validates the email,
 * then both password fields, stopping at the first failure with its own toast. When all checks
 * pass, it passes the email and password to EmailAccountBinder, which reports to LoginManager's
 * listener. The screen stays open after submitting. The back arrow returns to the account screen
 * when logged in and to the main screen otherwise.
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
import com.welridor.sdk.account.EmailAccountBinder;
import com.welridor.sdk.payment.LoginManager;
import com.welridor.sdk.payment.SdkManager;
import com.welridor.sdk.utils.IntentUtils;
import com.welridor.sdk.utils.StringUtils;

public class TOAConnectView extends Activity {

    /**
     * The email field is left unmasked; only the two password fields get a password
     * transformation.
     */
    private TextView emailText, newPwdText, confirmPwdText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, or the platform throws on the feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.toa_layout_accountconnect);
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is ignored on this screen
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initViews() {
        emailText = findViewById(R.id.email_txt);
        newPwdText = findViewById(R.id.new_pwd_txt);
        confirmPwdText = findViewById(R.id.confirm_new_pwd_txt);
        newPwdText.setTypeface(Typeface.DEFAULT);
        newPwdText.setTransformationMethod(new PasswordTransformationMethod());
        confirmPwdText.setTypeface(Typeface.DEFAULT);
        confirmPwdText.setTransformationMethod(new PasswordTransformationMethod());
        // Back is chosen from SdkManager's login state at the moment of the tap.
        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(SdkManager.getInstance().isLoggedIn()) {
                    Intent intent = new Intent(TOAConnectView.this, TOAAccountView.class);
                    TOAConnectView.this.startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(TOAConnectView.this, TOAMainView.class);
                    TOAConnectView.this.startActivity(intent);
                    finish();
                }

            }
        });
        // The support link is hidden unless support mail is required; when shown, a tap opens a
        // feedback email.
        if (!SdkManager.getInstance().isSupportMailRequired()) {
            findViewById(R.id.support_txt).setVisibility(View.GONE);
        } else {
            findViewById(R.id.support_txt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    IntentUtils.sendFeedbackEmail(TOAConnectView.this);
                }
            });
        }

        findViewById(R.id.bind_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run top to bottom and return at the first failure, so only one toast
                // shows per tap.
                if (StringUtils.isBlank(emailText.getText().toString())) {
                    ToastUtils.show(R.string.toa_txt_email_is_empty);
                    return;
                } else if (!emailText.getText().toString().matches("^\\w+([-.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$")) {
                    ToastUtils.show(R.string.toa_txt_email_error);
                    return;
                } else if (StringUtils.isBlank(newPwdText.getText().toString())) {
                    ToastUtils.show(R.string.toa_txt_passwrod_is_empty);
                    return;
                } else if (StringUtils.isBlank(confirmPwdText.getText().toString())) {
                    ToastUtils.show(R.string.toa_txt_confirm_password_is_empty);
                    return;
                } else if (!newPwdText.getText().toString().equals(confirmPwdText.getText().toString())) {
                    ToastUtils.show(R.string.toa_txt_password_not_same_tip);
                    return;
                }
                // The binder gets the new password, not the confirm text; the two are already
                // known to be equal here.
                EmailAccountBinder emailAccountBinder = new EmailAccountBinder(TOAConnectView.this, LoginManager.getInstance().getListener());
                emailAccountBinder.bindEmail(emailText.getText().toString(), newPwdText.getText().toString());
            }
        });
    }
}
