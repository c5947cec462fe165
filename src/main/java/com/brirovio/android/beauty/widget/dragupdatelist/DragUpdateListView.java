/*
 * Adds pull-to-refresh to a ListView. A ModifySizeNotifyLayout inflated as the first header grows
 * with the finger while the list is at its top, and its state changes are mirrored into the
 * DragUpdateHeader display. Touch moves feed updatePull, ACTION_UP calls onRelease, and reaching
 * REFRESHING calls the RefreshListener; showTipThenHide collapses the header afterwards.
 */
package com.brirovio.android.beauty.widget.dragupdatelist;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brirovio.android.beauty.R;

public class DragUpdateListView extends ListView implements ModifySizeNotifyLayout.StateListener {
	private RefreshListener refreshListener;
	private ModifySizeNotifyLayout header;
	private DragUpdateHeader headerHelper;
	private Handler handler;
	private TextView tipView;
	private float dragStartY;
	private boolean dragging;
	/**
	 * Previous header state, -1 before any change. PULLED_HALF shows the pull text only when it
	 * follows NORMAL; otherwise it shows the pull-back text.
	 */
	private int lastState = -1;

	public DragUpdateListView(Context context) {
		this(context, null);
	}

	public DragUpdateListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DragUpdateListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		header = (ModifySizeNotifyLayout) View.inflate(context, R.layout.drag_update_list_header, null);
		header.setStateListener(this);
		headerHelper = new DragUpdateHeader(header.findViewById(R.id.drag_update_layout));
		addHeaderView(header);
		handler = new Handler();
		setWillNotDraw(true);
	}

	/**
	 * Puts the header straight into REFRESHING. ModifySizeNotifyLayout.setRefreshing does not
	 * notify its listener, so the display is updated here and RefreshListener.onRefresh is not
	 * called.
	 */
	public final void setRefreshing() {
		header.setRefreshing();
		headerHelper.showRefreshing();
	}
	
	@Override
	public final void onStateChanged(int state) {
		switch (state) {
		case ModifySizeNotifyLayout.NORMAL:
			headerHelper.showPull();
			break;
		case ModifySizeNotifyLayout.PULLED_HALF:
			if (lastState != ModifySizeNotifyLayout.NORMAL) {
				headerHelper.showPullBack();
			} else {
				headerHelper.showPull();
			}
			break;
		case ModifySizeNotifyLayout.PULLED_FULL:
			headerHelper.showRelease();
			break;
		case ModifySizeNotifyLayout.RELEASED_FULL:
			headerHelper.showRefreshing();
			break;
		case ModifySizeNotifyLayout.REFRESHING:
			if (refreshListener != null)
				refreshListener.onRefresh();
			break;
		}
		lastState = state;
	}

	public final void setRefreshListener(RefreshListener listener) {
		refreshListener = listener;
	}

	/**
	 * Collapses the header from REFRESHING or a pull and, if a tip view is present, shows it for
	 * 1000 ms.
	 */
	public final void showTipThenHide() {
		header.onRelease();
		if (tipView != null) {
			tipView.setVisibility(View.VISIBLE);
			handler.postDelayed(new Runnable() {
				@Override
				public final void run() {
					tipView.setVisibility(View.INVISIBLE);
				}
			}, 1000);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			dragging = false;
			break;
		case MotionEvent.ACTION_OUTSIDE:
		// Releases only a drag that has pulled the header open; in NORMAL there is nothing to
		// release.
		case MotionEvent.ACTION_UP:
			int headerState = header.getState();
			boolean releaseIt = headerState == ModifySizeNotifyLayout.PULLED_FULL
					|| headerState == ModifySizeNotifyLayout.PULLED_HALF;
			if (dragging && releaseIt) {
				dragging = false;
				header.onRelease();
			}
			break;
		// Dragging starts on the first move seen while the first row is visible, with that y as
		// its origin, and stops once the list scrolls away from the top.
		case MotionEvent.ACTION_MOVE:
			float y = ev.getY();
			if (dragging) {
				if (getFirstVisiblePosition() != 0) {
					dragging = false;
				}
			} else {
				if (getFirstVisiblePosition() == 0) {
					dragStartY = y;
					dragging = true;
				}
			}

			if (dragging) {
				float distance = y - dragStartY;
				// Full height is the header's child plus its paddings; a pull past it is damped to
				// a fifth, so full 200 and distance 300 give 200 + 100*0.2 = 220.
				int fullHeight = header.getChildAt(0).getMeasuredHeight() + header.getPaddingTop()
						+ header.getPaddingBottom();
				// Pulling beyond the full header height is damped
				if (header.updatePull((int) (distance > fullHeight ? (distance - fullHeight) * 0.2f + fullHeight
						: distance))) {
					// updatePull returns true while it uses the drag, and the list is then held at
					// its first row.
					setSelection(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	public interface RefreshListener {
		public void onRefresh();
	}
}
