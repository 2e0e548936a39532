/*
 * Replacement for the FloatMenu library (no registry serves it): a logo floating over the
 * activity at the given edge (0 left, 1 right). A tap on the logo opens the items (icon, title,
 * and a red dot while dotNum is not "0"); a tap on an item closes the menu and calls
 * onItemClick(position, title); closing calls dismiss().
 */
package com.yw.game.floatmenu;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class FloatLogoMenu {
    private final Builder builder;
    private final FrameLayout root;
    private final ImageView logoView;
    private final LinearLayout menuLayout;

    private FloatLogoMenu(Builder builder) {
        this.builder = builder;
        Activity activity = builder.activity;
        root = (FrameLayout) activity.getWindow().getDecorView();
        int edge = (builder.location == 1 ? Gravity.END : Gravity.START) | Gravity.CENTER_VERTICAL;

        logoView = new ImageView(activity);
        logoView.setImageBitmap(builder.logo);
        logoView.setBackground(builder.bgDrawable);
        logoView.setContentDescription("float menu");
        // The logo only reacts to taps and stays at the edge given by location; in the FloatMenu
        // library the user can drag the logo, which then moves to the nearest side.
        logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMenu();
            }
        });
        root.addView(logoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, edge));

        menuLayout = new LinearLayout(activity);
        GradientDrawable menuBg = new GradientDrawable();
        menuBg.setColor(builder.backMenuColor);
        menuBg.setCornerRadius(builder.circleMenuBg ? 48 * activity.getResources().getDisplayMetrics().density : 0);
        menuLayout.setBackground(menuBg);
        menuLayout.setVisibility(View.GONE);
        root.addView(menuLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, edge));
    }

    private void openMenu() {
        menuLayout.removeAllViews();
        for (int i = 0; i < builder.items.size(); i++) {
            menuLayout.addView(itemView(i, builder.items.get(i)));
        }
        logoView.setVisibility(View.GONE);
        menuLayout.setVisibility(View.VISIBLE);
    }

    private View itemView(final int position, final FloatItem item) {
        Activity activity = builder.activity;
        LinearLayout itemLayout = new LinearLayout(activity);
        itemLayout.setOrientation(LinearLayout.VERTICAL);
        itemLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = (int) (8 * activity.getResources().getDisplayMetrics().density);
        itemLayout.setPadding(padding, padding, padding, padding);
        ImageView icon = new ImageView(activity);
        icon.setImageBitmap(item.icon);
        itemLayout.addView(icon);
        TextView title = new TextView(activity);
        title.setText(item.title);
        title.setTextColor(item.titleColor);
        itemLayout.addView(title);
        if (!"0".equals(item.dotNum)) {
            TextView dot = new TextView(activity);
            dot.setText(builder.drawRedPointNum ? item.dotNum : "");
            dot.setTextColor(Color.WHITE);
            dot.setMinWidth(padding);
            dot.setMinHeight(padding);
            dot.setBackgroundColor(Color.RED);
            itemLayout.addView(dot);
        }
        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
                builder.listener.onItemClick(position, item.title);
            }
        });
        return itemLayout;
    }

    private void closeMenu() {
        menuLayout.setVisibility(View.GONE);
        logoView.setVisibility(View.VISIBLE);
        builder.listener.dismiss();
    }

    public void show() {
        logoView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        if (menuLayout.getVisibility() == View.VISIBLE) {
            closeMenu();
        }
        logoView.setVisibility(View.GONE);
    }

    public void destoryFloat() {
        root.removeView(logoView);
        root.removeView(menuLayout);
    }

    public static class Builder {
        private Activity activity;
        private Bitmap logo;
        private boolean circleMenuBg;
        private int backMenuColor;
        private Drawable bgDrawable;
        private List<FloatItem> items = new ArrayList<>();
        private int location;
        private boolean drawRedPointNum;
        private FloatMenuView.OnMenuClickListener listener;

        public Builder withActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder logo(Bitmap logo) {
            this.logo = logo;
            return this;
        }

        public Builder drawCicleMenuBg(boolean circle) {
            this.circleMenuBg = circle;
            return this;
        }

        public Builder backMenuColor(int color) {
            this.backMenuColor = color;
            return this;
        }

        public Builder setBgDrawable(Drawable drawable) {
            this.bgDrawable = drawable;
            return this;
        }

        public Builder setFloatItems(List<FloatItem> items) {
            this.items = items;
            return this;
        }

        public Builder defaultLocation(int location) {
            this.location = location;
            return this;
        }

        public Builder drawRedPointNum(boolean drawNum) {
            this.drawRedPointNum = drawNum;
            return this;
        }

        public FloatLogoMenu showWithListener(FloatMenuView.OnMenuClickListener listener) {
            this.listener = listener;
            return new FloatLogoMenu(this);
        }
    }
}
