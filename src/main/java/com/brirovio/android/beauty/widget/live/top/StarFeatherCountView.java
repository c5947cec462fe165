/*
 * Displays the star's received-feather total as text. A star-info success event sets the text to
 * the total held in LiveRoomState, and each feather notify adds one to the shown number locally.
 * Both constructors register for these events and hand the view to LiveRoomState as the floating
 * view.
 */
package com.brirovio.android.beauty.widget.live.top;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.brirovio.android.beauty.lib.event.DataListener;
import com.brirovio.android.beauty.lib.event.EventCenter;
import com.brirovio.android.beauty.lib.event.EventData;
import com.brirovio.android.beauty.lib.event.EventType;
import com.brirovio.android.beauty.lib.ui.LiveRoomState;

public class StarFeatherCountView extends TextView implements DataListener {

	public StarFeatherCountView(Context context) {
		super(context);
		registerListeners();
	}

	public StarFeatherCountView(Context context, AttributeSet attrs) {
		super(context, attrs);
		registerListeners();
	}

	private void registerListeners() {
		EventCenter.getInstance().register(EventType.MESSAGE_PARSE_FEATHER_NOTIFY, this, EventData.getDefault());
		EventCenter.getInstance().register(EventType.REQUEST_LIVE_STAR_INFO_SUCCESS, this, EventData.getDefault());
		// UserFeatherView passes this floating view to FeatherManager.animateFeather as its last
		// argument when a feather is sent.
		LiveRoomState.setFloatingView(this);
	}

	@Override
	public void onDataChanged(EventType eventType, Object data) {
		if (EventType.MESSAGE_PARSE_FEATHER_NOTIFY.equals(eventType)) {
			// Adds one to the displayed number, for example "12" becomes "13". Empty text
			// before star info arrives is left alone; the server total that replaces it counts
			// this feather.
			String text = getText().toString();
			if (text.length() > 0) {
				setText("" + (Integer.valueOf(text) + 1));
			}
		} else if (EventType.REQUEST_LIVE_STAR_INFO_SUCCESS.equals(eventType)) {
			// The server total replaces the displayed value, discarding any local increments
			// counted before it.
			setText("" + LiveRoomState.getStarInfo().getData().getUser()
				    .getFinance().getFeatherReceiveTotal());
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		EventCenter.getInstance().unregister(this);
		super.onDetachedFromWindow();
	}
}
