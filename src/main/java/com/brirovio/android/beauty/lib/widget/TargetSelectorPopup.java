/*
 * Shows a popup list of chat targets and reports the chosen one. Row 0 is a new Message.To whose
 * nickname is null and whose label is R.string.all_person. The other rows come from
 * LiveRoomState.getBroadcastMessages(), which is read each time the adapter is asked for its count
 * or a row. A row tap first tells the select listener and then dismisses the popup. Every
 * dismissal, whether from a row tap or an outside touch, calls the dismiss listener's
 * resetTargetMenu.
 */
package com.brirovio.android.beauty.lib.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.model.Message;
import com.brirovio.android.beauty.lib.ui.LiveRoomState;
import com.brirovio.android.beauty.lib.util.DisplayUtils;

/**
 * Popup above the chat input for picking whom to talk to: "all persons" first (a target without a
 * nickname), then the room's chat users.
 */
public final class TargetSelectorPopup extends PopupWindow {

    public interface OnTargetSelectListener {
        public void onTargetSelected(Message.To to);
    }

    public interface OnTargetDismissListener {
        public void resetTargetMenu();
    }

    private final Context context;
    private final OnTargetSelectListener selectListener;

    public TargetSelectorPopup(Context context, OnTargetSelectListener selectListener,
                               final OnTargetDismissListener dismissListener) {
        super(context);
        this.context = context;
        this.selectListener = selectListener;
        ListView listView = new ListView(context);
        // The list has its own opaque white background, because the popup's window background
        // below is fully transparent.
        listView.setBackgroundColor(0xFFFFFFFF);
        listView.setAdapter(new TargetAdapter());
        setContentView(listView);
        setWidth(DisplayUtils.dpToPx(160));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable lets the popup take keys such as back; a non-null background drawable is what
        // lets outside touches dismiss a PopupWindow.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
        // Runs on every dismissal, including the one that follows a row tap.
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dismissListener != null) {
                    dismissListener.resetTargetMenu();
                }
            }
        });
    }

    public void show(View anchor) {
        // With BOTTOM gravity the y offset counts upward from the window's bottom, so the popup's
        // bottom edge sits anchor.getHeight() pixels above it.
        showAtLocation(anchor, Gravity.BOTTOM | Gravity.LEFT, 0, anchor.getHeight());
    }

    private final class TargetAdapter extends BaseListAdapter {

        @Override
        public int getCount() {
            // The extra row is the all-persons entry, so an empty user list still shows one row.
            return LiveRoomState.getBroadcastMessages().size() + 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view gets its size and padding set again, so both branches leave the view
            // in the same form.
            TextView view = convertView != null ? (TextView) convertView : new TextView(context);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            int padding = DisplayUtils.dpToPx(10);
            view.setPadding(padding, padding, padding, padding);
            final Message.To to;
            if (position == 0) {
                to = new Message.To();
                to.setNickName(null);
                view.setText(R.string.all_person);
            } else {
                // The list is offset by one for the all-persons row, e.g. row 3 shows list entry
                // 2.
                to = LiveRoomState.getBroadcastMessages().get(position - 1);
                view.setText(to.getNickName());
            }
            // The listener is bound on each call so that a recycled view reports the target of its
            // current row.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectListener != null) {
                        selectListener.onTargetSelected(to);
                    }
                    // Dismissing here also fires the dismiss listener set in the constructor.
                    dismiss();
                }
            });
            return view;
        }
    }
}
