/*
 * Lists notices with an unread dot, title, content and a short publish time. The list comes from
 * setNotices(), and getCount() reports zero rows until a result with a data list has been set.
 */
package com.brirovio.android.beauty.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.model.BaseListResult;
import com.brirovio.android.beauty.lib.model.NoticeListResult;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class NoticeListAdapter extends BaseListAdapter {
    /**
     * Null until setNotices() is called.
     */
    private NoticeListResult notices;
    private Context context;
    /**
     * One formatter per adapter gives month-day hour:minute in the device's default time zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");

    public NoticeListAdapter(ListView listView) {
        super(listView);
        context = listView.getContext();
    }

    /**
     * Only swaps the data; the list is not told to redraw here.
     */
    public void setNotices(NoticeListResult notices) {
        this.notices = notices;
    }

    @Override
    public BaseListResult getListResult() {
        return notices;
    }

    @Override
    public int getCount() {
        // A null result means zero rows, so getView() is never asked to read from it.
        return notices == null ? 0 : notices.getDataList().size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.notice_list_item, null);
        }
        NoticeListResult.Data noticeData = notices.getDataList().get(position);

        //init
        ImageView unreadIconView = (ImageView) convertView.findViewById(R.id.img_unread_icon);
        TextView titleTextView = (TextView) convertView.findViewById(R.id.txt_notice_title);
        TextView contentTextView = (TextView) convertView.findViewById(R.id.txt_notice_content);
        TextView publishTimeTextView = (TextView) convertView.findViewById(R.id.txt_notice_time);

        //render
        unreadIconView.setVisibility(noticeData.isAlreadyRead() ? View.INVISIBLE : View.VISIBLE);
        titleTextView.setText(noticeData.getTitle());
        contentTextView.setText(noticeData.getContent());
        publishTimeTextView.setText(dateFormat.format(new Date(noticeData.getTimeStamp())));

        return convertView;
    }
}
