/*
 * Infers whether the soft keyboard is showing from how much of the window stays visible, and can
 * close the keyboard when the layout is touched. A posted Runnable registers a global layout
 * listener. On each layout pass where the visible height has changed, the listener posts an opened
 * or closed event to EventCenter and records the state in KeyboardUtil. dispatchTouchEvent reads
 * that recorded state. Registration happens at construction and on attach, and detaching removes
 * both the listener and any pending Runnable.
 */
package com.brirovio.android.beauty.lib.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.brirovio.android.beauty.lib.event.EventCenter;
import com.brirovio.android.beauty.lib.event.EventType;
import com.brirovio.android.beauty.lib.util.KeyboardUtil;

public class DetectSoftInputEventFrameLayout extends FrameLayout {

    /**
     * Visible height from the last pass that differed. It starts at 0, so the first layout pass
     * always reports a state.
     */
    private int lastVisibleHeight;
    private KeyboardUtil.KeyboardCallback softInputListener;
    private boolean hideOnTouch = true;
    private boolean interceptTouch = false;

    public DetectSoftInputEventFrameLayout(Context context) {
        this(context, null);
    }

    public DetectSoftInputEventFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DetectSoftInputEventFrameLayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);

        registerLayoutChecker();
    }

    /**
     * Removing before posting leaves at most one pending check, so repeated calls do not queue
     * duplicates.
     */
    final public void registerLayoutChecker() {
        removeCallbacks(layoutChecker);
        post(layoutChecker);
    }

    public final void clearSoftInputListener() {
        softInputListener = null;
    }

    public final void enableHideOnTouch() {
        hideOnTouch = true;
    }

    public final void disableInterceptTouch() {
        interceptTouch = false;
    }

    /**
     * 键盘展开时，点击DetectSoftInputEventFrameLayout关闭键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Hides the keyboard only when KeyboardUtil last recorded it as shown, the context is an
        // Activity, and hideOnTouch is set. The touch is dispatched afterward either way.
        if (KeyboardUtil.isKeyboardShown() && this.getContext() instanceof Activity && hideOnTouch) {
            KeyboardUtil.hideKeyboard(((Activity) getContext()).getCurrentFocus());
        }
        // With interceptTouch set, the || short-circuits, so children never see the event and it
        // is reported as consumed.
        return (interceptTouch || super.dispatchTouchEvent(ev));
    }

    private final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        public void onGlobalLayout() {
            Rect r = new Rect();
            DetectSoftInputEventFrameLayout.this.getWindowVisibleDisplayFrame(r);

            int visibleHeight = r.bottom - r.top;
            if (visibleHeight != lastVisibleHeight) {
                int screenHeight = getRootView().getHeight();

                int heightDifference = screenHeight - visibleHeight;

                // Example: a root height of 1920 and a visible height of 1000 differ by 920, which
                // exceeds 1920 / 4 = 480, so the keyboard counts as open. A difference of 100
                // counts as closed.
                if (heightDifference > screenHeight / 4) {
                    // Keyboard probably just became visible
                    EventCenter.getInstance().post(EventType.INPUT_METHOD_OPENED);
                    KeyboardUtil.setKeyboardShown(true);
                    if (null != softInputListener) {
                        KeyboardUtil.KeyboardCallback listener = softInputListener;
                    }
                } else {
                    // Keyboard probably just became hidden
                    EventCenter.getInstance().post(EventType.INPUT_METHOD_CLOSED);
                    KeyboardUtil.setKeyboardShown(false);
                    if (null != softInputListener) {
                        KeyboardUtil.KeyboardCallback listener = softInputListener;
                    }
                }
                lastVisibleHeight = visibleHeight;
            }
        }
    };

    @SuppressLint("NewApi")
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        registerLayoutChecker();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        }

        removeCallbacks(layoutChecker);
    }

    /**
     * Removes the listener before adding it, so running again after a reattach does not register
     * it twice. The removal call needs Jelly Bean or later and is skipped on older versions.
     */
    private final Runnable layoutChecker = new Runnable() {
        @SuppressLint("NewApi")
        @SuppressWarnings("deprecation")
        public void run() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
            }
            getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        }
    };

}
