/*
 * Shows a stream of data items as child views that enter from one edge, move across the view at
 * constant speed and leave by the opposite edge. addItem either attaches a child at once or queues
 * its data. computeScroll drives the Scroller each frame, attaches the next queued item once the
 * newest child has entered the view, and reports when scrolling stops. Children come from a
 * BuildChildViewListener. They are positioned by hand in attachChild, not in onLayout, and are
 * moved to a recycling pool once they have passed out of the view.
 */
package com.brirovio.android.beauty.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.List;

/**
 * 一旦有新的child，就会从视觉上无缝的滚动到新的child。
 */
public class SmoothBubbingLayout extends ViewGroup {
	/**
	 * True while the Scroller is producing frames; lets computeScroll notify the finished listener
	 * once, on the first frame after the animation ends.
	 */
	private boolean scrolling;

	/**
	 * Scroll speed in pixels per second: 30 dp, rounded. At density 2.0 this is 60 px, so a 120 px
	 * move takes 120*1000/60 = 2000 ms.
	 */
	private int gapPx;

	private Scroller scroller;

	private boolean horizontal;
	private boolean reverse;

	private ScrollFinishedListener scrollFinishedListener;

	private BuildChildViewListener buildListener;

	/**
	 * Views taken out by recycleOffscreenChildren; attachChild hands them back to the builder one
	 * at a time.
	 */
	private List<View> recycledViews = new LinkedList<View>();

	/**
	 * Items waiting for the newest child to enter the view; computeScroll takes them from the
	 * head.
	 */
	private List<PendingItem> pendingItems;
	
	private final float density;
	
	/**
	 * Queue cap checked in addItem; once it is exceeded, the oldest pending item is dropped.
	 */
	private int maxPending;

	private final class PendingItem {
		private Object data;

		private PendingItem(Object data) {
			this.data = data;
		}
	}

	/**
	 * Children keep the positions set in attachChild; layout passes do not move them.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	/**
	 * Takes the spec sizes as given, whatever the mode; children are measured one by one in
	 * attachChild against this view's current width and height.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				MeasureSpec.getSize(heightMeasureSpec));
	}

	@Override
	public void computeScroll() {
		// While animating, the scroll follows the Scroller. When items are queued, the next one is
		// attached as soon as the newest child's leading edge is inside the view, so children are
		// fed in one at a time as room appears.
		if (scroller.computeScrollOffset()) {
			scrolling = true;
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			if (pendingItems.size() > 0) {
				boolean ready = true;
				if (horizontal) {
					ready = reverse ? getChildAt(getChildCount() - 1).getRight() > getScrollX() : getChildAt(getChildCount() - 1).getLeft() < getScrollX() + getWidth();
				} else {
					ready = getChildAt(getChildCount() - 1).getTop() < getHeight() + getScrollY();
				}
				if (ready) {
					recycleOffscreenChildren();
					attachChild(pendingItems.remove(0).data);
					scrollToLastChild();
				}
			}
			// Requests another frame so computeScroll runs again until the Scroller finishes.
			postInvalidate();
		} else if (scrolling) {
			scrolling = false;
			if (scrollFinishedListener != null)
				scrollFinishedListener.onScrollFinished();
		}
		super.computeScroll();
	}

	public SmoothBubbingLayout(Context context) {
		this(context, null);
	}

	public SmoothBubbingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context, new LinearInterpolator());
		density = context.getResources().getDisplayMetrics().density;
		gapPx = (int) (10 * 3.0f * density + 0.5f);
		pendingItems = new LinkedList<PendingItem>();
		maxPending = Integer.MAX_VALUE;
	}

	private void smoothScrollTo(int targetPx) {
		// Idle scroller: starts from the previous target (getFinalX), not from the current scroll
		// position, with a duration proportional to the distance.
		if (scroller.isFinished()) {
			int gap = targetPx - scroller.getFinalX();
			int duration = Math.abs((int) (gap * 1000 / gapPx));
			scroller.startScroll(scroller.getFinalX(), 0, gap, 0, duration);
		} else {
			scroller.setFinalX(targetPx);
			int duration = Math
					.abs((int) ((targetPx - scroller.getStartX()) * 1000 / gapPx));
			scroller.extendDuration(duration - scroller.timePassed());
		}
	}

	/**
	 * Put children that are off-screen in recycling pool.
	 */
	private void recycleOffscreenChildren() {
		// Counts leading children that are fully past the trailing edge (above the top, left of
		// the view, or right of it when reversed). It stops at the first child still visible,
		// because children are kept oldest first.
		int childCount = getChildCount();
		int offscreenCount = 0;
		for (int i = 0; i < childCount; i++) {
			boolean offscreen = false;
			if (horizontal) {
				offscreen = reverse ? (getChildAt(i).getLeft() > (getScrollX() + getWidth()))
						: getChildAt(i).getRight() < getScrollX();
			} else {
				offscreen = getChildAt(i).getBottom() < getScrollY();
			}
			if (offscreen) {
				offscreenCount++;
			} else {
				break;
			}
		}
		// Removes index 0 each time, since every removal shifts the remaining children down.
		for (int i = offscreenCount; i > 0; i--) {
			View view = getChildAt(0);
			removeViewInLayout(view);
			recycledViews.add(view);
		}
	}

	private void attachChild(Object data) {
		// A builder must be set before the first child is attached.
		if (buildListener == null) {
			throw new IllegalArgumentException("need a listener of BuildChildViewListener");
		}
		View recycledView = recycledViews.size() > 0 ? recycledViews
				.remove(0) : null;
		View child = buildListener.buildChildView(data, recycledView);
		LayoutParams params = child.getLayoutParams();
		// Default size: wrap content along the scroll axis and fill the other axis.
		if (params == null) {
			if (horizontal) {
				params = new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.MATCH_PARENT);
			} else {
				params = new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
			}
		}
		addViewInLayout(child, getChildCount(), params);
		
