/*
 * Shows a non-cancelable dialog with a guest account's email and password, and optionally a
 * support mail address, then draws the dialog's root layout into a bitmap and saves it as an image
 * named after the current user id. Below API level Q it first checks the image permission through
 * XXPermissions: if granted it captures at once, otherwise it requests the permission and the
 * callbacks route to captureAndSave or showSaveState. showSaveState switches the tip text and
 * button between permanently denied, permission needed and saved. setAccount has to run before the
 * dialog is shown, because onCreate reads the stored credentials only once.
 */
package com.welridor.sdk.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.welridor.sdk.R;
import com.welridor.sdk.data.model.AppInfo;
import com.welridor.sdk.payment.SdkManager;
import com.welridor.sdk.payment.UserCache;
import com.welridor.sdk.utils.ImageUtils;

import java.util.List;

public class GuestAlertDialog extends AlertDialog {
    /**
     * Kept for the permission checks and requests, the resource and display-metric lookups and the
     * image save, all of which run after construction.
     */
    private Context context;
    /**
     * Copied into the views only inside setupContent, so changing it after onCreate leaves the
     * displayed text unchanged.
     */
    private String email;
    private String password;
    /**
     * Assigned in setupContent before any permission check, because captureAndSave and the
     * permission callbacks call showSaveState, which uses both fields.
     */
    private TextView tipText;
    private Button tipButton;

    public GuestAlertDialog(Context context) {
        super(context, R.style.TOASdk_Dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.toa_layout_guestalert);
        // Back presses and outside touches do not close the dialog; in this class it closes
        // through dismissIfShowing, either from the tip button in the denied state or from the
        // timer after a save.
        this.setCancelable(false);
        this.setupContent();
    }

