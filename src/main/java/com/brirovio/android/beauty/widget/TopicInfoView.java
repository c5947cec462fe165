/*
 * Shows a topic's header. The given title appears at once; then "topic/info" is fetched for the
 * id, and the author's avatar, VIP level icon, nickname, post time and emoticon-rendered content
 * are filled in. A response whose title is null is treated as a deleted topic: a toast is shown
 * and the hosting Activity, when the context is one, is finished. A request failure only shows a
 * toast and leaves the provisional title in place.
 */
package com.brirovio.android.beauty.widget;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansabex.android.sdk.lib.request.RequestBuilder;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.model.TopicInfoResult;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.brirovio.android.beauty.lib.util.DisplayUtils;
import com.brirovio.android.beauty.lib.util.EmoticonSpanUtils;
import com.brirovio.android.beauty.lib.util.ImageHelper;
import com.brirovio.android.beauty.lib.util.ToastUtil;
import com.brirovio.android.beauty.lib.util.VipLevelUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 话题信息视图
 */

public class TopicInfoView extends LinearLayout {
	public TopicInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The title passed in is shown before the response arrives, so the header is not blank while
	 * loading.
	 */
	public final void loadTopic(String topicId, String topicTitle) {
		((TextView) findViewById(R.id.title)).setText(topicTitle);
		new RequestBuilder<>(TopicInfoResult.class, ApiUrls.getApiHost(), "topic/info")
				.addArgument(topicId).execute(new RequestCallback<TopicInfoResult>() {
			@Override
			public void onSuccess(TopicInfoResult topicInfoResult) {
				// A null title means the topic no longer exists; the response's getData() is
				// assumed non-null.
				if (topicInfoResult.getData().getTitle() != null) {
					TopicInfoResult.Data data = topicInfoResult.getData();
					((TextView) findViewById(R.id.title)).setText(data.getTitle());
					final ImageView pic = (ImageView) findViewById(R.id.pic);
					int size = DisplayUtils.dpToPx(40);
					ImageHelper.loadImage(pic, data.getPic(), size, size, R.drawable.default_user_bg);

					// The level comes from the author's total coin spend and is narrowed to int to
					// choose the rank icon.
					long level = VipLevelUtil.getVipLevel(data.getFinance().getCoinSpendTotal()).getLevel();
					ImageView userLevel = (ImageView) findViewById(R.id.user_level);
					userLevel.setImageResource(VipLevelUtil.getLevelByRank((int) level));

					((TextView) findViewById(R.id.nickname)).setText(data.getNickName());
					final TextView timeTV = (TextView) findViewById(R.id.time);
					// The timestamp goes straight into Date, so it must be in milliseconds; it is
					// formatted as month-day hour:minute in the default locale and time zone.
					Date date = new Date(data.getTimeStamp());
					timeTV.setText(new SimpleDateFormat("MM-dd HH:mm").format(date));
					final TextView content = (TextView) findViewById(R.id.content);

					SpannableStringBuilder spannableContent = new SpannableStringBuilder(data.getContent());
					// Emoticons are applied across the whole content, from 0 to its length.
					EmoticonSpanUtils.applyEmoticons(getContext(), content, spannableContent, 0, spannableContent.length(),
							-12566464,
							R.array.array_expression);
					content.setText(spannableContent);
				} else {
					ToastUtil.show("话题已删除！", 0);
					// The view may sit in a non-Activity context, in which case only the toast is
					// shown.
					if(getContext() instanceof Activity) {
						((Activity) getContext()).finish();
					}
				}
			}

			@Override
			public void onFailure(TopicInfoResult result) {
				ToastUtil.show(R.string.get_topic_info_fail, 0);
			}
		});
	}
}
