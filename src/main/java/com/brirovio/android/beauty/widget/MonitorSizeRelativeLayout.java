/*
 * Reports the new height to one listener each time the layout's size changes. The normal size
 * handling runs first. Only the height is passed, so a change in width alone still triggers a call
 * with an unchanged height.
 */
package com.brirovio.android.beauty.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MonitorSizeRelativeLayout extends RelativeLayout {

	private OnHeightChangedListener sizeListener;

	@SuppressWarnings("unused")
	public MonitorSizeRelativeLayout(Context context) {
		super(context);
	}

	@SuppressWarnings("unused")
	public MonitorSizeRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressWarnings("unused")
	public MonitorSizeRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public final void setOnHeightChangedListener(OnHeightChangedListener listener) {
		// Only one listener is held; a later call replaces it, and null stops the reports.
		sizeListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (sizeListener != null) {
			sizeListener.onHeightChanged(h);
		}
	}

	public static interface OnHeightChangedListener {

		public void onHeightChanged(int height);
	}
}
