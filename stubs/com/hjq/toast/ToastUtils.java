/*
 * Replacement for the hjq Toaster library (no registry serves it): shows an android.widget.Toast
 * in the style given to init, at the gravity from setGravity, on the main thread.
 */
package com.hjq.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.hjq.toast.style.WhiteToastStyle;

public final class ToastUtils {
    private static Application application;
    private static WhiteToastStyle style;
    private static int gravity = Gravity.BOTTOM;
    private static int xOffset;
    private static int yOffset;

    public static void init(Application app, WhiteToastStyle toastStyle) {
        application = app;
        style = toastStyle;
    }

    public static void setGravity(int toastGravity, int x, int y) {
        gravity = toastGravity;
        xOffset = x;
        yOffset = y;
    }

    public static void show(int id) {
        show(application.getText(id));
    }

    public static void show(final CharSequence text) {
        Runnable action = new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(application, text, Toast.LENGTH_SHORT);
                toast.setView(style.createView(application, text));
                toast.setGravity(gravity, xOffset, yOffset);
                toast.show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            new Handler(Looper.getMainLooper()).post(action);
        }
    }
}
