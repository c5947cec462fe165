/*
 * An ImageView whose measured size keeps a fixed width-to-height ratio read from the
 * FixedAspectRatio attributes. Mode 0 takes the offered width and derives the height, while mode 1
 * takes the offered height and derives the width. Both sizes are passed on as exact specs.
 */
package com.brirovio.android.beauty.lib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.brirovio.android.beauty.R;

/**
 * 固定长宽比例的ImageView，根据设定的mode，根据view的某边长固定长宽比显示
 */
public class FixedAspectRatioImageView extends ImageView {
    private float aspectRatio = 1;
    private int aspectMode = 0;

    public FixedAspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FixedAspectRatio);
        aspectMode = a.getInt(0, 0);
        aspectRatio = a.getFloat(1, 1f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float width = 0, height = 0;
        // A ratio of 0 or below skips the adjustment, so the view measures as a plain ImageView.
        // Example: mode 0, width 300 and ratio 1.5 give height 200.
        if (aspectRatio > 0) {
            switch (aspectMode) {
                case 0:
                    width = MeasureSpec.getSize(widthMeasureSpec);
                    height = width / aspectRatio;
                    break;
                case 1:
                    height = MeasureSpec.getSize(heightMeasureSpec);
                    width = height * aspectRatio;
            }

            widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) width, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) height, MeasureSpec.EXACTLY);

        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
