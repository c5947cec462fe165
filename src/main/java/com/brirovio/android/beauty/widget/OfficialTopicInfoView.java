/*
 * Fetches one official topic by id from the topic/info_official endpoint and fills this layout's
 * child views with its title, author picture, VIP level icon, official badge, nickname, time and
 * content with emoticons. The child views are looked up by id inside the success callback, so they
 * must already be inflated into this layout when the response arrives. A failed request only shows
 * a short toast.
 */
package com.brirovio.android.beauty.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.lansabex.android.sdk.lib.request.RequestBuilder;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.model.OfficialTopicInfoResult;
import com.brirovio.android.beauty.lib.util.DisplayUtils;
import com.brirovio.android.beauty.lib.util.EmoticonSpanUtils;
import com.brirovio.android.beauty.lib.util.ImageHelper;
import com.brirovio.android.beauty.lib.util.OfficialUserChecker;
import com.brirovio.android.beauty.lib.util.ToastUtil;
import com.brirovio.android.beauty.lib.util.VipLevelUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <p>
 * 官方话题信息view
 * </p>
 */
public class OfficialTopicInfoView extends LinearLayout {
    public OfficialTopicInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void loadTopicInfo(String topicId) {
        new RequestBuilder<OfficialTopicInfoResult>(OfficialTopicInfoResult.class, ApiUrls.getBaseUrl(),
                "topic/info_official").addArgument(topicId).execute(new RequestCallback() {
            @Override
            public void onSuccess(BaseResult result) {
                OfficialTopicInfoResult infoResult = (OfficialTopicInfoResult) result;
                OfficialTopicInfoResult.Data data = infoResult.getData();
                ((TextView) findViewById(R.id.title)).setText(data.getTitle());
                ImageView userThumbnail = (ImageView) findViewById(R.id.pic);
                final int thumbSize = DisplayUtils.dpToPx(40);
                ImageHelper.loadImage(userThumbnail, data.getPic(),
                        thumbSize, thumbSize, R.drawable.default_user_bg);
                // The total coins spent is first turned into a VIP level, and that level number is
                // then mapped to a rank drawable.
                long coinConsumedValue = data.getFinance().getCoinSpendTotal();
                coinConsumedValue = VipLevelUtil.getVipLevel(coinConsumedValue).getLevel();
                ImageView levelView = (ImageView) findViewById(R.id.user_level);
                levelView.setImageResource(VipLevelUtil.getLevelByRank((int) coinConsumedValue));
                // The user id is concatenated into a string because the checker compares it
                // against the list of official ids.
                boolean isOfficial = OfficialUserChecker.isOfficialUser(data.getOfficialIds(), "" + data.getUserId());
                View authorType = findViewById(R.id.author_type);
                authorType.setVisibility(isOfficial ? View.VISIBLE : View.GONE);
                TextView nickView = (TextView) findViewById(R.id.nickname);
                nickView.setText(data.getNickName());
                TextView timeView = (TextView) findViewById(R.id.time);
                long time = data.getTimeStamp();
                // The timestamp is read as milliseconds and formatted in the device's default time
                // zone, for example as 03-14 09:05.
                Date date = new Date(time);
                SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
                timeView.setText(format.format(date));
                TextView contentView = (TextView) findViewById(R.id.content);
                String sign = data.getContent();
                SpannableStringBuilder ssb = new SpannableStringBuilder(sign);
                // Emoticon spans cover the whole content, from 0 to its length, using the
                // expression array and the grey 0xff707070.
                EmoticonSpanUtils.applyEmoticons(getContext(), contentView, ssb, 0, ssb.length(), (int) 0xff707070, R.array.array_expression);
                contentView.setText(ssb);
            }

            @Override
            public void onFailure(BaseResult result) {
                ToastUtil.show(R.string.get_topic_info_fail, Toast.LENGTH_SHORT);
            }
        });
    }
}
