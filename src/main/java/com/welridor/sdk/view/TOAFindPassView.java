/*
 * Recovers a password by email code. The send button validates the email, locks itself behind a
 * 60-second countdown and asks VerificationCodeSender to mail a code. The confirm button logs in
 * with that email and code through EmailCodeLogin. On success it opens the reset-password screen,
 * passing the email and the reset token taken from the returned user. The back arrow always leads
 * to the sign-in screen. onDestroy cancels any countdown still running.
 */
package com.welridor.sdk.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.hjq.toast.ToastUtils;
import com.welridor.sdk.R;
import com.welridor.sdk.TOASdkListener;
import com.welridor.sdk.account.EmailCodeLogin;
import com.welridor.sdk.account.VerificationCodeSender;
import com.welridor.sdk.payment.SdkManager;
import com.welridor.sdk.data.model.UserInfo;
import com.welridor.sdk.utils.IntentUtils;
import com.welridor.sdk.utils.StringUtils;

public class TOAFindPassView extends Activity {

    /**
     * The email and code fields are read fresh on every tap rather than cached.
     */
    private TextView emailText, codeText;
    private Button sendButton;
    /**
     * Holds the most recently started countdown so onDestroy can cancel it.
     */
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.toa_layout_findpass);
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

    @Override
    protected void onDestroy() {
        // A countdown still running would keep updating this finished screen.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    private void initViews() {
        emailText = findViewById(R.id.email_txt);
        codeText = findViewById(R.id.code_txt);
        sendButton = findViewById(R.id.send_button);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The email must be non-blank and match the same pattern the connect screen uses.
                // A failure shows a toast and starts no countdown.
                if (StringUtils.isBlank(emailText.getText().toString())) {
                    ToastUtils.show(R.string.toa_txt_email_is_empty);
                    return;
                } else if (!emailText.getText().toString().matches("^\\w+([-.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$")) {
                    ToastUtils.show(R.string.toa_txt_email_error);
                    return;
                }
                // Disables the send button for 60 seconds and shows the remaining time
                timer = new CountDownTimer(60000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        sendButton.setEnabled(false);
                        // millisUntilFinished / 1000 truncates, so 59,400 ms shows "(59)".
                        sendButton.setText(getString(R.string.toa_btn_send) + "(" + millisUntilFinished / 1000 + ")");
                    }

                    @Override
                    public void onFinish() {
                        // After 60 seconds the button is re-enabled and its plain label restored,
                        // allowing another send.
                        sendButton.setEnabled(true);
                        sendButton.setText(getString(R.string.toa_btn_send));
                    }
                };
                // The countdown starts before the code is requested, so the button stays locked
                // whatever the send's outcome.
                timer.start();
                new VerificationCodeSender(TOAFindPassView.this).sendCode(emailText.getText().toString());
            }

        });
        findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the code is checked here; the email is not re-validated before the login.
                if (StringUtils.isBlank(codeText.getText().toString())) {
                    ToastUtils.show(R.string.toa_txt_enter_verify_code);
                    return;
                }
                EmailCodeLogin emailCodeLogin = new EmailCodeLogin(TOAFindPassView.this, new TOASdkListener.ILoginListener() {
                    @Override
                    public void loginSuccess(UserInfo userInfo) {
                        Intent intent = new Intent(TOAFindPassView.this, TOAResetPassView.class);
                        // The email is read from the field when the login succeeds, so the extra
                        // carries whatever the field holds at that moment. It is stored under the
                        // key "mail", with the reset token under "refreshtoken".
                        intent.putExtra("mail", emailText.getText().toString());
                        intent.putExtra("refreshtoken", userInfo.getResetPwdToken());
                        TOAFindPassView.this.startActivity(intent);
                        // Finishing here removes the recovery screen once the reset screen opens.
                        finish();
                    }

                    // The fail and error callbacks are empty, so a wrong code leaves the screen
                    // unchanged and shows nothing.
                    @Override
                    public void loginFail(UserInfo userInfo) {

                    }

                    @Override
                    public void loginError() {

                    }
                });
                emailCodeLogin.loginWithEmailCode(emailText.getText().toString(), codeText.getText().toString());
            }
        });
        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back always returns to sign-in, whatever the login state.
                Intent intent = new Intent(TOAFindPassView.this, TOASignInView.class);
                TOAFindPassView.this.startActivity(intent);
                finish();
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
                    IntentUtils.sendFeedbackEmail(TOAFindPassView.this);
                }
            });
        }
    }

}
