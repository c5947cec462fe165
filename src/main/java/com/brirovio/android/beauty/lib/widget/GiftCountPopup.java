/*
 * Pops up a list just above an anchor view. The first row is a checkbox that turns a gift marquee
 * setting on or off. Every following row is a count label; tapping it closes the popup and reports
 * the matching count to the listener. Labels and counts come from two parallel resource arrays
 * read by position, shifted by one for the switch row. The marquee choice is written both to
 * shared preferences and to ApiUrls, so it persists and takes effect at once.
 */
package com.brirovio.android.beauty.lib.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.util.PrefsHelper;

/**
 * Popup list view for count of current gift to send.
 */
public final class GiftCountPopup extends PopupWindow {

    private Context context;
    private View contentView;
    private GiftCountListener listener;

    /**
     * Callback for this popup list.
     */
    public interface GiftCountListener {
        /**
         * Called with the selected count.
         */
        public void onSendCountSelected(int count);
    }

    /**
     * Throws IllegalArgumentException for a null listener, but only after the popup's window setup
     * has already run.
     */
    public GiftCountPopup(Context context, GiftCountListener listener) {
        super(context);
        this.context = context;
        contentView = View.inflate(context, R.layout.popup_list, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // A fully transparent background, together with focus and outside-touch, lets a tap
        // outside the popup close it.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        if (listener == null) {
            throw new IllegalArgumentException("sendGiftCountSelectListener must be not null !");
        }
        this.listener = listener;
        ListView listView = (ListView) contentView.findViewById(R.id.list);
        listView.setAdapter(new GiftCountAdapter());
    }

    /**
     * Show this popup list.
     */
    public final void showAtAnchor(View anchor, int parentWidth, int parentHeight) {
        // Measures the content with the parent's size as upper bounds, so its height is known
        // before showing. The negative y offset of anchor height plus popup height puts the
        // popup's bottom at the anchor's top: for an anchor 100 px tall and a 300 px list, yOffset
        // is -400.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.AT_MOST)
                , View.MeasureSpec.makeMeasureSpec(parentHeight, View.MeasureSpec.AT_MOST));
        int popupHeight = contentView.getMeasuredHeight();
        int yOffset = -(anchor.getMeasuredHeight() + popupHeight);
        setWidth(parentWidth);
        setHeight(popupHeight);
        showAsDropDown(anchor, 0, yOffset);
    }

    private final class GiftCountAdapter extends BaseListAdapter {
        @Override
        public int getCount() {
            // One row per label, plus one for the marquee switch row at position 0.
            return context.getResources().getStringArray(R.array.gift_count_labels).length + 1;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            if (position == 0) {
                view = View.inflate(context, R.layout.item_marquee_switch, null);
                final CheckBox checkBox = (CheckBox) view.findViewById(R.id.marquee_check);
                checkBox.setChecked(ApiUrls.isSendGiftMarquee());
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        SharedPreferences pref = PrefsHelper.getPreferences();
                        pref.edit().putBoolean("send_gift_marquee", isChecked).apply();
                        ApiUrls.setSendGiftMarquee(isChecked);
                    }
                });
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping anywhere on the row toggles the box, which fires the change
                        // listener above.
                        checkBox.setChecked(!checkBox.isChecked());
                    }
                });
            } else {
                view = View.inflate(context, R.layout.item_popup_text, null);
                TextView countView = (TextView) view;
                // Rows from position 1 on map to array index position - 1. The value array is read
                // at the same index on click, so the label and value arrays must line up one to
                // one.
                countView.setText(context.getResources().getStringArray(R.array.gift_count_labels)[position - 1]);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        if (listener != null) {
                            listener.onSendCountSelected(context.getResources().getIntArray(R.array.gift_count_values)[position - 1]);
                        }
                    }
                });
            }
            return view;
        }
    }
}
