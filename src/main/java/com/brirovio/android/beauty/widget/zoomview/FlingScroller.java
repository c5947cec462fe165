/*
 * Gives fling animation one interface over two platform scrollers. create picks OverScroller on
 * API level 9 and up and Scroller below, and each subclass forwards every call to its scroller. A
 * caller starts with fling, then polls computeScrollOffset and reads getCurrX and getCurrY until
 * it returns false, or stops early with forceFinished.
 */
package com.brirovio.android.beauty.widget.zoomview;

import android.annotation.TargetApi;
import android.content.Context;
import android.widget.OverScroller;
import android.widget.Scroller;

public abstract class FlingScroller {

	public static FlingScroller create(Context context) {
		if (android.os.Build.VERSION.SDK_INT >= 9) {
			return new OverScrollerFling(context);
		}
		return new ScrollerFling(context);
	}

	@TargetApi(9)
	private static final class OverScrollerFling extends FlingScroller {

		private OverScroller overScroller;

		public OverScrollerFling(Context context) {
			overScroller = new OverScroller(context);
		}

		@Override
		public final void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
			// Zero overscroll distances keep the fling within the min and max bounds, the same as
			// the Scroller path.
			overScroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, 0, 0);
		}

		@Override
		public final boolean computeScrollOffset() {
			return overScroller.computeScrollOffset();
		}

		@Override
		public final void forceFinished() {
			overScroller.forceFinished(true);
		}

		@Override
		public final int getCurrX() {
			return overScroller.getCurrX();
		}

		@Override
		public final int getCurrY() {
			return overScroller.getCurrY();
		}
	}

	private static final class ScrollerFling extends FlingScroller {

		private Scroller scroller;

		public ScrollerFling(Context context) {
			scroller = new Scroller(context);
		}

		@Override
		public final void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
			scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
		}

		@Override
		public final boolean computeScrollOffset() {
			return scroller.computeScrollOffset();
		}

		@Override
		public final void forceFinished() {
			scroller.forceFinished(true);
		}

		@Override
		public final int getCurrX() {
			return scroller.getCurrX();
		}

		@Override
		public final int getCurrY() {
			return scroller.getCurrY();
		}
	}

	/**
	 * Positions are clamped to minX..maxX and minY..maxY; velocities are in pixels per second.
	 */
	public abstract void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY);

	public abstract boolean computeScrollOffset();

	public abstract void forceFinished();

	public abstract int getCurrX();

	public abstract int getCurrY();
}
