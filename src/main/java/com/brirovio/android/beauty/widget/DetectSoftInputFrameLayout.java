/*
 * Tracks whether the soft keyboard is showing and swallows touches while it is. A global-layout
 * listener, added after the view is posted, compares the window's visible height with the root
 * view's height and stores the outcome in KeyboardUtil. dispatchTouchEvent reads that flag. When
 * the view sits in an Activity and the keyboard is shown, it hides the keyboard and consumes the
 * touch instead of passing it to the children.
 */
package com.brirovio.android.beauty.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.brirovio.android.beauty.lib.util.KeyboardUtil;

/**
 * 判断键盘布局类.
 */
public class DetectSoftInputFrameLayout extends FrameLayout {
    /** 最后可见的高度. */
    int lastVisibleHeight;

    /**
     * 构造.
     * 
     * @param context
     *            Context对象
     * @param attrs
     *            AttributeSet对象
     */
    public DetectSoftInputFrameLayout(final Context context,
            final AttributeSet attrs) {
        super(context, attrs);
        // The listener is registered from a posted runnable, so registration happens on a later
        // turn of the message loop, not during construction.
        post(new Runnable() {
            @Override
            public void run() {
                getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {

                            @Override
                            public void onGlobalLayout() {
                                Rect r = new Rect();
                                getWindowVisibleDisplayFrame(r);

                                int visibleHeight = r.bottom - r.top;

                                // lastVisibleHeight starts at 0, so the first layout pass always
                                // evaluates. Later passes with an unchanged visible height are
                                // skipped, and KeyboardUtil is updated only on a change.
                                if (visibleHeight != lastVisibleHeight) {
                                    int rootHeight = getRootView().getHeight();
                                    // 比较Activity根View与可见高度的高度，大概为状态栏的高度
                                    int heightDifference = rootHeight
                                            - visibleHeight;
                                    // CHECKSTYLE:OFF
                                    // 一般键盘显示高度肯定大于状态栏
                                    if (heightDifference > (rootHeight / 4)) {
                                        // For example, a root of 1920 px with 1000 px visible
                                        // gives a difference of 920, above 480, so the keyboard
                                        // counts as shown. With 1850 px visible the difference is
                                        // 70, which counts as hidden.
                                        KeyboardUtil.setKeyboardShown(true);
                                    } else {
                                        KeyboardUtil.setKeyboardShown(false);
                                    }
                                    // CHECKSTYLE:ON

                                    lastVisibleHeight = visibleHeight;
                                }
                            }
                        });
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        if (getContext() instanceof Activity
                && KeyboardUtil.isKeyboardShown()) {
            KeyboardUtil.hideKeyboard(((Activity) getContext())
                    .getCurrentFocus());
            // Returning true consumes the whole event, so the touch that closes the keyboard never
            // reaches any child view.
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
