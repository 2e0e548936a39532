/*
 * Shows the signed-in account screen, filled from the current user in UserCache. loadUserInfo sets
 * the display name and picks between the bind button and the reset-password button from the user's
 * bind status. If there is no current user, it opens the main screen instead. Tapping the account
 * row toggles a drop-down list of users. Picking one from that list calls onSelected, which
 * collapses the row and runs loadUserInfo again. The play, bind, reset and logout buttons each
 * start their next step and then finish this activity; a guest on reset gets a toast and stays
 * here.
 */
package com.welridor.sdk.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hjq.toast.ToastUtils;
import com.welridor.sdk.R;
import com.welridor.sdk.account.SessionLogin;
import com.welridor.sdk.payment.LoginManager;
import com.welridor.sdk.payment.SdkManager;
import com.welridor.sdk.payment.UserCache;
import com.welridor.sdk.ui.UserListAdapter;
import com.welridor.sdk.ui.UserListPopup;
import com.welridor.sdk.data.model.UserInfo;
import com.welridor.sdk.utils.IntentUtils;

public class TOAAccountView extends Activity implements UserListAdapter.OnUserSelectedListener {

    /**
     * The user list, built once in initViews and shown by setExpanded(true); it reports a chosen
     * entry back through onSelected.
     */
    private UserListPopup accountPopup;
    private RelativeLayout accountLayout;
    private ImageView arrowView;
    /**
     * Whether the list is meant to be open: the account row's click flips it and onSelected sets
     * it back to false.
     */
    private boolean expanded = false;

    /**
     * Fills the screen from UserCache's current user. It runs at the end of initViews and after
     * each list selection, so the views it looks up must already be inflated.
     */
    private void loadUserInfo() {
        UserInfo userInfo = UserCache.getInstance().getCurrentUser();
        // With no current user there is nothing to show, so this opens the main screen and
        // finishes, skipping the name and button setup below.
        if (null == userInfo) {
            Intent intent = new Intent(this, TOAMainView.class);
            startActivity(intent);
            finish();
        } else {
            int bindStatus = userInfo.getBindStatus();
            String showName = UserCache.getInstance().getCurrentUser().getShowName();
            // Statuses 0 and 1 show the bind button and hide reset; any other value, such as 2,
            // swaps the two.
            if (bindStatus == 0 || bindStatus == 1) {
                findViewById(R.id.bind_button).setVisibility(View.VISIBLE);
                findViewById(R.id.reset_pwd_button).setVisibility(View.GONE);
            } else {
                // These results are not shown anywhere
                getString(R.string.toa_txt_already_conect_email);
                if (bindStatus == 2) {
                    UserCache.getInstance().getCurrentUser().getEmail();
                }
                findViewById(R.id.bind_button).setVisibility(View.GONE);
                findViewById(R.id.reset_pwd_button).setVisibility(View.VISIBLE);
            }
            // The name is set after the buttons on either branch, so a reload after a list
            // selection always refreshes it.
            TextView textView = findViewById(R.id.user_name);
            textView.setText(showName);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or the platform throws once content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.toa_layout_accountlist);
        // initViews runs only after setContentView, because every findViewById it makes needs the
        // inflated layout.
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
        arrowView = findViewById(R.id.arrow_down);
        // The support link is hidden unless SdkManager says support mail is required; when shown,
        // a tap opens a feedback email.
        if (!SdkManager.getInstance().isSupportMailRequired()) {
            findViewById(R.id.support_txt).setVisibility(View.GONE);
        } else {
            findViewById(R.id.support_txt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    IntentUtils.sendFeedbackEmail(TOAAccountView.this);
                }
            });
        }
        findViewById(R.id.play_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts a token login that reports to LoginManager's listener, then finishes at
                // once without waiting for the result.
                SessionLogin sessionLogin = new SessionLogin(TOAAccountView.this, LoginManager.getInstance().getListener());
                sessionLogin.loginWithToken();
                finish();
            }
        });

        accountLayout = findViewById(R.id.account_layout);
        accountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap inverts the stored state, so taps alternate between opening and closing
                // the list.
                setExpanded(!expanded);
            }
        });
        findViewById(R.id.bind_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TOAAccountView.this, TOAConnectView.class);
                TOAAccountView.this.startActivity(intent);
                finish();
            }
        });
        findViewById(R.id.reset_pwd_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guests get a toast and stay on this screen; other users move to the
                // change-password screen.
                if (UserCache.getInstance().isGuest(UserCache.getInstance().getCurrentUserId())) {
                    ToastUtils.show(R.string.toa_txt_guest_user_cannot_change_pwd);
                } else {
                    Intent intent = new Intent(TOAAccountView.this, TOAChangePassView.class);
                    TOAAccountView.this.startActivity(intent);
                    finish();
                }
            }
        });
        findViewById(R.id.logout_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout only opens the main screen and finishes; this handler changes no user
                // state.
                Intent intent = new Intent(TOAAccountView.this, TOAMainView.class);
                TOAAccountView.this.startActivity(intent);
                finish();
            }
        });
        TextView logoutText = findViewById(R.id.logout_button);
        // Paint.setFlags replaces the whole flag set, so underline becomes the paint's only flag.
        logoutText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);


        UserListAdapter userListAdapter = new UserListAdapter(this);

        // The popup sizes itself to its content and uses the same background drawable the account
        // row takes when expanded.
        accountPopup = new UserListPopup(this);
        accountPopup.setAdapter(userListAdapter);
        accountPopup.setListener(this);
        accountPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        accountPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Context.getDrawable exists from API 21; older versions fall back to the Resources
        // overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            accountPopup.setBackgroundDrawable(this.getDrawable(R.drawable.toa_shape_bg));
        } else {
            accountPopup.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.toa_shape_bg));
        }
        accountPopup.update();
        // Runs last, after all listeners are set, because it may finish the activity when no user
        // is cached.
        loadUserInfo();
    }

    /**
     * Keeps the arrow icon, row background and popup in step with the expanded flag. Opening swaps
     * to the up icon and shows the list; closing only restores the down icon and the selector
     * background.
     */
    private void setExpanded(boolean show) {
        expanded = show;
        if (show) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                arrowView.setImageDrawable(this.getDrawable(R.drawable.toa_icon_up));
            } else {
                arrowView.setImageDrawable(this.getResources().getDrawable(R.drawable.toa_icon_up));
            }
            accountLayout.setBackgroundResource(R.drawable.toa_shape_bg);
            // Drops the list under the account row, shifted up by 2 pixels.
            accountPopup.showAsDropDown(accountLayout, 0, -2);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                arrowView.setImageDrawable(this.getDrawable(R.drawable.toa_icon_down));
            } else {
                arrowView.setImageDrawable(this.getResources().getDrawable(R.drawable.toa_icon_down));
            }
            accountLayout.setBackgroundResource(R.drawable.toa_selector_bg);
        }
    }

    /**
     * The selected index is not used here: loadUserInfo re-reads whatever UserCache now reports as
     * the current user.
     */
    @Override
    public void onSelected(int selectIndex) {
        setExpanded(false);
        loadUserInfo();
    }
}
