/*
 * Shows one notice whose title, content and time arrive as intent extras under the three keys
 * declared here. The time is read as milliseconds and formatted as month-day hour:minute.
 */
package com.brirovio.android.beauty.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.ui.BaseSlideClosableActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NoticeInfoActivity extends BaseSlideClosableActivity {

    public static final String NOTICE_TITLE = "notice_title";
    public static final String NOTICE_CONTENT = "notice_content";
    public static final String NOTICE_TIME = "notice_time";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_info);

        Intent intent = getIntent();
        TextView txtNoticeInfoTitle = (TextView) findViewById(R.id.txt_notice_info_title);
        txtNoticeInfoTitle.setText(intent.getStringExtra(NOTICE_TITLE));
        TextView txtNoticeInfoContent = (TextView) findViewById(R.id.txt_notice_info_content);
        txtNoticeInfoContent.setText(intent.getStringExtra(NOTICE_CONTENT));
        TextView txtNoticeInfoTime = (TextView) findViewById(R.id.txt_notice_info_time);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm");
        // A missing time extra falls back to 0, which is shown as the epoch in the device's
        // default time zone.
        String dateStr = simpleDateFormat.format(new Date(intent.getLongExtra(NOTICE_TIME, 0)));
        txtNoticeInfoTime.setText(dateStr);
    }

}
