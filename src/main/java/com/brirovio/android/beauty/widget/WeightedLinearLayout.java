package com.brirovio.android.beauty.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

/**
 * A LinearLayout that, under an AT_MOST width spec, caps its size to a
 * fraction of the screen size.
 */
public class WeightedLinearLayout extends LinearLayout {
	public WeightedLinearLayout(Context context) {
		super(context);
	}

	public WeightedLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Screen size; the measured size is capped to a fraction of it.
		DisplayMetrics metrics = getContext().getResources()
				.getDisplayMetrics();
		// Caps come from the display size, not the parent size. For example, in portrait 1080x1920
		// the caps are 972 px wide and 1632 px tall.
		int baseScreenWidth = metrics.widthPixels;
		int baseScreenHeight = metrics.heightPixels;
		boolean isPortrait = baseScreenWidth < baseScreenHeight;

		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);

		// Let the parent stack do its thing, then we apply our constraints on
		// top of that.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int measuredWidth = getMeasuredWidth();
		int measuredHeight = getMeasuredHeight();

		boolean resized = false;
		int resolvedWidthSpec = MeasureSpec.makeMeasureSpec(measuredWidth,
				MeasureSpec.EXACTLY);
		int resolvedHeightSpec = MeasureSpec.makeMeasureSpec(measuredHeight,
				MeasureSpec.EXACTLY);

		float paddingWidthWeight = isPortrait ? 0.90f : 0.85f;
		float paddingHeightWeight = isPortrait ? 0.85f : 0.90f;
		// Both width and height are capped only when the width spec is AT_MOST.
		if (widthSpecMode == MeasureSpec.AT_MOST) {
			int paddedWidth = (int) (baseScreenWidth * paddingWidthWeight);
			if (measuredWidth > paddedWidth) {
				resolvedWidthSpec = MeasureSpec.makeMeasureSpec(paddedWidth,
						MeasureSpec.EXACTLY);
				resized = true;
			}
			int paddedHeight = (int) (baseScreenHeight * paddingHeightWeight);
			if (measuredHeight > paddedHeight) {
				resolvedHeightSpec = MeasureSpec.makeMeasureSpec(paddedHeight,
						MeasureSpec.EXACTLY);
				resized = true;
			}
		}

		if (resized) {
			// Re-measures with EXACTLY specs; a dimension that was not capped keeps its first
			// measured size.
			super.onMeasure(resolvedWidthSpec, resolvedHeightSpec);
		}
	}
}
