/*
 * A FrameLayout that stacks its children vertically, one page per child, and pages between them
 * with a Scroller. Paging happens by drag or fling, by left/right focus moves, and by a timer that
 * advances one page every 2 seconds. scrollToPage wraps past either end, and overscrollDirection
 * tells dispatchDraw to paint the wrapped page's drawing cache above or below the stack.
 * computeScroll runs the animation and, once it ends, moves pendingPage into currentPage and snaps
 * to that page's offset. Touch handling pauses the timer while a finger is down and re-arms it 2
 * seconds after release; detaching stops it.
 */
package com.brirovio.android.beauty.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

@SuppressWarnings("unused")
public class VerticalScrollableViewGroup extends FrameLayout {
	/**
	 * Value of pendingPage when no page change is in progress.
	 */
	private static final int INVALID_SCREEN = -1;
	/**
	 * Release speed in pixels per second above which a drag flips to the neighbouring page.
	 */
	private static final int SNAP_VELOCITY = 200;
	/**
	 * Shared by onInterceptTouchEvent, onTouchEvent and dispatchDraw; SCROLLING means a drag owns
	 * the touch stream.
	 */
	private int touchState = TOUCH_STATE_REST;
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;
	/**
	 * Holds twice the system touch slop.
	 */
	private int touchSlop;
	private float lastMotionY;
	private float lastMotionX;
	private int currentPage;
	private int pendingPage = INVALID_SCREEN;
	/**
	 * When false, a drag is intercepted only after moving an eighth of the height, and
	 * onTouchEvent does not move the content.
	 */
	private boolean pagingEnabled = true;
	/**
	 * -1 while wrapping from the first page to the last, 1 from the last to the first, and 0
	 * otherwise.
	 */
	private int overscrollDirection = 0;
	private Scroller scroller;
	private int initialPage;
	private VelocityTracker velocityTracker;
	private OnPageChangeListener pageChangeListener;
	private boolean autoScrollPaused = false;
	private boolean autoScrollEnabled = true;
	/**
	 * Set on ACTION_DOWN and cleared once movement passes the slop, when the current page's long
	 * press is cancelled.
	 */
	private boolean isDragging;

