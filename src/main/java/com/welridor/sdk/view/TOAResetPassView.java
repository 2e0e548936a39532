/*
 * Collects a new password twice and, once it passes local checks, sends it with the mail address
 * and refresh token from the launching intent to PasswordResetter. The checks run in a fixed
 * order, and only the first failing one shows its tip. Success and failure go to LoginManager's
 * shared listener. Back returns to the find-password screen, and the support mail link shows only
 * when SdkManager asks for it.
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
import com.welridor.sdk.account.PasswordResetter;
import com.welridor.sdk.payment.LoginManager;
import com.welridor.sdk.payment.SdkManager;
import com.welridor.sdk.utils.IntentUtils;
import com.welridor.sdk.utils.StringUtils;

public class TOAResetPassView extends Activity {
    private String mailAddress;
    private String refreshToken;
    private TextView newPasswordText;
    private TextView confirmPasswordText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.toa_layout_resetpass);
        // Both extras are read with no default, so a caller that leaves out "mail" or
        // "refreshtoken" passes null on to the reset call.
        this.mailAddress = this.getIntent().getStringExtra("mail");
        this.refreshToken = this.getIntent().getStringExtra("refreshtoken");
        this.initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Without super the default Back handling is skipped, so only the on-screen back arrow
        // leaves.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
    private void initViews() {
        this.newPasswordText = findViewById(R.id.new_pwd_txt);
        // Setting the default typeface keeps the password fields from switching to a monospace
        // font.
        this.newPasswordText.setTypeface(Typeface.DEFAULT);
        this.newPasswordText.setTransformationMethod(new PasswordTransformationMethod());

        this.confirmPasswordText = findViewById(R.id.confirm_new_pwd_txt);
        this.confirmPasswordText.setTypeface(Typeface.DEFAULT);
        this.confirmPasswordText.setTransformationMethod(new PasswordTransformationMethod());

        findViewById(R.id.ret_pwd_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtils.isBlank(newPasswordText.getText().toString())) {
                    ToastUtils.show(R.string.toa_txt_new_password_is_empty);

                } else if (!newPasswordText.getText().toString().matches("^([A-Za-z]|[0-9]){6,20}$")) {
                    ToastUtils.show(R.string.toa_txt_password_tip);

                } else if (StringUtils.isBlank(confirmPasswordText.getText().toString())) {
                    ToastUtils.show(R.string.toa_txt_confirm_password_is_empty);

                } else if (!newPasswordText.getText().toString().equals(confirmPasswordText.getText().toString())) {
                    ToastUtils.show(R.string.toa_txt_password_not_same_tip);

                } else {
                    // The text is read again at submit time and reported through the listener that
                    // LoginManager holds.
                    new PasswordResetter(TOAResetPassView.this, LoginManager.getInstance().getListener())
                            .resetPassword(mailAddress, refreshToken, newPasswordText.getText().toString());
                }
            }
        });

        if (!SdkManager.getInstance().isSupportMailRequired()) {
            findViewById(R.id.support_txt).setVisibility(View.GONE);
        } else {
            findViewById(R.id.support_txt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentUtils.sendFeedbackEmail(TOAResetPassView.this);
                }
            });
        }

        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back starts a new find-password screen and finishes this one.
                Intent intent = new Intent(TOAResetPassView.this, TOAFindPassView.class);
                TOAResetPassView.this.startActivity(intent);
                finish();
            }
        });
    }
}
