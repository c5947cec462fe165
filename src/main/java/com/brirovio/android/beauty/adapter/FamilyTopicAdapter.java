/*
 * Shows a family's topics as list rows with title, author nickname and VIP badge, last reply time
 * and reply count. Tapping a row opens FamilyCommentsActivity for that topic. The rows come from
 * the FamilyTopicListResult set through setListResult, and the count stays 0 until one is set.
 */
package com.brirovio.android.beauty.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.activity.FamilyCommentsActivity;
import com.brirovio.android.beauty.lib.model.BaseListResult;
import com.brirovio.android.beauty.lib.model.FamilyTopicListResult;
import com.brirovio.android.beauty.lib.util.VipLevelUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class FamilyTopicAdapter extends BaseListAdapter {

    private Context context;
    private FamilyTopicListResult topicList;

    public FamilyTopicAdapter(Context context, ListView listView) {
        super(listView);
        this.context = context;
    }

    @Override
    public final void setListResult(BaseListResult baseListResult) {
        topicList = (FamilyTopicListResult) baseListResult;
    }

    @Override
    public final BaseListResult getListResult() {
        return topicList;
    }

    @Override
    public final int getCount() {
        return topicList == null ? 0 : topicList.getDataList().size();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Inflation and string formatting use the list view's context, while the click handler
        // below uses the context passed to the constructor.
        Context context = listView.getContext();
        final FamilyTopicListResult.Data topic;
        if (convertView == null)
            convertView = View.inflate(context, R.layout.family_topic_list_item, null);
        topic = topicList.getDataList().get(position);
        ((TextView) convertView.findViewById(R.id.family_topic)).setText(topic.getTitle());
        // The author's VIP badge is derived from their total coin spend, with the level narrowed
        // to int to pick the image.
        long coinSpendTotal = topic.getFinance().getCoinSpendTotal();
        long rank = VipLevelUtil.getVipLevel(coinSpendTotal).getLevel();
        ((ImageView) (convertView.findViewById(R.id.user_level))).setImageResource(VipLevelUtil.getLevelByRank((int) rank));
        ((TextView) convertView.findViewById(R.id.nickname)).setText(topic.getNickName());
        TextView timeView = (TextView) (convertView.findViewById(R.id.time));
        // The reply time is read as epoch milliseconds, as Date(long) expects. It is shown as
        // two-digit month and day plus 24-hour hour and minute in the device's default time zone.
        // A new formatter is built for each row.
        long replyTime = topic.getReplyTime();
        final Date date = new Date(replyTime);
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
        timeView.setText(sdf.format(date));
        final TextView replyCountView = (TextView) convertView.findViewById(R.id.reply_count);
        // The reply count is substituted into the topic_reply format string.
        replyCountView.setText(context.getString(R.string.topic_reply, topic.getReplyCount()));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Topic id and title go to the comments screen as extras under "topic_id" and
                // "topic_title".
                Intent intent = new Intent(FamilyTopicAdapter.this.context, FamilyCommentsActivity.class);
                intent.putExtra("topic_id", topic.getId());
                intent.putExtra("topic_title", topic.getTitle());
                FamilyTopicAdapter.this.context.startActivity(intent);
            }
        });
        return convertView;
    }

}
