/*
 * Shows comments on an official topic: avatar, VIP level badge, official-author badge, nickname,
 * time, and content with emoticons. The data comes from setComments(). getCount() reads its data
 * list and reports zero rows while it is null. Each getView() finds the child views again and
 * builds the display text from the reply target and the comment body.
 */
package com.brirovio.android.beauty.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lansabex.android.sdk.lib.util.StringUtils;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.model.OfficialCommentResult;
import com.brirovio.android.beauty.lib.util.DisplayUtils;
import com.brirovio.android.beauty.lib.util.EmoticonSpanUtils;
import com.brirovio.android.beauty.lib.util.ImageHelper;
import com.brirovio.android.beauty.lib.util.OfficialUserChecker;
import com.brirovio.android.beauty.lib.util.VipLevelUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class OfficialCommentAdapter extends BaseListAdapter {
    /**
     * Null until setComments(); getComments() hands back the same object.
     */
    private OfficialCommentResult comments;

    public OfficialCommentAdapter(ListView listView) {
        super(listView);
    }

    public OfficialCommentResult getComments() {
        return comments;
    }

    public void setComments(OfficialCommentResult comments) {
        this.comments = comments;
    }

    @Override
    public int getCount() {
        return comments != null ? comments.getDataList().size() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The context is taken from the list view held by the base class, not stored in a field.
        Context context = listView.getContext();
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.topic_comment_item, null);
        }
        OfficialCommentResult.Data commentData = comments.getDataList().get(position);
        ImageView userImage = (ImageView) convertView.findViewById(R.id.pic);
        // Avatars are requested as a 40 dp square.
        final int DEFAULT_USER_IMAGE_SIZE = DisplayUtils.dpToPx(40);
        ImageHelper.loadImage(userImage, commentData.getPic(), DEFAULT_USER_IMAGE_SIZE, DEFAULT_USER_IMAGE_SIZE, R.drawable.default_user_bg);
        //用户等级
        long vipLevel = VipLevelUtil.getVipLevel(commentData.getFinance().getCoinSpendTotal()).getLevel();
        ImageView userLevelImage = (ImageView) convertView.findViewById(R.id.user_level);
        userLevelImage.setImageResource(VipLevelUtil.getLevelByRank((int) vipLevel));

        //是否官方用户
        boolean isOfficialUser = OfficialUserChecker.isOfficialUser(commentData.getOfficialIds(), commentData.getUserId() + "");
        // GONE removes the badge's space for non-official authors, so the nickname moves over.
        convertView.findViewById(R.id.author_type).setVisibility(isOfficialUser ? View.VISIBLE : View.GONE);
        TextView userNameView = (TextView) convertView.findViewById(R.id.nickname);
        userNameView.setText(commentData.getNickName());
        TextView timeText = (TextView) convertView.findViewById(R.id.time);
        long timeStamp = commentData.getTimeStamp();
        Date date = new Date(timeStamp);
        // A new formatter is made for each row, giving month-day hour:minute.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
        timeText.setText(format.format(date));
        // A comment with no reply target shows only its body. Otherwise the text is the reply
        // word, the target's nickname and " : ", then the body; for a target "Amy" and body "hi"
        // it reads "<reply> Amy : hi".
        String content = StringUtils.isEmpty(commentData.getReplyNickName()) ? "" :
            context.getString(R.string.reply) + " " + commentData.getReplyNickName() + " : ";
        TextView contentView = (TextView) convertView.findViewById(R.id.content);
        content += commentData.getContent();
        SpannableStringBuilder contentSpan = new SpannableStringBuilder(content);
        // The span covers 0 to the full length, so emoticons in both the prefix and the body are
        // converted.
        EmoticonSpanUtils.applyEmoticons(listView.getContext(), contentView, contentSpan, 0, contentSpan.length(),
            -9408400, R.array.array_expression);
        contentView.setText(contentSpan);
        return convertView;
    }
}