	public VerticalScrollableViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScroller();
	}

	public VerticalScrollableViewGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initScroller();
	}

	private void initScroller() {
		scroller = new Scroller(getContext(), new DecelerateInterpolator());
		// initialPage still holds its default 0 here, so the first child is the starting page.
		currentPage = initialPage;
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop() << 1;
	}

	/**
	 * Drawing caches let dispatchDraw paint a wrapped page as a bitmap outside the laid-out stack.
	 */
	private void enableChildDrawingCache() {
		int childCount = getChildCount();
		for (int i = 0; i < childCount; ++i) {
			View layout = getChildAt(i);
			layout.setDrawingCacheEnabled(true);
			if (layout instanceof ViewGroup) {
				((ViewGroup) layout).setAlwaysDrawnWithCacheEnabled(true);
			}
		}
	}

	public interface OnPageChangeListener {
	}

	public final void scrollToPage(int whichPage) {
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}
		boolean isNeedToPage = whichPage != currentPage;
		// This holds the last valid index, not the count.
		int childCount = getChildCount() - 1;
		// The target offset uses the unwrapped index. For example, with 3 pages of 800 px and
		// currentPage 2, whichPage 3 gives newY 2400 and delta 800. pendingPage becomes 0 with
		// direction 1, and computeScroll later snaps to 0.
		int newY = whichPage * getHeight();
		int delta = newY - getScrollY();
		// Nothing happens when the view is already on that page and exactly at its offset.
		if (isNeedToPage || delta != 0) {
			enableChildDrawingCache();
			if (whichPage < 0) {
				overscrollDirection = -1;
				whichPage = childCount;
			} else if (whichPage > childCount) {
				overscrollDirection = 1;
				whichPage = 0;
			} else {
				overscrollDirection = 0;
			}
			pendingPage = whichPage;
			View focusedChild = getFocusedChild();
			// Focus is cleared only when it sits in the page being left.
			if (focusedChild != null && isNeedToPage && focusedChild == getChildAt(currentPage)) {
				focusedChild.clearFocus();
			}
			// The duration is 5 ms per pixel, so one 800 px page takes 4 seconds.
			scroller.startScroll(0, getScrollY(), 0, delta, 5 * Math.abs(delta));
			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int oldX = getScrollX();
			int oldY = getScrollY();
			int x = scroller.getCurrX();
			int y = scroller.getCurrY();
			// scrollTo triggers a redraw, which calls computeScroll again; when the offset has not
			// changed, invalidate keeps that loop running until the Scroller finishes.
			if (x != oldX || y != oldY) {
				scrollTo(scroller.getCurrX(), scroller.getCurrY());
			} else {
				invalidate();
			}
		} else if (pendingPage != INVALID_SCREEN) {
			// The page is clamped into range. With the wrapped targets set in scrollToPage, this
			// clamp is where the view jumps to the other end.
			currentPage = Math.max(0, Math.min(pendingPage, getChildCount() - 1));
			pendingPage = INVALID_SCREEN;
			overscrollDirection = 0;
			int childCount = getChildCount();
			// This undoes the always-draw-with-cache flag that enableChildDrawingCache turned on.
			for (int i = 0; i < childCount; ++i) {
				View layout = getChildAt(i);
				if (layout instanceof ViewGroup) {
					((ViewGroup) layout).setAlwaysDrawnWithCacheEnabled(false);
				}
			}
			int x = getScrollX();
			int y = getScrollY();
			int newY = currentPage * getHeight();
			// Snaps to the exact page offset; for a wrap, this moves from just outside the stack
			// to the real page.
			if (y != newY) {
				scrollTo(x, newY);
			}
			if (pageChangeListener != null) {
				OnPageChangeListener listener = pageChangeListener;
				int page = currentPage;
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		int childCount = getChildCount();
		// With no children, nothing is drawn.
		if (childCount == 0) {
			return;
		}
		final boolean isScrolling = (touchState == TOUCH_STATE_SCROLLING) ||
				(pendingPage != INVALID_SCREEN);
		// At rest, only the current page is drawn.
		if (!isScrolling) { // 没有滑动.
			drawChild(canvas, getChildAt(currentPage), getDrawingTime());
		} else { // 在滑动ing; 看看要不要把两个Child画出来.
			final long drawingTime = getDrawingTime();
			// An adjacent move or a wrap draws just the current and pending pages. A wrapped page
			// is blitted from its cache at -height (above the first page) or at height × count
			// (below the last), where the animation scrolls into view.
			if ((pendingPage >= 0) && (pendingPage < getChildCount()) &&
					((Math.abs(currentPage - pendingPage) == 1) || (overscrollDirection != 0))) {
				View currentPageView = getChildAt(currentPage);
				View pendingPageView = getChildAt(pendingPage);
				drawChild(canvas, currentPageView, drawingTime);
				if (overscrollDirection == 0) {
					drawChild(canvas, pendingPageView, drawingTime);
				} else {
					Paint paint = new Paint();
					if (overscrollDirection < 0) {
						if (pendingPageView.getDrawingCache() != null) {
							canvas.drawBitmap(pendingPageView.getDrawingCache(), pendingPageView.getLeft(),
									-getHeight(), paint);
						}
					} else {
						if (pendingPageView.getDrawingCache() != null) {
							canvas.drawBitmap(pendingPageView.getDrawingCache(), pendingPageView.getLeft(),
									getHeight() * getChildCount(), paint);
						}
					}
				}
			} else {
				// Any other scroll, such as a long jump or a free drag, draws every child, plus
				// the wrapped bitmap when overscrolling.
				final int count = getChildCount();
				for (int i = 0; i < count; i++) {
					final View view = getChildAt(i);
					drawChild(canvas, view, drawingTime);
				}
				if (overscrollDirection != 0) {
					Paint paint = new Paint();
					if (overscrollDirection < 0) {
						View view = getChildAt(getChildCount() - 1);
						if (view.getDrawingCache() != null) {
							canvas.drawBitmap(view.getDrawingCache(), view.getLeft(), -getHeight(), paint);
						}
					} else {
						View view = getChildAt(0);
						if (view.getDrawingCache() != null) {
							canvas.drawBitmap(view.getDrawingCache(), view.getLeft(),
									getHeight() * getChildCount(), paint);
						}
					}
				}
			}
		}
	}

	@Override
	public boolean dispatchUnhandledMove(View focused, int direction) {
		boolean result = true;
		// Left and right focus moves page to the previous or next child without wrapping; at
		// either end the move goes to the superclass.
		if (direction == View.FOCUS_LEFT) {
			if (currentPage > 0) {
				scrollToPage(currentPage - 1);
				return result;
			}
		} else if (direction == View.FOCUS_RIGHT) {
			if (currentPage < getChildCount() - 1) {
				scrollToPage(currentPage + 1);
				return result;
			}
		}
		result = super.dispatchUnhandledMove(focused, direction);
		return result;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (autoScrollEnabled) {
			// Old messages are removed first so that attaching twice never queues two timers.
			autoScrollHandler.removeMessages(1);
			autoScrollHandler.sendEmptyMessageDelayed(1, 2000L);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		autoScrollHandler.removeMessages(1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		//根级View会先获取触摸事件  所有的View会依次层层拦截事件
		final int action = ev.getAction();
		// Once a drag has begun, later moves are taken from the children at once.
		if ((action == MotionEvent.ACTION_MOVE) && (touchState != TOUCH_STATE_REST)) {
			return true;
		}
		final float x = ev.getX();
		final float y = ev.getY();
		switch (action) {
			case MotionEvent.ACTION_MOVE:
				final int xDiff = (int) Math.abs(x - lastMotionX);
				final int yDiff = (int) Math.abs(y - lastMotionY);
				final int touchSlop = this.touchSlop;
				boolean xMoved = xDiff > touchSlop;
				boolean yMoved = yDiff > touchSlop;
				if (xMoved || yMoved) {
					if (yMoved) {
						if (pagingEnabled) {
							touchState = TOUCH_STATE_SCROLLING;
							enableChildDrawingCache();
						} else {
							// With paging disabled, a drag needs to pass an eighth of the height
							// to be intercepted; an 800 px view needs more than 100 px.
							if (yDiff > getHeight() >> 3) {
								touchState = TOUCH_STATE_SCROLLING;
							} else {
								touchState = TOUCH_STATE_REST;
							}
						}
					}
					// Horizontal movement past the slop never starts scrolling, but it still
					// cancels the pending long press.
					if (isDragging) {
						isDragging = false;
						getChildAt(currentPage).cancelLongPress();
					}
				}
				break;
			case MotionEvent.ACTION_DOWN:
				lastMotionX = x;
				lastMotionY = y;
				isDragging = true;
				// A touch that lands during an animation is intercepted, so onTouchEvent can stop
				// the animation.
				touchState = scroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
				autoScrollPaused = true;
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				touchState = TOUCH_STATE_REST;
				isDragging = false;
				autoScrollPaused = false;
				autoScrollHandler.removeMessages(1);
				autoScrollHandler.sendEmptyMessageDelayed(1, 2000L);
				break;
			default:
				break;
		}
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// Returning true takes the rest of the gesture away from the children.
		return touchState != TOUCH_STATE_REST;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childCount = getChildCount();
		int maxChildHeight = 0;
		// Every visible child gets a slot as tall as the tallest one. Page offsets elsewhere use
		// getHeight(), so the two match only when that height equals the view's own.
		for (int index = 0; index < childCount; index++) {
			View childView = getChildAt(index);
			if (View.GONE != childView.getVisibility()) {
				int currentChildHeight = childView.getMeasuredHeight();
				maxChildHeight = Math.max(maxChildHeight, currentChildHeight);
			}
		}
		for (int index = 0; index < childCount; index++) {
			View childView = getChildAt(index);
			// GONE children are not laid out but still keep their index slot.
			if (View.GONE != childView.getVisibility()) {
				int currentChildWidth = childView.getMeasuredWidth();
				childView.layout(0, index * maxChildHeight,
						currentChildWidth, (index + 1) * maxChildHeight);
			}
		}
	}

	@Override
	protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
		int focusablePage;
		// Focus goes to the page being scrolled to, if there is one, rather than the one being
		// left.
		if (pendingPage != INVALID_SCREEN) {
			focusablePage = pendingPage;
		} else {
			focusablePage = currentPage;
		}
		View v = getChildAt(focusablePage);
		if (v != null) {
			v.requestFocus(direction, previouslyFocusedRect);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getChildCount() == 0) {
			return super.onTouchEvent(ev);
		}
		// The tracker is created on demand and recycled after a scrolling release.
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		final int action = ev.getAction();
		final float y = ev.getY();

		switch (action) {
			case MotionEvent.ACTION_DOWN:    // Remember where the motion event started
				autoScrollPaused = true;
				scroller.abortAnimation();
				lastMotionY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				if (pagingEnabled && touchState == TOUCH_STATE_SCROLLING) { // 手指在滚动ing.
					// deltaY is positive when the finger moves up, which scrolls toward later
					// pages.
					final int deltaY = (int) (lastMotionY - y);
					lastMotionY = y;
					if (deltaY < 0) { // Scroll the page up
						// Dragging above the first page has no limit and marks a wrap toward the
						// last page.
						if (getScrollY() <= 0) {
							overscrollDirection = -1;
						}
						scrollBy(0, deltaY);
					} else if (deltaY > 0) { // Scroll the page down
						// This is the space left below the viewport. At the end it is extended by
						// two heights for the wrap area. For example, last bottom 2400, scrollY
						// 1600 and height 800 give 0, which becomes 1600.
						int availableToScroll = getChildAt(getChildCount() - 1).getBottom() - getScrollY() - getHeight();
						if (availableToScroll <= 0) { //需要显示两个page
							overscrollDirection = 1;
							availableToScroll += getHeight() << 1;
						}
						if (availableToScroll > 0) {
							scrollBy(0, Math.min(availableToScroll, deltaY));
						}
					}
				}
				// Any move marks the touch as scrolling, even when paging is disabled.
				touchState = TOUCH_STATE_SCROLLING;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (touchState == TOUCH_STATE_SCROLLING) {
					final VelocityTracker velocityTracker = this.velocityTracker;
					velocityTracker.computeCurrentVelocity(1000);
					int velocityY = (int) velocityTracker.getYVelocity();
					// A positive velocity means the finger moved down, so 300 px/s goes to the
					// previous page.
					if (velocityY > SNAP_VELOCITY) { //判斷是否快速滑動 是否切換螢幕
						scrollToPage(currentPage - 1);
					} else if (velocityY < -SNAP_VELOCITY) {
						scrollToPage(currentPage + 1);
					} else {
						// Otherwise the page is rounded to the nearest one. scrollY 1000 with
						// height 800 gives (1000+400)/800 = 1. A position above the top gives -1,
						// and one past the end gives the child count; scrollToPage wraps both.
						final int screenHeight = getHeight();
						int scrollHeight = getScrollY() + (screenHeight >> 1);
						int currentPage = scrollHeight >= 0 ?
								(scrollHeight > screenHeight * getChildCount() ? getChildCount() :
										(screenHeight > 0 ? (getScrollY() + screenHeight / 2) / screenHeight : 0)) : -1;
						scrollToPage(currentPage);
					}
					if (this.velocityTracker != null) {
						this.velocityTracker.recycle();
						this.velocityTracker = null;
					}
				}
				// Every release resets the state and re-arms the timer.
				touchState = TOUCH_STATE_REST;
				autoScrollPaused = false;
				autoScrollHandler.removeMessages(1);
				autoScrollHandler.sendEmptyMessageDelayed(1, 2000L);
				break;
		}
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return true;
	}

	@Override
	public boolean requestChildRectangleOnScreen(View child, Rect rectangle, boolean immediate) {
		// Asking to show a rectangle in another child, or during an animation, pages to that child
		// and reports the request as handled.
		int screen = indexOfChild(child);
		if (screen != currentPage || !scroller.isFinished()) {
			scrollToPage(screen);
			return true;
		}
		return false;
	}

	private Handler autoScrollHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each tick advances one page, wrapping from the last to the first through
			// scrollToPage. It skips while a finger is down or when there are fewer than two
			// pages, but keeps re-arming while auto-scroll is enabled.
			if (!autoScrollPaused && getChildCount() > 1) {
				scrollToPage(currentPage + 1);
			}
			if (autoScrollEnabled) {
				autoScrollHandler.removeMessages(1);
				autoScrollHandler.sendEmptyMessageDelayed(1, 2000L);
			}
		}
	};
}
