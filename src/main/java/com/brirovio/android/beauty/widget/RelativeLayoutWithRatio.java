/*
 * Measures the layout at a 4:3 width-to-height ratio, with the height derived from the offered
 * width and the offered height ignored.
 */
package com.brirovio.android.beauty.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RelativeLayoutWithRatio extends RelativeLayout {

	private float aspectRatio = 4.0f / 3;

	public RelativeLayoutWithRatio(Context context) {
		this(context, null);
	}

	public RelativeLayoutWithRatio(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RelativeLayoutWithRatio(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int finalWidth, finalHeight;
		if (aspectRatio > 0) {
			float viewWidth = MeasureSpec.getSize(widthMeasureSpec);
			// Example: width 1080 gives height 810; both are passed down as EXACTLY, so the
			// children measure against that box.
			float viewHeight = viewWidth / aspectRatio;

			finalWidth = MeasureSpec.makeMeasureSpec((int) viewWidth, MeasureSpec.EXACTLY);
			finalHeight = MeasureSpec.makeMeasureSpec((int) viewHeight, MeasureSpec.EXACTLY);
		} else {
			finalWidth = widthMeasureSpec;
			finalHeight = heightMeasureSpec;
		}

		super.onMeasure(finalWidth, finalHeight);
	}
}
