/*
 * Shows the entry screen of the sign-in flow, where a terms checkbox gates three paths: email
 * sign-in, sign-up and guest quick start. It also offers an optional support mail link and a
 * tappable terms link. initViews sets the starting state from UserCache and wires every control.
 * updateButtonStates recomputes which buttons are enabled, and whether the guest-limit notice
 * shows, on start and on each checkbox tap. Guest start runs captcha validation through
 * GuestLoginHelper and then asks LoginManager to register a guest. Every navigation starts the
 * next screen and finishes this one, so screens are not stacked.
 */
package com.welridor.sdk.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.hjq.toast.ToastUtils;
import com.welridor.sdk.R;
import com.welridor.sdk.TOASdkListener;
import com.welridor.sdk.payment.GuestLoginHelper;
import com.welridor.sdk.payment.LoginManager;
import com.welridor.sdk.payment.SdkManager;
import com.welridor.sdk.payment.UserCache;
import com.welridor.sdk.utils.DeviceUtil;
import com.welridor.sdk.utils.IntentUtils;
import com.welridor.sdk.utils.StringUtils;

public class TOAMainView extends Activity {

    /**
     * Assigned in onCreate after initViews has run; the click listeners that use it only fire
     * after onCreate returns, so it is set by then.
     */
    private GuestLoginHelper guestLoginHelper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the platform throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.toa_layout_main);
        initViews();
        initGuestLoginHelper();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Super is not called for Back, so the default Activity back handling is skipped and Back
        // does not close this screen; leaving goes through the on-screen controls.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initGuestLoginHelper() {
        this.guestLoginHelper = new GuestLoginHelper(this);
        // Prepares the captcha so that later validate calls from the quick start button have it
        // ready.
        this.guestLoginHelper.initCaptcha();
    }


    /**
     * Besides returning the checkbox state, this shows the terms tip whenever the box is unticked,
     * so each caller that gets false has already shown it.
     */
    private boolean isTermsChecked() {
        if (!((CheckBox) findViewById(R.id.check_btn)).isChecked()) {
            ToastUtils.show(R.string.toa_txt_terms_and_policy_tip);
            return false;
        }
        return true;
    }

    private void updateButtonStates() {
        // Read once so the notice and the quick start button use the same answer.
        boolean guestAllowed = isGuestAllowed();


        if (guestAllowed) {
            findViewById(R.id.guest_limited).setVisibility(View.GONE);
        } else {
            findViewById(R.id.guest_limited).setVisibility(View.VISIBLE);
        }

        // The terms check shows its tip when unticked, so this method also shows the tip on first
        // display and each time the box is unticked.
        if (isTermsChecked()) {
            findViewById(R.id.login_button).setEnabled(true);
            findViewById(R.id.signup_button).setEnabled(true);
            if (guestAllowed) {
                findViewById(R.id.quickstart_button).setEnabled(true);
            } else {
                findViewById(R.id.quickstart_button).setEnabled(false);
            }
        } else {
            findViewById(R.id.login_button).setEnabled(false);
            findViewById(R.id.signup_button).setEnabled(false);
            findViewById(R.id.quickstart_button).setEnabled(false);
        }
    }

    private void initViews() {

        // A non-blank current user id means an account is already signed in, so the terms were
        // agreed: the checkbox is locked ticked, and a back arrow leads to the account screen.
        if (!StringUtils.isBlank(UserCache.getInstance().getCurrentUserId())) {
            ((CheckBox) findViewById(R.id.check_btn)).setChecked(true);
            // Disabled so a signed-in user cannot untick the agreed terms.
            findViewById(R.id.check_btn).setEnabled(false);
            findViewById(R.id.back_img).setVisibility(View.VISIBLE);
            findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(TOAMainView.this, TOAAccountView.class);
                    startActivity(intent);
                    finish();
                }
            });
        } else {
            findViewById(R.id.check_btn).setEnabled(true);
            findViewById(R.id.back_img).setVisibility(View.GONE);
        }


        // A CheckBox toggles before its click listener runs, so updateButtonStates sees the new
        // state.
        findViewById(R.id.check_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateButtonStates();
            }
        });
        // Sets the starting state; for a user with no account the box is unticked, so all three
        // buttons start disabled.
        updateButtonStates();

        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked again on click, so the guard still holds if the button was enabled some
                // other way.
                if (!isTermsChecked()) {
                    return;
                }
                Intent intent = new Intent(TOAMainView.this, TOASignInView.class);
                startActivity(intent);
                finish();
            }
        });

        findViewById(R.id.signup_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isTermsChecked()) {
                    return;
                }
                Intent intent = new Intent(TOAMainView.this, TOASignupView.class);
                startActivity(intent);
                finish();
            }
        });

        findViewById(R.id.quickstart_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (!isTermsChecked()) {
                    return;
                }
                // Disabled before the asynchronous validation so repeat taps cannot start a second
                // validation.
                v.setEnabled(false);
                guestLoginHelper.validate(new TOASdkListener.IBaseListener() {
                    @Override
                    public void success(String guestToken) {
                        // Stays disabled on success while the guest registration runs.
                        v.setEnabled(false);
                        LoginManager.getInstance().registerGuest(TOAMainView.this, true, guestToken);
                    }

                    @Override
                    public void fail(String error) {
                        // Re-enabled only on failure, so the user can try again.
                        v.setEnabled(true);
                    }
                });
            }
        });


        // The support link is hidden unless SdkManager reports that support mail is required.
        if (!SdkManager.getInstance().isSupportMailRequired()) {
            findViewById(R.id.support_txt).setVisibility(View.GONE);
        } else {
            findViewById(R.id.support_txt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentUtils.sendFeedbackEmail(TOAMainView.this);
                }
            });
        }


        // Range of the clickable terms link inside the localized terms text, per language
        int indexStart;
        int indexEnd;
        // Prefix matching means any language value starting with one of these two-letter codes
        // picks its range; every other value takes the default of 25 to 43.
        String language = DeviceUtil.getLanguage();

        if (language.startsWith("fr")) {
            indexStart = 21;
            indexEnd = 58;
        } else if (language.startsWith("de")) {
            indexStart = 13;
            indexEnd = 62;
        } else if (language.startsWith("pt")) {
            indexStart = 21;
            indexEnd = 39;
        } else if (language.startsWith("ru")) {
            indexStart = 27;
            indexEnd = 48;
        } else if (language.startsWith("in")) {
            indexStart = 33;
            indexEnd = 54;
        } else if (language.startsWith("zh")) {
            indexStart = 8;
            indexEnd = 17;
        } else if (language.startsWith("ko")) {
            indexStart = 3;
            indexEnd = 23;
        } else if (language.startsWith("ja")) {
            indexStart = 0;
            indexEnd = 15;
        } else if (language.startsWith("es")) {
            indexStart = 22;
            indexEnd = 42;
        } else if (language.startsWith("vi")) {
            indexStart = 29;
            indexEnd = 53;
        } else if (language.startsWith("th")) {
            indexStart = 19;
            indexEnd = 41;
        } else if (language.startsWith("it")) {
            indexStart = 21;
            indexEnd = 43;
        } else {
            indexStart = 25;
            indexEnd = 43;
        }
        TextView textView = findViewById(R.id.check_txt);
        String termPriText = getString(R.string.toa_txt_terms_and_policy);

        // Only the end is limited to the text length; for example, a 40-character text with the
        // default end of 43 gets an end of 40.
        if (indexEnd > termPriText.length()) {
            indexEnd = termPriText.length();
        }
        SpannableString spannableString = new SpannableString(termPriText);
        ClickableSpan clickableSpan = new ClickableSpan() {
            public void updateDrawState(TextPaint textPaint) {
                super.updateDrawState(textPaint);
                // Draws the link in the sign-up colour with no underline.
                textPaint.setColor(TOAMainView.this.getResources().getColor(R.color.toa_color_signup));
                textPaint.setUnderlineText(false);
            }

            public void onClick(View widget) {
                Intent intent = new Intent(TOAMainView.this, TOAPolicyView.class);
                startActivity(intent);
                // This screen finishes, so the policy screen returns by starting a new main
                // screen.
                finish();
            }
        };
        // INCLUSIVE_INCLUSIVE makes text inserted at either edge of the range part of the link.
        spannableString.setSpan(clickableSpan, indexStart, indexEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        // A transparent highlight keeps a tap on the link from tinting the text.
        textView.setHighlightColor(getResources().getColor(android.R.color.transparent));
        textView.setText(spannableString);
        // Without LinkMovementMethod the ClickableSpan would never receive taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

    }


    /**
     * A first guest is always allowed; after that, the count must stay below the configured limit.
     * With a limit of 3, counts 0 to 2 give true and 3 gives false. With a limit of 0, only a
     * count of 0 gives true.
     */
    private boolean isGuestAllowed() {
        int guestCount = UserCache.getInstance().getGuestCount();
        if (guestCount == 0 || guestCount < SdkManager.getInstance().getAppInfo().getEnableMultiGuestAccount()) {
            return true;
        }
        return false;
    }

}
