/*
 * Pops up a list just above an anchor view, with one row per entry of LiveRoomState's gift message
 * list, each showing that receiver's nickname. A tap on a row closes the popup and hands that
 * entry to the listener. The adapter reads the list from LiveRoomState each time it is asked, so
 * callers use refresh after that list changes to redraw the rows.
 */
package com.brirovio.android.beauty.lib.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.model.Message;
import com.brirovio.android.beauty.lib.ui.LiveRoomState;

/**
 * View for presenting candidates for current receiver.
 */
public final class ReceiverPopup extends PopupWindow {

    /**
     * Listener for item click action.
     */
    public interface ReceiverListener {
        /**
         * Click on item of receiver list view.
         */
        public void onReceiverSelected(Message.To message);
    }

    private Context context;
    private View contentView;
    private ReceiverListener listener;
    private ReceiverPopup.ReceiverAdapter adapter;

    public ReceiverPopup(Context context, ReceiverListener listener) {
        super(context);
        this.context = context;
        contentView = View.inflate(context, R.layout.popup_list, null);
        setContentView(contentView);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        // The listener may be null; a tap then only dismisses the popup.
        this.listener = listener;
        adapter = new ReceiverAdapter();
        ListView listView = (ListView) contentView.findViewById(R.id.list);
        listView.setAdapter(adapter);
    }

    /**
     * Refresh receiver list.
     */
    public final void refresh() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Show this popup window.
     */
    public final void showAtAnchor(View anchor, int parentWidth, int parentHeight) {
        // The content is measured within the parent bounds, then shifted up by the anchor height
        // plus the popup height so that it sits right above the anchor.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.AT_MOST)
                , View.MeasureSpec.makeMeasureSpec(parentHeight, View.MeasureSpec.AT_MOST));
        int popupHeight = contentView.getMeasuredHeight();
        int yOffset = -(anchor.getMeasuredHeight() + popupHeight);
        setWidth(parentWidth);
        setHeight(popupHeight);
        showAsDropDown(anchor, 0, yOffset);
    }

    private final class ReceiverAdapter extends BaseListAdapter {

        @Override
        public int getCount() {
            return LiveRoomState.getGiftMessages().size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            // Recycled rows are reused. The click listener and tag are set again below on every
            // call, so a reused row always reports its current entry.
            if (convertView == null) {
                view = View.inflate(context, R.layout.item_popup_text, null);
            } else {
                view = convertView;
            }
            // Entries are cast to Message.To, so the list must hold only that type.
            final Message.To to = (Message.To) LiveRoomState.getGiftMessages().get(position);
            TextView nameText = (TextView) view;
            nameText.setText(to.getNickName());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (listener != null) {
                        listener.onReceiverSelected(to);
                    }
                }
            });
            view.setTag(to);
            return view;
        }
    }
}
