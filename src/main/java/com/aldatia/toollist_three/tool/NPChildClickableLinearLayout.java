/*
 * LinearLayout whose children can be cut off from touch input. After setChildClickable(false),
 * onInterceptTouchEvent returns true, so the layout takes every touch and its children receive
 * none. With the default value, touches pass to the children as usual.
 */
package com.aldatia.toollist_three.tool;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class NPChildClickableLinearLayout extends LinearLayout {
    private boolean childClickable = true;

    public NPChildClickableLinearLayout(Context context) {
        super(context);
    }

    public NPChildClickableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NPChildClickableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NPChildClickableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false while childClickable is true leaves touch dispatch on the standard
        // LinearLayout path.
        return !childClickable;
    }

    public void setChildClickable(boolean clickable) {
        this.childClickable = clickable;
    }
}
