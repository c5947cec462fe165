/*
 * Wraps one scrolling child between a header hint and a footer hint. Touch handling follows a
 * downward drag that begins while the content is at its top: past a quarter of mDragDistance the
 * view takes the gesture over, shows pull or release hints, and on release beyond the full
 * distance calls startRefresh. For an AbsListView child the scroll callback calls startLoadMore
 * once the last item is visible. enableRefresh, enableLoadMore and initContentView come before
 * use, and the caller ends each run with finishRefresh or finishLoadMore, after setLoadFailed when
 * it failed.
 */
package com.brirovio.android.beauty.widget.dragpulllist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirovio.android.beauty.R;

/**
 * Holds one list or grid (its child in the layout): dragging it down from the top starts a
 * refresh, scrolling to its end loads more until the LoadStateProvider says all is loaded.
 */
public class DragRefreshPullLoadView extends LinearLayout implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefreshStarted(View v);
	}

	public interface OnLoadMoreListener {
		void onLoadMoreStarted(View v);
	}

	public interface LoadStateProvider {
		boolean isAllLoaded(View v);
	}

	private TextView mHeaderView;
	private TextView mFooterView;
	private View mContentView;
	private OnRefreshListener mRefreshListener;
	private OnLoadMoreListener mLoadMoreListener;
	private LoadStateProvider mLoadStateProvider;
	private boolean mRefreshEnabled;
	private boolean mLoadMoreEnabled;
	private boolean mRefreshing;
	private boolean mLoading;
	/**
	 * Only set by the caller; read when a refresh or load finishes, to choose between showing the
	 * failure hint and hiding the hint.
	 */
	private boolean mLoadFailed;
	/**
	 * Y of an ACTION_DOWN that began with the content at its top, or -1 when the current gesture
	 * cannot start a refresh.
	 */
	private float mDownY = -1;
	private final int mDragDistance;

	public DragRefreshPullLoadView(Context context) {
		this(context, null);
	}

	public DragRefreshPullLoadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// 60dp in pixels; at density 2 this is 120 px, so interception starts past 30 px and a
		// refresh needs more than 120 px.
		mDragDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
	}

	public void enableRefresh() {
		mRefreshEnabled = true;
	}

	public void enableLoadMore() {
		mLoadMoreEnabled = true;
	}

	/**
	 * Takes the child given in the layout as the content and puts the hints around it.
	 */
	public void initContentView() {
		// Run once after inflation, while the layout's child is still at index 0 and before the
		// header is inserted in front of it.
		mContentView = getChildAt(0);
		mHeaderView = createHint();
		mFooterView = createHint();
		addView(mHeaderView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		if (mContentView != null) {
			// Height 0 with weight 1 lets the content take whatever space the visible hints leave.
			mContentView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		}
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Only AbsListView content reports scrolling, so load-more works only for lists and grids.
		if (mContentView instanceof AbsListView) {
			((AbsListView) mContentView).setOnScrollListener(this);
		}
	}

	private TextView createHint() {
		TextView view = new TextView(getContext());
		view.setGravity(Gravity.CENTER);
		int padding = (int) (10 * getResources().getDisplayMetrics().density);
		view.setPadding(padding, padding, padding, padding);
		view.setVisibility(GONE);
		return view;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		mLoadMoreListener = listener;
	}

	public void setLoadStateProvider(LoadStateProvider provider) {
		mLoadStateProvider = provider;
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	public void startRefresh() {
		// Also reached from a finished drag; does nothing while refresh is disabled or one is
		// already running.
		if (!mRefreshEnabled || mRefreshing) {
			return;
		}
		mRefreshing = true;
		showHint(mHeaderView, R.string.drag_pull_refreshing);
		if (mRefreshListener != null) {
			mRefreshListener.onRefreshStarted(mContentView);
		}
	}

	public void finishRefresh() {
		mRefreshing = false;
		if (mLoadFailed) {
			showHint(mHeaderView, R.string.drag_pull_load_failed);
		} else {
			mHeaderView.setVisibility(GONE);
		}
	}

	public void finishLoadMore() {
		mLoading = false;
		if (mLoadFailed) {
			showHint(mFooterView, R.string.drag_pull_load_failed);
		} else {
			mFooterView.setVisibility(GONE);
		}
	}

	public void setLoadFailed(boolean failed) {
		mLoadFailed = failed;
	}

	private void showHint(TextView view, int textId) {
		if (view != null) {
			view.setText(textId);
			view.setVisibility(VISIBLE);
		}
	}

	private void startLoadMore() {
		// Refuses while a refresh runs, so a refresh and a load never start together; a set
		// provider stops loading once everything is there.
		if (!mLoadMoreEnabled || mLoading || mRefreshing
				|| (mLoadStateProvider != null && mLoadStateProvider.isAllLoaded(mContentView))) {
			return;
		}
		mLoading = true;
		showHint(mFooterView, R.string.drag_pull_loading);
		if (mLoadMoreListener != null) {
			mLoadMoreListener.onLoadMoreStarted(mContentView);
		}
	}

	private boolean isContentAtTop() {
		if (mContentView instanceof AbsListView) {
			AbsListView list = (AbsListView) mContentView;
			// An empty list counts as at its top; otherwise the first item must be visible with
			// its top not above the list's top padding.
			return list.getChildCount() == 0
					|| (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
		}
		// Content that is not a list is at its top when it is not scrolled.
		return mContentView == null || mContentView.getScrollY() == 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A drag that begins mid-list stores -1 and can never become a refresh.
			mDownY = isContentAtTop() ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// Returning true takes the rest of the gesture from the content, so onTouchEvent
			// receives the moves and the release.
			if (mDownY >= 0 && mRefreshEnabled && !mRefreshing && ev.getY() - mDownY > mDragDistance / 4) {
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (mDownY >= 0 && !mRefreshing) {
				// The hint follows the drag: beyond mDragDistance it asks for release, short of it
				// to keep pulling.
				showHint(mHeaderView, ev.getY() - mDownY > mDragDistance ? R.string.drag_pull_release
						: R.string.drag_pull_pull);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDownY >= 0 && !mRefreshing) {
				// With a 120 px distance, releasing 150 px below the down point refreshes, while
				// 80 px only hides the hint.
				if (ev.getY() - mDownY > mDragDistance) {
					startRefresh();
				} else {
					mHeaderView.setVisibility(GONE);
				}
			}
			mDownY = -1;
			return true;
		default:
			// Other actions are consumed only while a drag from the top is being tracked.
			return mDownY >= 0;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The last item is on screen; repeated calls while it stays visible are stopped by
		// mLoading inside startLoadMore.
		if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			startLoadMore();
		}
	}
}
