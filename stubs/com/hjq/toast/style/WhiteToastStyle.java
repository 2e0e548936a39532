/* Replacement for the hjq Toaster library's white style: a white rounded toast with dark text. */
package com.hjq.toast.style;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

public class WhiteToastStyle {

    public View createView(Context context, CharSequence text) {
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(8 * density);
        TextView textView = new TextView(context);
        textView.setBackground(background);
        textView.setTextColor(0xFF222222);
        textView.setTextSize(14);
        int padding = (int) (12 * density);
        textView.setPadding(padding * 2, padding, padding * 2, padding);
        textView.setText(text);
        return textView;
    }
}
