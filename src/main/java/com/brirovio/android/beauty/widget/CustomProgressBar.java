/*
 * Draws one drawable that grows along one axis in proportion to a progress fraction. setProgress
 * clamps the fraction and redraws. onDraw sizes the drawable from its minimum size plus the
 * progress share of the padded free space, and centres it on the other axis. The view passes its
 * drawable state to the drawable, and verifyDrawable claims the drawable as its own.
 */
package com.brirovio.android.beauty.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class CustomProgressBar extends View {

    private boolean vertical;
    private Drawable progressDrawable;
    private float progress;

    public CustomProgressBar(Context context) {
        this(context, null);
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void setProgress(float percent) {
        // Clamped to [0, 1], so 1.5 draws full length and -0.2 draws only the drawable's minimum
        // length.
        progress = Math.max(0, Math.min(1, percent));
        invalidate();
    }

    public final void setProgressDrawable(Drawable drawable) {
        // No invalidate here, so the new drawable appears on the next draw pass.
        progressDrawable = drawable;
    }

    @Override
    protected void drawableStateChanged() {
        Drawable drawable = progressDrawable;
        if (drawable != null && drawable.isStateful()) {
            // Copies the view's pressed/focused state onto a stateful drawable so it picks the
            // matching image before drawing.
            int[] state = getDrawableState();
            drawable.setState(state);
        }
        super.drawableStateChanged();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (progressDrawable != null) {
            // The drawable's intrinsic minimum size is always drawn, even at progress 0; progress
            // only adds to it.
            Rect bounds = new Rect(
                    0,
                    0,
                    progressDrawable.getMinimumWidth(),
                    progressDrawable.getMinimumHeight()
            );

            if (vertical) {
                int top = getPaddingTop();
                bounds.set(
                        bounds.left,
                        top,
                        bounds.right,
                        (int) ((getHeight() - top - getPaddingBottom() - bounds.height()) * progress) + top + bounds.height()
                );
                bounds.offset(getWidth() / 2 - bounds.width() / 2, 0);
            } else {
                int left = getPaddingLeft();
                // Example: width 300, padding 10 on each side, minimum width 20, progress 0.5
                // gives (300-10-10-20)*0.5 = 130, so right = 130+10+20 = 160; at progress 1 right
                // reaches 290, the inner edge of the right padding.
                bounds.set(
                        left,
                        bounds.top,
                        (int) ((getWidth() - left - getPaddingRight() - bounds.width()) * progress) + left + bounds.width(),
                        bounds.bottom
                );
                // Centres the bar vertically; the vertical branch does the same across the width.
                bounds.offset(0, getHeight() / 2 - bounds.height() / 2);
            }

            progressDrawable.setBounds(bounds);
            progressDrawable.draw(canvas);
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Accepting progressDrawable here lets the view treat invalidate and scheduling callbacks
        // from that drawable as its own.
        return who == progressDrawable || super.verifyDrawable(who);
    }
}
