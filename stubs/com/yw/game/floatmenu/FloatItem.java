/* Replacement for the FloatMenu library (no registry serves it): one menu item; see FloatLogoMenu. */
package com.yw.game.floatmenu;

import android.graphics.Bitmap;

public class FloatItem {
    public String title;
    public int titleColor;
    public int bgColor;
    public Bitmap icon;
    /**
     * The item shows a red dot while this is not "0".
     */
    public String dotNum = "0";

    public FloatItem(String title, int titleColor, int bgColor, Bitmap icon) {
        this.title = title;
        this.titleColor = titleColor;
        this.bgColor = bgColor;
        this.icon = icon;
    }
}
