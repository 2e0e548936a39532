/*
 * Builds and controls a floating logo menu over an activity. The account entry always comes first,
 * and support and website entries are added depending on the AppInfo held by the SDK manager. The
 * constructor builds the item list once. show creates the menu on its first call and reshows it
 * after that, then one second later refreshes the account entry's dot from the cached current
 * user. Clicks are routed by position to the account screen, a feedback email or an external URL.
 * hide only hides the menu, while destroy drops both the menu and the activity reference.
 */
package com.welridor.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.welridor.sdk.R;
import com.welridor.sdk.payment.SdkManager;
import com.welridor.sdk.payment.UserCache;
import com.welridor.sdk.data.model.AppInfo;
import com.welridor.sdk.data.model.UserInfo;
import com.welridor.sdk.utils.IntentUtils;
import com.welridor.sdk.utils.StringUtils;
import com.welridor.sdk.view.TOAAccountView;
import com.yw.game.floatmenu.FloatItem;
import com.yw.game.floatmenu.FloatLogoMenu;
import com.yw.game.floatmenu.FloatMenuView;

import java.util.ArrayList;

public class FloatMenuHelper {
    /**
     * Final and filled only in the constructor; index 0 is always the account entry, which
     * updateBindDot relies on.
     */
    private final ArrayList<FloatItem> floatItems = new ArrayList<>();
    private Activity activity;
    private FloatLogoMenu floatMenu;

    public FloatMenuHelper(Activity activity) {
        this.activity = activity;
        ArrayList<String> titleStrings = new ArrayList<>();
        titleStrings.add(activity.getString(R.string.toa_txt_uc_account));
        ArrayList<Integer> imgIntegers = new ArrayList<>();
        imgIntegers.add(R.drawable.toa_icon_account);
        AppInfo appInfo = SdkManager.getInstance().getAppInfo();
        // Titles and icons are always added together, so index i of one list matches index i of
        // the other.
        if (SdkManager.getInstance().isSupportMailRequired()) {
            titleStrings.add(activity.getString(R.string.toa_txt_uc_support));
            imgIntegers.add(R.drawable.toa_icon_support);
        }
        // The website entry needs a non-blank website and a store status other than 2; if both
        // optional entries are skipped, the menu holds only the account entry.
        if (!StringUtils.isBlank(appInfo.getWebsite()) && appInfo.getStoreStatus() != 2) {
            titleStrings.add(activity.getString(R.string.toa_txt_uc_discord));
            imgIntegers.add(R.drawable.toa_icon_discord);
        }
        for (int i = 0; i < titleStrings.size(); i++) {
            // Both colors are 0x99000000, which is black at alpha 0x99 (153 of 255, about 60%
            // opaque). Icons are decoded from the SDK manager's activity resources, not from the
            // activity passed in.
            FloatItem item = new FloatItem(titleStrings.get(i), 0x99000000, 0x99000000,
                    BitmapFactory.decodeResource(SdkManager.getInstance().activity.getResources(), imgIntegers.get(i)));
            floatItems.add(item);
        }
    }

    private void updateBindDot() {
        // Index 0 always exists because the constructor always adds the account entry; when no
        // user is cached, the dot is left as it was.
        FloatItem accountItem = floatItems.get(0);
        if (accountItem != null) {
            UserInfo currentUser = UserCache.getInstance().getCurrentUser();
            if (currentUser != null) {
                // An unbound user (bind type 0) gets dotNum "1", and a bound user gets "0".
                if (currentUser.getBindStatus() == 0) {
                    accountItem.dotNum = String.valueOf(1);
                } else {
                    accountItem.dotNum = String.valueOf(0);
                }
            }
        }
    }

    public void show() {
        if (floatMenu == null) {
            floatMenu = new FloatLogoMenu.Builder()
                    .withActivity(activity)
                    .logo(BitmapFactory.decodeResource(SdkManager.getInstance().activity.getResources(), R.drawable.toa_icon_float))
                    .drawCicleMenuBg(true)
                    .backMenuColor(0xFFE4E3E1)
                    .setBgDrawable(SdkManager.getInstance().activity.getResources().getDrawable(R.drawable.toa_shape_float))
                    .setFloatItems(floatItems)
                    .defaultLocation(0)
                    .drawRedPointNum(false)
                    .showWithListener(new FloatMenuView.OnMenuClickListener() {

                        @Override
                        public void onItemClick(int position, String title) {
                            // Positions follow the order in which the constructor added the items.
                            if (position == 0) {//account center
                                Intent intent = new Intent(SdkManager.getInstance().activity, TOAAccountView.class);
                                SdkManager.getInstance().activity.startActivity(intent);
                            } else if (position == 1) {
                                if (!StringUtils.isBlank(SdkManager.getInstance().getAppInfo().getSupportMail())) {
                                    IntentUtils.sendFeedbackEmail(activity);
                                } else if (!TextUtils.isEmpty(SdkManager.getInstance().getAppInfo().getWebsite())) {
                                    IntentUtils.openUrl(SdkManager.getInstance().activity, SdkManager.getInstance().getAppInfo().getWebsite());
                                }
                            } else if (position == 2) {//discord
                                IntentUtils.openUrl(SdkManager.getInstance().activity, SdkManager.getInstance().getAppInfo().getWebsite());
                            }
                        }

                        @Override
                        public void dismiss() {

                        }
                    });
        } else {
            // An existing menu is reused, so the items and click handling set on the first show
            // stay in place.
            floatMenu.show();
        }
        // Posted to the main thread one second (1000 ms) after every show, whether the menu was
        // just built or only reshown.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                updateBindDot();
            }
        }, 1000);
    }

    /**
     * Clears both references so the helper no longer holds the activity; a second call skips
     * destoryFloat because floatMenu is already null.
     */
    public void destroy() {
        if (floatMenu != null) {
            floatMenu.destoryFloat();
        }
        floatMenu = null;
        activity = null;
    }

    /**
     * Does nothing before the first show or after destroy, since floatMenu is null at those times.
     */
    public void hide() {
        if (floatMenu != null) {
            floatMenu.hide();
        }
    }
}
