/*
 * Shows live broadcast messages as a horizontal scrolling strip. After inflation it finds the
 * inner SmoothBubbingLayout, makes it horizontal and acts as its view builder, so each queued
 * broadcast model comes back through createView as a styled line. A broadcast notify queues the
 * model and shows the strip only while LiveRoomState allows the broadcast marquee. The whole strip
 * hides when scrolling finishes, and on activity resume it is hidden if that setting has been
 * turned off.
 */
package com.brirovio.android.beauty.widget.live.top;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.event.DataListener;
import com.brirovio.android.beauty.lib.event.EventCenter;
import com.brirovio.android.beauty.lib.event.EventData;
import com.brirovio.android.beauty.lib.event.EventType;
import com.brirovio.android.beauty.lib.util.EmoticonSpanUtils;
import com.brirovio.android.beauty.lib.model.Message;
import com.brirovio.android.beauty.lib.ui.LiveRoomState;
import com.brirovio.android.beauty.lib.widget.SmoothBubbingLayout;

public class LiveBroadcastView2 extends LinearLayout implements DataListener,
		SmoothBubbingLayout.BuildChildViewListener {
	// 播报控件
	private SmoothBubbingLayout broadcastView;

	public LiveBroadcastView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final View createView(Object dataModel, View itemView) {
		// A non-null itemView is a recycled row and is refilled rather than inflated again.
		if (itemView == null) {
			itemView = View.inflate(getContext(), R.layout.layout_broadcast_item, null);
		}
		Message.BroadCastModel data = (Message.BroadCastModel) dataModel;
		String from = data.getData().getFrom().getNickName();
		String inTip = getContext().getString(R.string.in);
		String starName = getContext().getString(R.string.broadcast_tail,
				data.getData().getStarName());
		String content = data.getData().getMessage();

		// The leading space is why the sender span starts at offset 1; the trailing spaces come
		// after the message and get no color span.
		SpannableStringBuilder stringBuilder = new SpannableStringBuilder(" "
				+ from + inTip + starName + content + "    ");
		EmoticonSpanUtils.applyEmoticons(getContext(), this, stringBuilder, 0,
				stringBuilder.length(), 0xff333333, R.array.array_expression);

		// Spans are counted on the concatenated text: with sender "Ann" and a two-character inTip,
		// the sender covers 1 to 4 and the star name starts at 6.
		int fromStartTag = " ".length();
		int fromEndTag = fromStartTag + from.length();
		stringBuilder.setSpan(new ForegroundColorSpan(0xff0099cc),
				fromStartTag, fromEndTag,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		int starNameStartTag = fromEndTag + inTip.length();
		int starNameEndTag = starNameStartTag + starName.length();
		stringBuilder.setSpan(new ForegroundColorSpan(0xff0099cc),
				starNameStartTag, starNameEndTag,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// This local TextView is the row's text view, separate from the broadcastView field that
		// holds the scrolling layout, though both are looked up by R.id.broadcast.
		TextView broadcastView = (TextView) itemView
				.findViewById(R.id.broadcast);
		broadcastView.setText(stringBuilder, TextView.BufferType.SPANNABLE);
		return itemView;
	}

	@Override
	public void onDataChanged(EventType eventType, Object data) {
		if (EventType.MESSAGE_PARSE_LIVE_BROADCAST_NOTIFY.equals(eventType)
				&& LiveRoomState.isShowBroadcastMarquee()) {
			broadcastView.addItem(data);
			setVisibility(View.VISIBLE);
		} else if (EventType.LIVE_ACTIVITY_RESUME.equals(eventType)
				&& !LiveRoomState.isShowBroadcastMarquee()
				&& getVisibility() == View.VISIBLE) {
			setVisibility(View.GONE);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		broadcastView = (SmoothBubbingLayout) findViewById(R.id.broadcast);
		// 水平状态
		broadcastView.setHorizontal();
		broadcastView.setBuildChildViewListener(this);
		broadcastView
				.setScrollFinishedListener(new SmoothBubbingLayout.ScrollFinishedListener() {

					@Override
					public final void onScrollFinished() {
						setVisibility(View.GONE);
					}
				});
		// Events are registered only after broadcastView is assigned above, because onDataChanged
		// calls addItem on it.
		EventCenter.getInstance().register(EventType.MESSAGE_PARSE_LIVE_BROADCAST_NOTIFY, this,
				EventData.getDefault());
		EventCenter.getInstance().register(EventType.LIVE_ACTIVITY_RESUME, this, EventData.getDefault());
	}

	@Override
	protected void onDetachedFromWindow() {
		EventCenter.getInstance().unregister(this);
		super.onDetachedFromWindow();
	}
}
