/* Replacement for the FloatMenu library (no registry serves it): the menu's listener; see FloatLogoMenu. */
package com.yw.game.floatmenu;

public class FloatMenuView {

    public interface OnMenuClickListener {
        void onItemClick(int position, String title);

        void dismiss();
    }
}
