/*
 * Lets a user change their password through three masked fields: old, new and confirm. The reset
 * button checks the fields in a fixed order and stops at the first failure, showing that failure's
 * toast. When every check passes, it hands the old and new passwords to PasswordChanger, which
 * reports to LoginManager's listener. The screen stays open after submitting. The back arrow
 * returns to the account screen if SdkManager reports a login, and otherwise to the main screen.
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
import com.welridor.sdk.account.PasswordChanger;
import com.welridor.sdk.payment.LoginManager;
import com.welridor.sdk.payment.SdkManager;
import com.welridor.sdk.utils.IntentUtils;
import com.welridor.sdk.utils.StringUtils;

public class TOAChangePassView extends Activity {

    /**
     * All three fields are masked the same way in initViews and read as plain strings on submit.
     */
    private TextView oldPwdText, newPwdText, confirmPwdText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The feature request has to come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.toa_layout_changepass);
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
        oldPwdText = findViewById(R.id.old_pwd_txt);
        // Each field gets the default typeface and a password transformation, so typed characters
        // show as dots.
        oldPwdText.setTypeface(Typeface.DEFAULT);
        oldPwdText.setTransformationMethod(new PasswordTransformationMethod());
        newPwdText = findViewById(R.id.new_pwd_txt);
        newPwdText.setTypeface(Typeface.DEFAULT);
        newPwdText.setTransformationMethod(new PasswordTransformationMethod());
        confirmPwdText = findViewById(R.id.confirm_new_pwd_txt);
        confirmPwdText.setTypeface(Typeface.DEFAULT);
        confirmPwdText.setTransformationMethod(new PasswordTransformationMethod());
        findViewById(R.id.ret_pwd_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks stop at the first failure. For example, an empty old password together
                // with mismatched new ones shows only the old-password-empty toast.
                if (StringUtils.isBlank(oldPwdText.getText().toString())) {
                    ToastUtils.show(R.string.toa_txt_old_password_is_empty);
                    return;
                } else if (StringUtils.isBlank(newPwdText.getText().toString())) {
                    ToastUtils.show(R.string.toa_txt_new_password_is_empty);
                    return;
                } else if (!newPwdText.getText().toString().matches("^([A-Za-z]|[0-9]){6,20}$")) {
                    ToastUtils.show(R.string.toa_txt_password_tip);
                    return;
                } else if (StringUtils.isBlank(confirmPwdText.getText().toString())) {
                    ToastUtils.show(R.string.toa_txt_confirm_password_is_empty);
                    return;
                } else if (!newPwdText.getText().toString().equals(confirmPwdText.getText().toString())) {
                    ToastUtils.show(R.string.toa_txt_password_not_same_tip);
                    return;
                }
                // The outcome goes to LoginManager's listener; this handler does not finish the
                // activity.
                PasswordChanger passwordChanger = new PasswordChanger(TOAChangePassView.this, LoginManager.getInstance().getListener());
                passwordChanger.changePassword(oldPwdText.getText().toString(), newPwdText.getText().toString());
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
                    IntentUtils.sendFeedbackEmail(TOAChangePassView.this);
                }
            });
        }
        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back target depends on the current login state: the account screen when
                // logged in, the main screen otherwise.
                if (SdkManager.getInstance().isLoggedIn()) {
                    Intent intent = new Intent(TOAChangePassView.this, TOAAccountView.class);
                    TOAChangePassView.this.startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(TOAChangePassView.this, TOAMainView.class);
                    TOAChangePassView.this.startActivity(intent);
                    finish();
                }
            }
        });
    }
}
