/*
 * Lists official topics with a coloured type label, title, official-author badge, nickname, last
 * reply time and reply count. setTopics() supplies the result, and a null result gives zero rows.
 * The label's background is chosen by finding the topic's label text in a string-array resource
 * and switching on its index.
 */
package com.brirovio.android.beauty.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.model.BaseListResult;
import com.brirovio.android.beauty.lib.model.OfficialTopicListResult;
import com.brirovio.android.beauty.lib.util.OfficialUserChecker;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class OfficialTopicAdapter extends BaseListAdapter {
    private OfficialTopicListResult topics;
    /**
     * Taken from the list view at construction and used for inflating, resources and strings.
     */
    private Context context;

    public OfficialTopicAdapter(ListView listView) {
        super(listView);
        context = listView.getContext();
    }

    public OfficialTopicListResult getTopics() {
        return topics;
    }

    public void setTopics(OfficialTopicListResult topics) {
        this.topics = topics;
    }

    @Override
    public BaseListResult getListResult() {
        return topics;
    }

    @Override
    public int getCount() {
        // A null result means zero rows, so getView() never reads from it.
        return topics == null ? 0 : topics.getDataList().size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.official_topic_item, null);
        }
        OfficialTopicListResult.Data topicData = topics.getDataList().get(position);

        //init
        TextView topicTypeTextView = (TextView) convertView.findViewById(R.id.topic_label);
        TextView topicTitleView = (TextView) convertView.findViewById(R.id.topic_title);
        TextView nicknameView = (TextView) convertView.findViewById(R.id.nickname);
        TextView replyTimeView = (TextView) convertView.findViewById(R.id.reply_time);
        TextView replyCountView = (TextView) convertView.findViewById(R.id.reply_count);

        //render
        String defaultType = topicData.getLabel();
        // The label is matched to an index in this array, and the index picks the background
        // shape.
        String[] topicTypes = context.getResources().getStringArray(R.array.official_topic_type);
        // Matching starts at index 1 and stops at the first equal entry. Indexes 2 to 5 each have
        // their own shape, while index 1 or any index above 5 takes the feedback shape; a label
        // equal to entry 3 gets the action shape.
        for (int i = 1; i < topicTypes.length; i++) {
            if (topicTypes[i].equals(defaultType)) {
                switch (i) {
                    case 2:
                        topicTypeTextView.setBackgroundResource(R.drawable.shape_round_tucao);
                        break;
                    case 3:
                        topicTypeTextView.setBackgroundResource(R.drawable.shape_round_action);
                        break;
                    case 4:
                        topicTypeTextView.setBackgroundResource(R.drawable.shape_round_product);
                        break;
                    case 5:
                        topicTypeTextView.setBackgroundResource(R.drawable.shape_round_star);
                        break;
                    default:
                        topicTypeTextView.setBackgroundResource(R.drawable.shape_round_feedback);
                }
                break;
            }
        }
        // The raw label text is shown whether or not it matched an array entry.
        topicTypeTextView.setText(defaultType);

        topicTitleView.setText(topicData.getTitle());

        //是否官方用户
        boolean isOfficialUser = OfficialUserChecker.isOfficialUser(topicData.getOfficialUserIds(), topicData.getUserId() + "");
        // INVISIBLE keeps the badge's space, so nicknames line up across rows.
        convertView.findViewById(R.id.author_type).setVisibility(isOfficialUser ? View.VISIBLE : View.INVISIBLE);

        nicknameView.setText(topicData.getNickName());
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
        replyTimeView.setText(format.format(new Date(topicData.getReplyTime())));
        // The reply count is formatted into the topic_reply string resource.
        replyCountView.setText(context.getString(R.string.topic_reply, topicData.getReplyCount()));

        return convertView;
    }
}
