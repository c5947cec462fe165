/*
 * Lays out exactly two children in a row, content first and tail after it, both centered
 * vertically. When the two together are wider than the layout minus its horizontal padding, the
 * content is narrowed so the tail stays fully visible. onMeasure enforces the two-child rule and
 * re-measures the content at the reduced width, and onLayout repeats the same width check to place
 * both children.
 */
package com.brirovio.android.beauty.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 宽度自适应小尾巴的布局：内容过宽时压缩内容，保证尾巴完整显示
 */
public class ContainTailLayout extends ViewGroup {

    public ContainTailLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainTailLayout(Context context) {
        super(context);
    }

    /**
     * Centers the child's measured height on centeredY. Each half is rounded down, so an odd
     * height is laid out one pixel shorter than measured.
     */
    static private void layoutChildCentered(View child, int x, int width, int centeredY) {
        child.layout(x, centeredY - child.getMeasuredHeight() / 2,
                x + width, centeredY + child.getMeasuredHeight() / 2);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View content = getChildAt(0);
        View tail = getChildAt(1);

        int width = r - l;
        int height = b - t;

        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        int contentWidth = content.getMeasuredWidth();
        if (contentWidth + tail.getMeasuredWidth() + paddingLeft + paddingRight > width) {
            // Example: width 300, padding 10 on each side, tail 80 and content 250. Since 250 + 80
            // + 20 = 350 exceeds 300, the content gets 300 - 20 - 80 = 200 and the tail starts at
            // x = 210.
            contentWidth = width - paddingLeft - paddingRight - tail.getMeasuredWidth();
        }

        // Middle of the area between the top and bottom padding.
        int centeredY = (height - paddingTop - paddingBottom) / 2 + paddingTop;
        layoutChildCentered(content, paddingLeft, contentWidth, centeredY);
        layoutChildCentered(tail, paddingLeft + contentWidth,
                tail.getMeasuredWidth(), centeredY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() != 2) {
            throw new IllegalArgumentException("must be contains double children.");
        }

        int width = MeasureSpec.getSize(widthMeasureSpec);

        measureChildren(widthMeasureSpec, heightMeasureSpec);

        View content = getChildAt(0);
        View tail = getChildAt(1);

        // Height is the taller of the two children; vertical padding is not added.
        setMeasuredDimension(width, Math.max(content.getMeasuredHeight(),
                tail.getMeasuredHeight()));

        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();

        if (content.getMeasuredWidth() + tail.getMeasuredWidth() + paddingLeft + paddingRight > width) {
            int maxContentWidth = width - paddingLeft - paddingRight - tail.getMeasuredWidth();
            measureChild(content, MeasureSpec.makeMeasureSpec(maxContentWidth, MeasureSpec.EXACTLY),
                    heightMeasureSpec);
        }
    }
}
