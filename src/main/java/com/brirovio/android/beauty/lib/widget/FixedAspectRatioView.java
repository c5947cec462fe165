/*
 * A View with no drawing of its own, sized at a fixed width-to-height ratio. Mode 0 derives the
 * height from the offered width, and mode 1 derives the width from the offered height. The ratio
 * comes from the FixedAspectRatio attributes or from setAspectRatio.
 */
package com.brirovio.android.beauty.lib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.brirovio.android.beauty.R;

public class FixedAspectRatioView extends View{
    private float aspectRatio = 1;
    private int aspectMode = 0;

    public FixedAspectRatioView(Context context) {
        this(context, null);
    }

    public FixedAspectRatioView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FixedAspectRatio);
        aspectMode = a.getInt(0, 0);
        aspectRatio = a.getFloat(1, 1f);
    }

    public final void setAspectRatio(float aspectRatio) {
        // The new ratio is used from the next measure pass. A value of 0 or less turns the
        // adjustment off.
        this.aspectRatio = aspectRatio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float width = 0, height = 0;
        if (aspectRatio > 0) {
            switch (aspectMode) {
                case 0:
                    width = MeasureSpec.getSize(widthMeasureSpec);
                    // Example: width 720 and ratio 16/9 give height 405. A ratio of 0 or below
                    // never reaches this division.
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
