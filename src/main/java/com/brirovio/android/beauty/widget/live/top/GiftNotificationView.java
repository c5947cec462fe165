/*
 * Shows gift and feather notifications as bubbles. Both event types pass their payload unchanged
 * to addItem, and the BubbleMessageAdapter set in the constructor builds each bubble's view.
 * Registration happens in the only constructor, the two-argument one used when inflating from
 * layout.
 */
package com.brirovio.android.beauty.widget.live.top;

import android.content.Context;
import android.util.AttributeSet;

import com.brirovio.android.beauty.lib.event.DataListener;
import com.brirovio.android.beauty.lib.event.EventCenter;
import com.brirovio.android.beauty.lib.event.EventData;
import com.brirovio.android.beauty.lib.event.EventType;
import com.brirovio.android.beauty.lib.ui.BubbleMessageAdapter;
import com.brirovio.android.beauty.lib.widget.SmoothBubbingLayout;

public class GiftNotificationView extends SmoothBubbingLayout implements
		DataListener {

	public GiftNotificationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBuildChildViewListener(new BubbleMessageAdapter(getContext()));
		EventCenter.getInstance().register(EventType.MESSAGE_PARSE_GIFT_NOTIFY, this,
				EventData.getDefault());
		EventCenter.getInstance().register(EventType.MESSAGE_PARSE_FEATHER_NOTIFY, this,
				EventData.getDefault());
	}

	@Override
	public void onDataChanged(EventType eventType, Object data) {
		// The two branches do the same thing and differ only in which registered event matched.
		if (EventType.MESSAGE_PARSE_GIFT_NOTIFY.equals(eventType)) {
			addItem(data);
		} else if (EventType.MESSAGE_PARSE_FEATHER_NOTIFY.equals(eventType)) {
			addItem(data);
		}
	}
}