    /**
     * 刷新布局显示
     */
    private void setupContent() {
        TextView emailText = this.findViewById(R.id.email_txt);
        emailText.setText(this.email);
        TextView pwdText = this.findViewById(R.id.password_txt);
        pwdText.setText(this.password);
        // When a support mail is required but getAppInfo returns null, the support view stays
        // visible with whatever text the layout gives it.
        if(!SdkManager.getInstance().isSupportMailRequired()) {
            this.findViewById(R.id.support_txt).setVisibility(View.GONE);
        }
        else {
            AppInfo info = SdkManager.getInstance().getAppInfo();
            if(info != null) {
                TextView supportText = this.findViewById(R.id.support_txt);
                supportText.setText(info.getSupportMail());
            }
        }
        // These lookups must come before the permission branch below, since that branch can reach
        // showSaveState synchronously or through callbacks.
        this.tipText = this.findViewById(R.id.tip_txt);
        this.tipButton = this.findViewById(R.id.tip_button);
        // 储存权限检测
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // 需要存储权限检测
            if(XXPermissions.isGranted(this.context, Permission.READ_MEDIA_IMAGES)) {
                // 有存储权限，直接进行截图
                this.captureAndSave(true);
            }
            else {
                // 需要检测图片权限
                this.requestStoragePermission();
            }
        }
        else {
            // 不需要存储权限检测，直接进行截图
            this.captureAndSave(true);
        }
    }

    /**
     * 设置账号密码
     * @param email 账号
     * @param password 密码
     */
    public void setAccount(String email, String password) {
        // Only stores the values; nothing is redrawn, so a call after onCreate has no visible
        // effect.
        this.email = email;
        this.password = password;
    }

    /**
     * 获取页面截图并保存
     * @param showSuccessState 是否显示保存成功的状态
     */
    private void captureAndSave(final boolean showSuccessState) {
        // 保存界面截图，需在有图片写入权限后执行
        this.findViewById(R.id.guestpopup_root).post(new Runnable() {
            @Override
            public void run() {
                // 获取控制区域
                LinearLayout rootLayout = GuestAlertDialog.this.findViewById(R.id.guestpopup_root);
                // The work is posted to the root view so it runs on a later pass of the UI queue,
                // by which time layout has usually given the view a size; a zero size still leads
                // to the fallback below.
                int width = rootLayout.getWidth();
                int height = rootLayout.getHeight();
                //如果控制区域的尺寸无法获取，则使用默认屏幕尺寸作为创建Bitmap对象的尺寸
                if(width <= 0 || height <= 0) {
                    // With a fallback of, say, 1080 by 2340 pixels, the bitmap takes the full
                    // screen size even if the layout is smaller, and the unused area stays
                    // transparent.
                    DisplayMetrics dm = GuestAlertDialog.this.context.getResources().getDisplayMetrics();
                    width = dm.widthPixels;
                    height = dm.heightPixels;
                }
                //创建一个尺寸等于控制区域的Bitmap对象
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                //将控制区域绘制到Bitmap上
                Canvas canvas = new Canvas(bitmap);
                // Draws the whole view tree into the bitmap, so the saved image shows the
                // credentials as displayed; for user id 1024 the file name passed to saveBitmap is
                // "1024.jpg".
                rootLayout.draw(canvas);
                //将Bitmap写入指定路径的文件
                ImageUtils.saveBitmap(GuestAlertDialog.this.context, bitmap, UserCache.getInstance().getCurrentUserId() + ".jpg");
                //提示成功提示
                if(showSuccessState) {
                    // The saved state is shown without checking the outcome of saveBitmap.
                    GuestAlertDialog.this.showSaveState(1);
                }
            }
        });
    }

    /**
     * 显示保存相关的信息提示
     * @param code -1:存储权限被永久拒绝<br>
     *             0:请求存储权限<br>
     *             1:存储成功
     */
    private void showSaveState(int code) {
        // Codes follow the Javadoc; any other value leaves the tip views unchanged.
        switch (code) {
            // Permanently denied: the button closes the dialog without a saved image, since no
            // further request is made.
            case -1:
                this.tipText.setVisibility(View.VISIBLE);
                this.tipButton.setVisibility(View.VISIBLE);
                this.tipText.setText(R.string.toa_txt_tip_save_screenshots);
                this.setTextColorRes(this.tipText, R.color.toa_color_loginout);
                this.tipButton.setText(R.string.toa_btn_confim_and_save);
                this.setButtonBackground(this.tipButton, R.drawable.toa_selector_signin);
                this.tipButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GuestAlertDialog.this.dismissIfShowing();
                    }
                });
                break;
            // Permission still needed: each tap of the button starts a new request, whose
            // callbacks can return to this state.
            case 0:
                this.tipText.setVisibility(View.VISIBLE);
                this.tipButton.setVisibility(View.VISIBLE);
                this.tipText.setText(R.string.toa_txt_need_store_permission);
                this.setTextColorRes(this.tipText, R.color.toa_color_signin);
                this.tipButton.setText(R.string.toa_btn_save);
                this.setButtonBackground(this.tipButton, R.drawable.toa_selector_signup);
                this.tipButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GuestAlertDialog.this.requestStoragePermission();
                    }
                });
                break;
            // Saved: the button is hidden and the dialog closes itself after 3000 ms through
            // SdkManager.runDelayed.
            case 1:
                this.tipText.setVisibility(View.VISIBLE);
                this.tipButton.setVisibility(View.GONE);
                this.tipText.setText(R.string.toa_txt_account_save_tip);
                this.setTextColorRes(this.tipText, R.color.toa_color_playgame);
                SdkManager.getInstance().runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        GuestAlertDialog.this.dismissIfShowing();
                    }
                }, 3000L);
                break;
            default:
                break;
        }
    }

    /**
     * 申请读写权限
     */
    private void requestStoragePermission() {
        // onGranted captures if every permission or at least this one was granted, otherwise it
        // falls back to state 0; onDenied picks state -1 or 0 as below.
        XXPermissions.with(this.context)
                .permission(Permission.READ_MEDIA_IMAGES)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if(all || permissions.contains(Permission.READ_MEDIA_IMAGES)) {
                            GuestAlertDialog.this.captureAndSave(true);
                        }
                        else {
                            GuestAlertDialog.this.showSaveState(0);
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // never means the user blocked further prompts, so the denied state is
                        // shown; otherwise state 0 is shown only when the denied list names this
                        // permission, and no view changes if it does not.
                        if(never) {
                            GuestAlertDialog.this.showSaveState(-1);
                        }
                        else {
                            if(permissions.contains(Permission.READ_MEDIA_IMAGES)) {
                                GuestAlertDialog.this.showSaveState(0);
                            }
                        }
                    }
                });
    }

    /**
     * Context.getDrawable exists from API 21; older levels go through Resources.
     */
    private void setButtonBackground(Button btn, int res) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            btn.setBackground(this.context.getDrawable(res));
        }
        else {
            btn.setBackground(this.context.getResources().getDrawable(res));
        }
    }

    /**
     * Context.getColor exists from API 23; older levels go through Resources.
     */
    private void setTextColorRes(TextView tv, int res) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tv.setTextColor(this.context.getColor(res));
        }
        else {
            tv.setTextColor(this.context.getResources().getColor(res));
        }
    }

    /**
     * The guard keeps a delayed call from dismissing a dialog that is already gone.
     */
    private void dismissIfShowing() {
        if(this.isShowing()) {
            this.dismiss();
        }
    }
}
