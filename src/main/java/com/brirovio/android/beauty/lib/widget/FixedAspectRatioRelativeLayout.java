/*
 * A RelativeLayout measured at a fixed width-to-height ratio taken from the FixedAspectRatio
 * attributes. Mode 0 derives the height from the offered width, and mode 1 derives the width from
 * the offered height. Both sizes reach the superclass as exact specs, so the children are laid out
 * within them.
 */
package com.brirovio.android.beauty.lib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.brirovio.android.beauty.R;

/**
 * 固定长宽比例的RelativeLayout，根据设定的mode和设定比例，根据view的某边长固定长宽比显示
 */
public class FixedAspectRatioRelativeLayout extends RelativeLayout {

    private float aspectRatio = 1;
    private int aspectMode = 0;

    public FixedAspectRatioRelativeLayout(Context context) {
        // Attributes are read with a null set, so values come from the theme or from the defaults:
        // mode 0 and ratio 1.
        this(context, null);
    }

    public FixedAspectRatioRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FixedAspectRatio);
        aspectMode = a.getInt(0, 0);
        aspectRatio = a.getFloat(1, 1f);

        // Marks the layout as drawing nothing of its own, so the framework can skip its onDraw.
        setWillNotDraw(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float width = 0, height = 0;
        if (aspectRatio > 0) {
            switch (aspectMode) {
                case 0:
                    width = MeasureSpec.getSize(widthMeasureSpec);
                    height = width / aspectRatio;
                    break;
                case 1:
                    height = MeasureSpec.getSize(heightMeasureSpec);
                    // Example: height 300 and ratio 4/3 give width 400.
                    width = height * aspectRatio;
            }

            widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) width, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) height, MeasureSpec.EXACTLY);

        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
