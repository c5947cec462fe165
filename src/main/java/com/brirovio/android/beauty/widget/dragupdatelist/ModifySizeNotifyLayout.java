/*
 * Header whose height follows a pull gesture and which reports pull states to a StateListener. Its
 * single child is pinned above the bottom padding, so a growing height reveals the child from its
 * bottom up, and the bottom padding is the minimum height. updatePull sets the height and moves
 * between NORMAL, PULLED_HALF and PULLED_FULL. onRelease starts a handler animation toward the
 * full or minimum height, ending in REFRESHING or NORMAL.
 */
package com.brirovio.android.beauty.widget.dragupdatelist;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class ModifySizeNotifyLayout extends ViewGroup {
	public static final int NORMAL = 0;
	public static final int PULLED_HALF = 1;
	public static final int PULLED_FULL = 2;
	public static final int RELEASED_FULL = 3;
	public static final int RELEASED_HALF = 4;
	public static final int REFRESHING = 5;
	/**
	 * Height reported by onMeasure; changed only through setHeight, except in REFRESHING, where
	 * onMeasure sets it to the full height.
	 */
	private int currentHeight;
	private StateListener stateListener;
	private int state;
	/**
	 * Animation driver: each message runs animateHeight for the released state. The full height is
	 * the child's measured height plus both paddings.
	 */
	private Handler handler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case RELEASED_FULL:
				int height = getChildAt(0).getMeasuredHeight() + getPaddingBottom() + getPaddingTop();
				animateHeight(height, REFRESHING);
				break;
			case RELEASED_HALF:
				height = getPaddingBottom();
				animateHeight(height, NORMAL);
				break;
			}
		}
	};

	private void animateHeight(int destHeight, int newState) {
		// Halves the remaining distance every 17 ms and snaps to the target once within 4 px: from
		// 300 to 100 it goes 200, 150, 125, 112, 106, 103, then 100. The re-sent message uses the
		// current state, which stays the released state until the snap.
		int newHeight = (int) ((float) (currentHeight - destHeight) * 0.5f) + destHeight;
		if (newHeight <= destHeight + 4) {
			setHeight(destHeight);
			state = newState;
			notifyStateListener();
		} else {
			setHeight(newHeight);
			handler.sendEmptyMessageDelayed(state, 17);
		}
	}

	public ModifySizeNotifyLayout(Context context) {
		this(context, null);
	}

	public ModifySizeNotifyLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ModifySizeNotifyLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The bottom padding is the collapsed height; when it is zero, 3 dp is used and written
		// back as padding.
		int notifyHeight = getPaddingBottom();
		if (notifyHeight == 0) {
			notifyHeight = (int) (3.0f * context.getResources().getDisplayMetrics().density);
			setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), notifyHeight);
		}
		currentHeight = notifyHeight;
		state = NORMAL;
	}

	private void setHeight(int newHeight) {
		if (currentHeight != newHeight) {
			currentHeight = newHeight;
			requestLayout();
		}
	}

	private void notifyStateListener() {
		if (stateListener != null) {
			stateListener.onStateChanged(state);
		}
	}

	/**
	 * Skips both the animation and the listener; the next onMeasure sets the full height directly.
	 */
	public final void setRefreshing() {
		state = REFRESHING;
		requestLayout();
	}

	public final void setStateListener(StateListener stateListener) {
		this.stateListener = stateListener;
	}

	public final boolean updatePull(int newHeight) {
		// During release animations or a refresh, the pull is ignored but still reported as used.
		if (state == RELEASED_FULL || state == RELEASED_HALF || state == REFRESHING) {
			return true;
		}
		if (newHeight < getPaddingBottom()) {
			newHeight = getPaddingBottom();
		}
		// At the minimum height this returns false only if the state is already NORMAL, which lets
		// the list scroll normally; otherwise it collapses and reports NORMAL.
		if (newHeight == getPaddingBottom()) {
			if (state == NORMAL) {
				return false;
			}
			setHeight(newHeight);
			state = NORMAL;
			notifyStateListener();
		} else if (newHeight > getPaddingBottom()) {
			setHeight(newHeight);
			// A height past the full height means PULLED_FULL and anything between means
			// PULLED_HALF; the listener hears only actual changes.
			if (newHeight > getPaddingTop() + getChildAt(0).getMeasuredHeight() + getPaddingBottom()) {
				if (state != PULLED_FULL) {
					state = PULLED_FULL;
					notifyStateListener();
				}
			} else {
				if (state != PULLED_HALF) {
					state = PULLED_HALF;
					notifyStateListener();
				}
			}
		}
		return true;
	}

	public final int getState() {
		return state;
	}

	/**
	 * The listener gets the released state at once and the final state when the animation ends.
	 * REFRESHING collapses like a half pull, while NORMAL and the released states are ignored.
	 */
	public final void onRelease() {
		if (state == PULLED_FULL) {
			state = RELEASED_FULL;
			handler.sendEmptyMessage(RELEASED_FULL);
			notifyStateListener();
		} else if (state == PULLED_HALF || state == REFRESHING) {
			state = RELEASED_HALF;
			handler.sendEmptyMessage(RELEASED_HALF);
			notifyStateListener();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		View refreshView = getChildAt(0);
		int childLeft = getLeft();
		// The child's bottom sits at this view's height minus the bottom padding, so its top may
		// be negative and hidden until the height grows. The left edge uses getLeft(), this view's
		// position in its parent.
		int childTop = bottom - top - getPaddingBottom();
		int childRight = childLeft + refreshView.getMeasuredWidth();
		int childBottom = childTop;
		refreshView.layout(childLeft, childTop - refreshView.getMeasuredHeight(), childRight, childBottom);
	}

	/**
	 * Needs one child at index 0, which gets fill-width, wrap-height params if it has none.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		View refreshView = getChildAt(0);
		if (refreshView.getLayoutParams() == null) {
			refreshView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		}
		measureChild(refreshView, widthMeasureSpec, heightMeasureSpec);
		if (state == REFRESHING) {
			currentHeight = refreshView.getMeasuredHeight() + getPaddingBottom() + getPaddingTop();
		}
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), currentHeight);
	}

	public interface StateListener {
		public void onStateChanged(int state);
	}
}
