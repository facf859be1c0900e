// Stand-in for NotificationBadge (com.nex3z.notificationbadge): a small red round counter; an
// empty badge (number 0 or clear()) draws nothing.
package com.nex3z.notificationbadge;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Extends TextView here, while the library's badge is a FrameLayout holding separate text and
 * background views and animates count changes.
 */
public class NotificationBadge extends TextView {

    private static final int MAX = 99;

    public NotificationBadge(Context context) {
        this(context, null);
    }

    public NotificationBadge(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        setPadding(pad, 0, pad, 0);
        setMinWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
        showBackground();
    }

    /** Shows the count ("99+" above 99); 0 or less empties the badge. */
    public void setNumber(int number) {
        if (number <= 0) clear();
        else setText(number > MAX ? MAX + "+" : String.valueOf(number));
    }

    public void setText(String text) {
        super.setText(text);
    }

    public void clear() {
        super.setText("");
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        showBackground();
    }

    private void showBackground() {
        if (getText() == null || getText().length() == 0) {
            setBackground(null);
        } else {
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.parseColor("#F44336"));
            bg.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()));
            setBackground(bg);
        }
    }
}
