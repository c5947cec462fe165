/*
 * A ListView that shows the newest chat items of a live room in a rolling window. Items added
 * through either addMessage go into a list shared with ChatAdapter. Once the window holds more
 * than WINDOW_SIZE items the oldest is dropped, and the adapter is told to redraw. Events from
 * EventCenter scroll to the last row or empty the list.
 */
package com.brirovio.android.beauty.lib.widget.chat;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ListView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.event.DataListener;
import com.brirovio.android.beauty.lib.event.EventCenter;
import com.brirovio.android.beauty.lib.event.EventData;
import com.brirovio.android.beauty.lib.event.EventType;
import com.brirovio.android.beauty.lib.model.Message;
import com.brirovio.android.beauty.lib.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class ChatWindow extends ListView implements DataListener {

    /**
     * Shared with the adapter by reference, so each change here is followed by
     * notifyDataSetChanged.
     */
    private List<Object> messages = new ArrayList<Object>(WINDOW_SIZE);

    private ChatAdapter adapter;

    /**
     * Maximum number of kept items, and also the list's initial capacity.
     */
    private static final int WINDOW_SIZE = 50;

    public ChatWindow(Context context) {

        this(context, null);
    }

    public ChatWindow(Context context, AttributeSet attrs) {

        super(context, attrs);
        setCacheColorHint(Color.TRANSPARENT);
        setSelector(R.drawable.chat_list_selector);
        setDivider(getResources().getDrawable(R.drawable.chat_list_divider));
        // The scale value is cast to int, so its fractional part is dropped.
        setDividerHeight((int) DisplayUtils.getHalfDensityScale());
        setFadingEdgeLength(0);
        setVerticalScrollBarEnabled(false);
        setHeaderDividersEnabled(false);
        setFooterDividersEnabled(false);
        int padding = DisplayUtils.dpToPx(4);
        setPadding(padding, 0, padding, 0);
        // In normal transcript mode the list scrolls to new rows only when the last row is already
        // visible.
        setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        setBackgroundColor(0xFFFBFBFB);
        adapter = new ChatAdapter(context);
        adapter.setMessages(messages);
        setAdapter(adapter);

        // Registers this view for three event types, and onDataChanged handles each of them.
        EventCenter.getInstance().register(EventType.CHAT_PAGE_CHANGE, this, EventData.getDefault());
        EventCenter.getInstance().register(EventType.INPUT_METHOD_CLOSED, this, EventData.getDefault());
        EventCenter.getInstance().register(EventType.SWITCH_STAR_IN_LIVE, this, EventData.getDefault());
    }

    /**
     * 普通消息
     */
    public final void addMessage(Message.ReceiveModel message) {

        // Add first, then trim. With 50 items, adding the 51st makes the size 51, so index 0, the
        // oldest item, is removed and 50 remain.
        messages.add(message);
        if (messages.size() > WINDOW_SIZE) {
            messages.remove(0);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 特殊消息
     */
    public final void addMessage(Object specialMessage) {

        // Trims the same way as the other overload. Callers holding a ReceiveModel reference get
        // that overload at compile time, and any other object comes here.
        messages.add(specialMessage);
        if (messages.size() > WINDOW_SIZE) {
            messages.remove(0);
        }
        adapter.notifyDataSetChanged();
    }

    public final void setCompactMode(boolean compactMode) {

        adapter.setCompactMode(compactMode);
    }

    @Override
    public void onDataChanged(EventType eventType, Object eventData) {

        if (EventType.INPUT_METHOD_CLOSED.equals(eventType)) {
            // The input-method-closed and page-change events both jump to the last row so the
            // newest message is in view.
            setSelection(adapter.getCount() - 1);
        } else if (EventType.SWITCH_STAR_IN_LIVE.equals(eventType)) {
            // Switching the star empties the history. The adapter is notified so it stops
            // reporting the old count.
            messages.clear();
            adapter.notifyDataSetChanged();
        } else if (EventType.CHAT_PAGE_CHANGE.equals(eventType)) {
            setSelection(adapter.getCount() - 1);
        }

    }
}
