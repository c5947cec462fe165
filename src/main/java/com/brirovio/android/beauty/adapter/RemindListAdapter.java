/*
 * Lists reminders about comments on topics, with an unread dot, a title for the topic type, the
 * content with a suffix string and a short time. setReminds() supplies the result, and getCount()
 * reports zero rows while it is null.
 */
package com.brirovio.android.beauty.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.config.StatKeys;
import com.brirovio.android.beauty.lib.model.RemindListResult;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class RemindListAdapter extends BaseListAdapter {
    private RemindListResult reminds;
    private Context context;
    /**
     * One formatter per adapter gives month-day hour:minute in the device's default time zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");

    public RemindListAdapter(ListView listView) {
        super(listView);
        context= listView.getContext();
    }

    /**
     * Only swaps the data; the list is not told to redraw here.
     */
    public void setReminds(RemindListResult reminds) {
        this.reminds = reminds;
    }

    @Override
    public int getCount() {
        return reminds == null ? 0 : reminds.getDataList().size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.remind_list_item, null);
        }
        RemindListResult.Data remindData = reminds.getDataList().get(position);

        //init
        ImageView unreadImageView = (ImageView)convertView.findViewById(R.id.img_unread_remind_icon);
        TextView titleTextView = (TextView)convertView.findViewById(R.id.txt_remind_title);
        TextView contentTextView = (TextView)convertView.findViewById(R.id.txt_remind_content);
        TextView publishTimeTextView = (TextView) convertView.findViewById(R.id.txt_remind_time);

        //render
        unreadImageView.setVisibility(remindData.isAlreadyRead() ? View.INVISIBLE : View.VISIBLE);
        // Only OFFICIAL_TOPIC gets the official title; every other topic type shows the family
        // title.
        titleTextView.setText(remindData.getTopicType() == StatKeys.TopicType.OFFICIAL_TOPIC?
                R.string.official_topic : R.string.family_topic);
        // The has_comments string is appended straight after the content with no separator added.
        contentTextView.setText(remindData.getContent() + context.getString(R.string.has_comments));
        publishTimeTextView.setText(dateFormat.format(new Date(remindData.getTimeStamp())));

        return convertView;
    }
}
