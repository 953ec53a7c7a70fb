/*
 * Stand-in for the badge view library's BadgeView: a TextView shown over the target view's parent
 * when show() is called.
 */
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {
    /** Any other position puts the badge at the top right. */
    public static final int POSITION_CENTER = 5;
    private final View target;
    private int badgePosition;

    public BadgeView(Context context, View target) {
        super(context);
        this.target = target;
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.RED);
        setVisibility(View.GONE);
    }

    public void setBadgePosition(int position) {
        badgePosition = position;
    }

    public void show() {
        if (getParent() == null && target.getParent() instanceof ViewGroup) {
            int gravity = badgePosition == POSITION_CENTER ? Gravity.CENTER : Gravity.TOP | Gravity.END;
            ((ViewGroup) target.getParent()).addView(this, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, gravity));
        }
        setVisibility(View.VISIBLE);
    }
}
