/*
 * Renders a topic's comments, one row each. A row has an avatar, a VIP level icon derived from the
 * user's total coin spend, a nickname, a month-day hour:minute time, and body text with emoticon
 * spans. A reply gets one of two forms. It gets an inline "reply name : " prefix, or, when quoted
 * text exists, a separate quote block that ends with the replied-to name in color and no prefix.
 * Child views are looked up on every bind, and the inflation context comes from the list view
 * given to the constructor.
 */
package com.brirovio.android.beauty.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lansabex.android.sdk.lib.util.StringUtils;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.model.TopicCommentResult;
import com.brirovio.android.beauty.lib.util.DisplayUtils;
import com.brirovio.android.beauty.lib.util.EmoticonSpanUtils;
import com.brirovio.android.beauty.lib.util.ImageHelper;
import com.brirovio.android.beauty.lib.util.VipLevelUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class TopicCommentAdapter extends BaseListAdapter
{

    private TopicCommentResult comments;

    /**
     * The list view is kept by the base class, and getView takes its context from it.
     */
    public TopicCommentAdapter(ListView listView)
    {
        super(listView);
    }

    public final TopicCommentResult getComments()
    {
        return comments;
    }

    public final void setComments(TopicCommentResult comments)
    {
        this.comments = comments;
    }

    @Override
    public final int getCount()
    {
        // With no comments set, the list is empty.
        return comments != null ? comments.getDataList().size() : 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        Context context = listView.getContext();
        if (convertView == null)
        {
            convertView = View.inflate(context, R.layout.topic_comment_item, null);
        }

        TopicCommentResult.Data data = comments.getDataList().get(position);
        ImageView pic = (ImageView) convertView.findViewById(R.id.pic);

        // 40 dp converted to pixels, used as both the width and the height requested for the
        // avatar.
        int PIC_SIZE = DisplayUtils.dpToPx(40);
        // 头像
        ImageHelper.loadImage(pic, data.getPic(), PIC_SIZE, PIC_SIZE, R.drawable.default_user_bg);
        // 用户等级
        long rank = VipLevelUtil.getVipLevel(data.getFinance().getCoinSpendTotal()).getLevel();

        ImageView userLevel = (ImageView) convertView.findViewById(R.id.user_level);
        userLevel.setImageResource(VipLevelUtil.getLevelByRank((int) rank));

        // 昵称
        TextView nickname = (TextView) convertView.findViewById(R.id.nickname);
        nickname.setText(data.getNickName());

        // 时间
        TextView time = (TextView) convertView.findViewById(R.id.time);
        Date date = new Date(data.getTimeStamp());
        // A new formatter on each bind, using the device's default locale and time zone; the
        // timestamp is read as milliseconds since the epoch.
        SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm");
        time.setText(formatter.format(date));

        // 内容
        TextView content = (TextView) convertView.findViewById(R.id.content);
        String replyContent = "";
        // Both quote views are hidden first because a recycled row may still show them from an
        // earlier reply.
        convertView.findViewById(R.id.quote_content).setVisibility(View.GONE);
        convertView.findViewById(R.id.quote_line).setVisibility(View.GONE);

        // There are three outcomes. With no reply name, only the content shows. With a reply name
        // but no quote, the body is "reply name : content". With a reply name and a quote, the
        // quote block shows and the body holds only the content.
        if (!StringUtils.isEmpty(data.getReplyNickName()))
        {
            replyContent = context.getString(R.string.reply) + " " + data.getReplyNickName() + " : ";

            if (StringUtils.isEmpty(data.getmQuoteContent()))
            {
                convertView.findViewById(R.id.quote_content).setVisibility(View.GONE);
                convertView.findViewById(R.id.quote_line).setVisibility(View.GONE);
            }
            else
            {
                String quoteContent = data.getmQuoteContent() + "   " + data.getReplyNickName();
                // The color span covers the trailing name. For quote "hi" and name "Ann", the text
                // "hi   Ann" has length 8, so the span runs from 5 to 8.
                int indexColorBegin = quoteContent.length() - data.getReplyNickName().length();
                int indexColorEnd = quoteContent.length();
                SpannableStringBuilder quoteSyle = new SpannableStringBuilder(quoteContent);
                quoteSyle.setSpan(new ForegroundColorSpan(Color.parseColor(context.getString(R.drawable.quote_person))),
                                  indexColorBegin,
                                  indexColorEnd,
                                  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                ((TextView) convertView.findViewById(R.id.quote_content)).setText(quoteSyle);
                convertView.findViewById(R.id.quote_content).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.quote_line).setVisibility(View.VISIBLE);
                // Cleared because the name already appears in the quote block, so the body carries
                // no prefix.
                replyContent = "";
            }

        }

        replyContent += data.getContent();

        SpannableStringBuilder style = new SpannableStringBuilder(replyContent);

        // Emoticons are applied over the whole body from 0 to its length, reply prefix included,
        // using the array_expression resource.
        EmoticonSpanUtils.applyEmoticons(listView.getContext(),
                                         content,
                                         style,
                                         0,
                                         style.length(),
                                         -12566464,
                                         R.array.array_expression);
        content.setText(style);

        return convertView;
    }
}