		// A positive explicit width or height is used with EXACTLY. Otherwise the cross axis is
		// forced to this view's size, and the scroll axis is limited to it with AT_MOST.
		int childWidthMode = MeasureSpec.EXACTLY;
		int childWidthSize = getWidth();
		int childHeightMode = MeasureSpec.EXACTLY;
		int childHeightSize = getHeight();
		ViewGroup.LayoutParams childParams = child.getLayoutParams();
		if (childParams != null && childParams.width > 0) {
			childWidthSize = childParams.width;
		} else {
			if (horizontal) {
				childWidthMode = MeasureSpec.AT_MOST;
			}
		}
		if (childParams != null && childParams.height > 0) {
			childHeightSize = childParams.height;
		} else {
			if (!horizontal) {
				childHeightMode = MeasureSpec.AT_MOST;
			}
		}
		final int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
				childWidthSize, childWidthMode);
		final int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
				childHeightSize, childHeightMode);
		child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
		
		int childWidth = child.getMeasuredWidth();// 子视图实际宽度
		int childHeight = child.getMeasuredHeight();// 子视图实际高度

		// Places the child at the leading edge, or right after the previous child if that one
		// reaches further, so it starts off-screen and scrolls in. Vertical example with scrollY 0
		// and height 800: a previous bottom of 500 puts the new top at 800, and a previous bottom
		// of 1000 puts it at 1000. Reverse mirrors this with left edges and min.
		if (horizontal) {
			if(reverse) {
				int totalChildCount = getChildCount();
				int prevChildRight = getScrollX();
				if (totalChildCount > 1) {
					prevChildRight = getChildAt(totalChildCount - 2).getLeft();
				}
				int maxRight = Math.min(getScrollX(), prevChildRight);
				child.layout(maxRight - childWidth, 0, maxRight, 0 + childHeight);
			} else {
				int totalChildCount = getChildCount();
				int prevChildRight = getScrollX() + getWidth();
				if (totalChildCount > 1) {
					prevChildRight = getChildAt(
							totalChildCount - 2).getRight();
				}
				int maxRight = Math.max(getScrollX() + getWidth(),
						prevChildRight);
				child.layout(maxRight, 0, maxRight + childWidth, 0 + childHeight);
			}
		} else {
			int totalChildCount = getChildCount();
			int prevChildBottom = getScrollY() + getHeight();
			if (totalChildCount > 1) {
				prevChildBottom = getChildAt(totalChildCount - 2)
						.getBottom();
			}
			int maxBottom = Math.max(getScrollY() + getHeight(),
					prevChildBottom);
			child.layout(0, maxBottom, 0 + childWidth,
					maxBottom + childHeight);
		}
	}

	/**
	 * Targets the offset at which the newest child has fully left through the trailing edge: its
	 * bottom at the top, its right at the left, or, in reverse, its left at the right edge. The
	 * vertical branch repeats smoothScrollTo's timing on the Y axis.
	 */
	private void scrollToLastChild() {
		if (horizontal) {
			if (reverse) {
				int childLeft = getChildAt(getChildCount() - 1).getLeft() - getWidth();
				smoothScrollTo(childLeft);
			} else {
				int targetPx = getChildAt(getChildCount() - 1).getRight();
				smoothScrollTo(targetPx);
			}
		} else {
			int targetPx = getChildAt(getChildCount() - 1).getBottom();
			if (scroller.isFinished()) {
				int gap = targetPx - scroller.getFinalY();
				int duration = (int) (gap * 1000 / gapPx);
				scroller.startScroll(0, scroller.getFinalY(), 0, gap, duration);
			} else {
				scroller.setFinalY(targetPx);
				int duration = (int) ((targetPx - scroller.getStartY()) * 1000
						/ gapPx);
				scroller.extendDuration(duration - scroller.timePassed());
			}
		}
		invalidate();
	}

	public final void setHorizontal() {
		horizontal = true;
	}

	public final void setBuildChildViewListener(BuildChildViewListener listener) {
		buildListener = listener;
	}

	/**
	 * Set a listener that is notified when the smooth scroll has finished.
	 */
	public final void setScrollFinishedListener(
			ScrollFinishedListener listener) {
		scrollFinishedListener = listener;
	}

	/**
	 * Put an Item into the layout to make it gradually build out on the screen.
	 * While the last child is still below the visible area, the item is queued.
	 */
	public final void addItem(Object data) {
		// Queues only when there are at least two children and the newest child's top is still
		// below the visible bottom; the test compares top edges in both orientations.
		if (getChildCount() > 1
				&& getChildAt(getChildCount() - 1).getTop() > getHeight() + getScrollY()) {
			// Last child is still below the visible area; queue the item
			pendingItems.add(new PendingItem(data));
			if (pendingItems.size() > maxPending) {
				pendingItems.remove(0);
			}
		} else {
			// Put all children, which have already been off-screen, in
			// recycling pool
			recycleOffscreenChildren();
			attachChild(data);
			scrollToLastChild();
		}
	}

	/**
	 * buildChildView must return a view; its layout params, if any, decide how attachChild
	 * measures it.
	 */
	public static interface BuildChildViewListener {
		// The callback method should return a child view reconstructed from
		// recycledView.
		// The View recycledView can be null.
		public View buildChildView(Object data, View recycledView);
	}

	public static interface ScrollFinishedListener {
		public void onScrollFinished();
	}

}
