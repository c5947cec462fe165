/*
 * A RelativeLayout whose size can come from fractions of the screen instead of the space the
 * parent offers. Mode 0 sets the width and derives the height from the aspect ratio, and mode 1
 * sets the height and derives the width. Mode 2 sets both sides, then uses the smaller for each,
 * which gives a square. On each side, a positive screen fraction overrides the offered size.
 */
package com.brirovio.android.beauty.lib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.util.DisplayUtils;

/**
 * 相对于屏幕宽度或者高度的固定长宽比的RelativeLayout，根据设定的mode和设定比例，根据view的某边长固定长宽比显示
 */
public class RelativeLayoutWithRelativeScreenRatio extends RelativeLayout {

    /**
     * Width divided by height; 4/3 unless the attribute sets another value.
     */
    private float aspectRatio = 4f / 3f;
    private int sizeMode = 0;

    private float widthRatio;
    private float heightRatio;

    public RelativeLayoutWithRelativeScreenRatio(Context context) {
        this(context, null);
    }

    public RelativeLayoutWithRelativeScreenRatio(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RelativeLayoutWithRelativeScreenRatio(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RelativeLayoutWithRelativeScreenRatio);
        sizeMode = a.getInt(0, 0);
        aspectRatio = a.getFloat(1, 4f / 3f);
        widthRatio = a.getFloat(2, 0);
        heightRatio = a.getFloat(3, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float width = 0, height = 0;
        if (aspectRatio > 0) {
            switch (sizeMode) {
                case 0:
                    // Example: a screen width of 1080 and a widthRatio of 0.5 give width 540, and
                    // the default ratio of 4/3 then gives height 405.
                    width = widthRatio > 0
                            ? (int) (DisplayUtils.getScreenWidth() * widthRatio)
                            : MeasureSpec.getSize(widthMeasureSpec);
                    height = width / aspectRatio;
                    break;
                case 1:
                    height = heightRatio > 0
                            ? (int) (DisplayUtils.getScreenHeight() * heightRatio)
                            : MeasureSpec.getSize(heightMeasureSpec);
                    width = height * aspectRatio;
                    break;
                case 2:
                    width = widthRatio > 0
                            ? (int) (DisplayUtils.getScreenWidth() * widthRatio)
                            : MeasureSpec.getSize(widthMeasureSpec);
                    height = heightRatio > 0
                            ? (int) (DisplayUtils.getScreenHeight() * heightRatio)
                            : MeasureSpec.getSize(heightMeasureSpec);
                    // Both sides take the smaller value; for example, 540 by 800 becomes 540 by
                    // 540. The aspect ratio does not shape this mode, though it must still be
                    // positive to reach it.
                    width = Math.min(width, height);
                    height = Math.min(width, height);
                    break;
            }

            widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) width, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) height, MeasureSpec.EXACTLY);

        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public final void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }
}
