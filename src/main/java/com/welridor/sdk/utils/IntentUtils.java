/*
 * Launches external activities: a browser view of a URL, an email to the app's support address
 * prefilled with the user id and device info, and this app's store page. A missing handler app is
 * caught in each method rather than passed to the caller.
 */
package com.welridor.sdk.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.welridor.sdk.R;
import com.welridor.sdk.payment.SdkManager;
import com.welridor.sdk.payment.UserCache;

import de.cketti.mailto.EmailIntentBuilder;

public class IntentUtils {

    /**
     * Only ActivityNotFoundException is caught and logged; when no app can open the URL, nothing
     * else happens.
     */
    public static void openUrl(Context context, String url) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    /**
     * 跳转到反馈邮箱
     */
    public static void sendFeedbackEmail(Context context) {
        String feedback = "";
        String uid = UserCache.getInstance().getCurrentUserId();
        // The uid line is added only for a non-null, non-empty current user id; device info always
        // follows, ending with two CRLFs.
        if (uid != null && !"".equals(uid)) {
            feedback += context.getString(R.string.toa_txt_uid)
                    + uid + "\r\n";
        }
        feedback += DeviceUtil.getDeviceInfo(context) + "\r\n\r\n";
        try {
            Intent emailIntent = EmailIntentBuilder.from(context)
                    .to(SdkManager.getInstance().getAppInfo().getSupportMail())
                    .body(feedback)
                    .build();
            // Any exception, including having no email app, is swallowed without logging, so a
            // failed launch is silent.
            context.startActivity(emailIntent);
        } catch (Exception e) {

        }
    }

    /**
     * Opens this app's page in the Google Play Store
     */
    public static void openAppStore(Context context) {
        String launcherPackageName = context.getPackageName();
        // The market: link is opened by an installed store app; if none handles it, the web store
        // URL goes through openUrl, which logs when that also fails.
        try {

            // If the Google Play Store is installed, open the link in Google Play
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + launcherPackageName)));
        } catch (ActivityNotFoundException e) {

            // Else, open the link in a browser
            openUrl(context, "https://play.google.com/store/apps/details?id=" + launcherPackageName);
        }
    }

}
