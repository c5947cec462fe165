/*
 * Adds swipe-to-close on top of BaseActivity. Every touch goes to a GestureDetector first, and a
 * long, mostly horizontal fling to the right hides the keyboard and finishes the screen.
 * onPostCreate posts onPrepared to the decor view, so it runs after the first layout pass unless
 * the screen is already finishing. The class also supplies an empty auth-code handler, an error
 * toast for a failed draw, and a network check.
 */
package com.brirovio.android.beauty.lib.ui;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.util.KeyboardUtil;
import com.brirovio.android.beauty.lib.util.ToastUtil;
import com.lansabex.android.sdk.lib.util.SdkInitializer;

/**
 * A screen that closes when it is flung to the right. onPrepared runs once, after the content
 * has been laid out.
 */
public class BaseSlideClosableActivity extends BaseActivity implements AuthCodeListener, DrawBonusListener {

    private GestureDetector mGestureDetector;

    protected ActionBar mActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActionBar() returns null for a theme without an action bar, so subclasses must check
        // mActionBar before using it.
        mActionBar = getActionBar();
        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // When either event of the fling is missing, the fling is not treated as a close.
                if (e1 == null || e2 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = Math.abs(e2.getY() - e1.getY());
                // The fling must move right by more than a third of the screen width and by more
                // than twice its vertical distance. On a 1080-pixel-wide screen the threshold is
                // 360, so dx 400 with dy 150 closes the screen (400 > 300), while dx 400 with dy
                // 250 does not (400 < 500).
                if (dx > getResources().getDisplayMetrics().widthPixels / 3 && dx > dy * 2) {
                    // The keyboard is hidden before finish so that it does not stay over the
                    // previous screen.
                    hideInputSoft();
                    finish();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Posting to the decor view defers onPrepared until the view is attached and laid out. The
        // isFinishing check skips onPrepared for a screen that was closed in the meantime.
        getWindow().getDecorView().post(new Runnable() {

            @Override
            public void run() {
                if (!isFinishing()) {
                    onPrepared();
                }
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When the detector reports the event as handled, as after a closing fling, the child
        // views never see that event; otherwise the touch is dispatched as usual.
        if (mGestureDetector != null && mGestureDetector.onTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Called once the screen's content is ready.
     */
    protected void onPrepared() {
    }

    /**
     * Hides the soft keyboard before the screen slides away.
     */
    protected void hideInputSoft() {
        // getCurrentFocus() is null when no view has focus, and it is passed to KeyboardUtil as it
        // is.
        KeyboardUtil.hideKeyboard(getCurrentFocus());
    }

    @Override
    public void onAuthCodeConfirmed(String authCode) {
    }

    @Override
    public void onDrawBonusSuccess() {
    }

    @Override
    public void onDrawBonusError(int errorCode) {
        ToastUtil.show(R.string.get_reward_failed, 0);
    }

    protected boolean isConnected() {
        // Reports the network availability from SdkInitializer, not the state of any socket.
        return SdkInitializer.Network.isAvailable();
    }
}
