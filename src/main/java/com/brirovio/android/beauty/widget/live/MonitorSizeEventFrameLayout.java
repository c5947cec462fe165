/*
 * Infers whether the soft keyboard is showing from changes in the height this layout is offered
 * during measurement. When the height shrinks, it marks the keyboard as shown and posts the opened
 * event; if the top activity is the live activity, its window also gets a white background. When
 * the height grows, all three are reversed. Measurement then continues as normal.
 */
package com.brirovio.android.beauty.widget.live;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.activity.LiveActivity;
import com.brirovio.android.beauty.lib.ActivityStack;
import com.brirovio.android.beauty.lib.event.EventCenter;
import com.brirovio.android.beauty.lib.event.EventType;
import com.brirovio.android.beauty.lib.util.KeyboardUtil;

public class MonitorSizeEventFrameLayout extends FrameLayout {
    private int lastHeight;

    public MonitorSizeEventFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        // The first measure only records a baseline, since lastHeight starts at 0, and an
        // unchanged height does nothing; e.g. 1920 then 1100 counts as opened, and 1100 then 1920
        // counts as closed.
        if (lastHeight != 0) {
            if (measuredHeight < lastHeight) {
                KeyboardUtil.setKeyboardShown(true);
                EventCenter.getInstance().post(EventType.INPUT_METHOD_OPENED);
                Activity currentActivity = ActivityStack.getInstance().getCurrentActivity();
                if (currentActivity instanceof LiveActivity) {
                    currentActivity.getWindow().getDecorView().setBackgroundResource(R.drawable.white);
                }
            } else if (measuredHeight > lastHeight) {
                KeyboardUtil.setKeyboardShown(false);
                EventCenter.getInstance().post(EventType.INPUT_METHOD_CLOSED);
                Activity currentActivity = ActivityStack.getInstance().getCurrentActivity();
                if (currentActivity instanceof LiveActivity) {
                    // Resource 0 removes the white background set when the keyboard opened.
                    currentActivity.getWindow().getDecorView().setBackgroundResource(0);
                }
            }
        }
        lastHeight = measuredHeight;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
