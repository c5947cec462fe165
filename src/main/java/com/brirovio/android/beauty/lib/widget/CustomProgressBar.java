/*
 * Draws one drawable as a progress bar along one axis. It stretches from the start padding in
 * proportion to a progress value between 0 and 1. The drawable comes from the first styleable
 * attribute or from setProgressDrawable and follows the view's drawable state. Each onDraw derives
 * its bounds from the drawable's minimum size, the padding and the progress.
 */
package com.brirovio.android.beauty.lib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.brirovio.android.beauty.R;

/**
 * 自定义进度条背景的progress bar
 */
public class CustomProgressBar extends View {

    private Drawable progressDrawable;
    private boolean vertical;

    private float progress;

    public CustomProgressBar(Context context) {
        this(context, null);
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomProgressBar(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);

        if (null != attrs) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.CustomProgressBar, defStyle,
                    0);

            // A resource id of 0 means none was given; the drawable stays null and onDraw draws
            // nothing.
            int progressDrawableResId = a.getResourceId(0, 0);
            if (0 != progressDrawableResId) {
                progressDrawable = getResources().getDrawable(progressDrawableResId);
            }
            a.recycle();
        }
    }

    /**
     * Sets the progress for this progress bar, clamped to a value between 0 and 1.
     * 
     * @param progress the new progress, between 0 and 1
     */
    public final void setProgress(float progress) {
        // Clamps the value, so -0.5 becomes 0 and 1.7 becomes 1. invalidate schedules a redraw
        // with the new value.
        this.progress = Math.max(0, Math.min(1, progress));
        invalidate();
    }

    /**
     * Define the drawable used to draw the progress bar
     * 
     * @param progressDrawable: the progress drawable
     */
    public final void setProgressDrawable(Drawable progressDrawable) {
        this.progressDrawable = progressDrawable;
    }

    @Override
    protected void drawableStateChanged() {
        Drawable progressDrawable = this.progressDrawable;
        if (null != progressDrawable && progressDrawable.isStateful()) {
            progressDrawable.setState(getDrawableState());
        }

        super.drawableStateChanged();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (null != this.progressDrawable) {
            Drawable d = this.progressDrawable;

            // Starts from the drawable's minimum size, which is the length shown at progress 0.
            Rect r = new Rect(0, 0, d.getMinimumWidth(), d.getMinimumHeight());

            if (this.vertical) {
                int paddingTop = getPaddingTop();
                int bottom = paddingTop
                        + (int) ((getHeight() - paddingTop - getPaddingBottom() - r.height()) * this.progress)
                        + r.height();
                r.set(r.left, paddingTop, r.right, bottom);
                r.offset(getWidth() / 2 - r.width() / 2, 0);
            } else {
                int paddingLeft = getPaddingLeft();
                // Example: width 200, padding 10 on each side, minimum width 20 and progress 0.5
                // give right = 10 + (int)(160 * 0.5) + 20 = 110. At progress 1 the bar reaches the
                // right padding.
                int right = paddingLeft + (int) ((getWidth() - paddingLeft - getPaddingRight() - r.width()) * this.progress)
                        + r.width();
                r.set(paddingLeft, r.top, right, r.bottom);
                // Centers the bar vertically at its minimum height.
                r.offset(0, getHeight() / 2 - r.height() / 2);
            }

            d.setBounds(r);
            d.draw(canvas);
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Accepts the drawable's invalidation and scheduling callbacks for this view.
        return who == this.progressDrawable || super.verifyDrawable(who);
    }
}
