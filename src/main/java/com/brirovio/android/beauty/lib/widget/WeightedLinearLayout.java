/*
 * A LinearLayout that, when given an AT_MOST width spec, caps its size to a share of the screen:
 * width 90% and height 85% in portrait, swapped in landscape. It measures normally first, then
 * measures again with exact capped sizes only if a dimension went over its cap.
 */
package com.brirovio.android.beauty.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

public class WeightedLinearLayout extends LinearLayout {
    public WeightedLinearLayout(Context context) {
        super(context);
    }

    public WeightedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        DisplayMetrics metrics = getContext().getResources()
                .getDisplayMetrics();
        int w = metrics.widthPixels;
        int h = metrics.heightPixels;

        // Orientation comes from the screen metrics; a square screen counts as landscape.
        boolean mIsPortrait = w < h;
        int mode = MeasureSpec.getMode(widthMeasureSpec);

        boolean isChange = false;

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();

        // The first pass's results become exact specs so an uncapped dimension keeps its size in
        // the second pass.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY);

        final float MAX_SCREEN_RATIO_LARGE = 0.9f;
        final float MAX_SCREEN_RATIO = 0.85f;

        final float MAX_SCREEN_WIDTH_RATIO = mIsPortrait ? MAX_SCREEN_RATIO_LARGE
                : MAX_SCREEN_RATIO;
        final float MAX_SCREEN_HEIGHT_RATIO = mIsPortrait ? MAX_SCREEN_RATIO
                : MAX_SCREEN_RATIO_LARGE;

        // Only the width mode is checked, yet height is capped too; for example portrait 1080x1920
        // with measured width 1000 exceeds 972, so the width becomes exactly 972, and the height
        // cap is 1632.
        if (mode == MeasureSpec.AT_MOST) {
            int max_width = (int) (w * MAX_SCREEN_WIDTH_RATIO);
            if (measuredWidth > max_width) {
                isChange = true;
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(max_width,
                        MeasureSpec.EXACTLY);
            }

            int max_height = (int) (h * MAX_SCREEN_HEIGHT_RATIO);
            if (measuredHeight > max_height) {
                isChange = true;
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(max_height,
                        MeasureSpec.EXACTLY);
            }
        }

        // A second pass runs only when a cap applied.
        if (isChange)
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }
}
