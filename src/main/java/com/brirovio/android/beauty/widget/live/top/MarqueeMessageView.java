/*
 * Shows gift marquee messages in a horizontal scrolling strip built from the inner
 * SmoothBubbingLayout, whose rows come from a BubbleMessageAdapter. A marquee notify queues the
 * message and shows the strip only while LiveRoomState allows the gift marquee. The strip hides
 * itself once scrolling finishes. On activity resume it is hidden if that setting is off while it
 * is still visible. Listening starts after inflation and stops on detach.
 */
package com.brirovio.android.beauty.widget.live.top;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.event.DataListener;
import com.brirovio.android.beauty.lib.event.EventCenter;
import com.brirovio.android.beauty.lib.event.EventData;
import com.brirovio.android.beauty.lib.event.EventType;
import com.brirovio.android.beauty.lib.ui.BubbleMessageAdapter;
import com.brirovio.android.beauty.lib.ui.LiveRoomState;
import com.brirovio.android.beauty.lib.widget.SmoothBubbingLayout;

public class MarqueeMessageView extends LinearLayout implements DataListener {
	// 跑马灯控件
	private SmoothBubbingLayout marqueeView;

	public MarqueeMessageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onDataChanged(EventType eventType, Object data) {
		if (EventType.MESSAGE_PARSE_MARQUEE_NOTIFY.equals(eventType)
				&& LiveRoomState.isShowGiftMarquee()) {
			marqueeView.addItem(data);
			setVisibility(View.VISIBLE);
		} else if (EventType.LIVE_ACTIVITY_RESUME.equals(eventType)
				&& !LiveRoomState.isShowGiftMarquee() && getVisibility() == View.VISIBLE) {
			setVisibility(View.GONE);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		marqueeView = (SmoothBubbingLayout) findViewById(R.id.marquee);
		// 水平状态
		marqueeView.setHorizontal();
		marqueeView
				.setBuildChildViewListener(new BubbleMessageAdapter(getContext()));
		marqueeView
				.setScrollFinishedListener(new SmoothBubbingLayout.ScrollFinishedListener() {

					@Override
					public final void onScrollFinished() {
						setVisibility(View.GONE);
					}
				});
		// Registration follows the lookup of marqueeView, since onDataChanged calls addItem on it.
		EventCenter.getInstance().register(EventType.MESSAGE_PARSE_MARQUEE_NOTIFY, this,
				EventData.getDefault());
		EventCenter.getInstance().register(EventType.LIVE_ACTIVITY_RESUME, this, EventData.getDefault());
	}

	@Override
	protected void onDetachedFromWindow() {
		EventCenter.getInstance().unregister(this);
		super.onDetachedFromWindow();
	}
}
