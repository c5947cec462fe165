/*
 * A LinearLayout measured at a fixed width-to-height ratio from the FixedAspectRatio attributes.
 * Mode 0 derives the height from the offered width, and mode 1 derives the width from the offered
 * height. The children are then measured within those exact sizes.
 */
package com.brirovio.android.beauty.lib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.brirovio.android.beauty.R;

/**
 * 固定长宽比例的LinearLayout，根据设定的mode，根据view的某边长固定长宽比显示
 */
public class FixedAspectRatioLinearLayout extends LinearLayout {

    private float aspectRatio = 1;
    private int aspectMode = 0;

    public FixedAspectRatioLinearLayout(Context context, AttributeSet attrs) {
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
                    // Example: width 400 and ratio 0.5 give height 800. The float is truncated to
                    // an int when the spec is built.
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
