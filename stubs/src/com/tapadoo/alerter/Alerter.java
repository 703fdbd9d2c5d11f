// Stand-in for the Alerter library (not served by a registry): shows a bar with the title and
// text over the top of the activity.
package com.tapadoo.alerter;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Pins a bar with title, text and icon to the top of the content; it stays there, unlike
 * Alerter's, which hides after a set time.
 */
public final class Alerter {
    private final Activity activity;
    private String title = "", text = "";
    private int backgroundColorRes, iconRes;

    private Alerter(Activity activity) {
        this.activity = activity;
    }

    public static Alerter create(Activity activity) { return new Alerter(activity); }

    public Alerter setTitle(String title) { this.title = title; return this; }
    public Alerter setText(String text) { this.text = text; return this; }
    public Alerter setBackgroundColorRes(int colorRes) { this.backgroundColorRes = colorRes; return this; }
    public Alerter setIcon(int iconRes) { this.iconRes = iconRes; return this; }

    public TextView show() {
        TextView bar = new TextView(activity);
        bar.setText(title + "\n" + text);
        bar.setTextColor(0xFFFFFFFF);
        bar.setPadding(32, 32, 32, 32);
        bar.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        if (backgroundColorRes != 0) bar.setBackgroundColor(activity.getResources().getColor(backgroundColorRes));
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        return bar;
    }
}
