/*
 * Builds a treasure broadcast line from three string resources: a head formatted with the sender's
 * nickname, a middle formatted with the count, and a fixed tail. The name becomes a clickable
 * ChatUserSpan (colorVip for super VIP senders, otherwise colorName). The rest of the head gets
 * colorDefault, the count text colorAward and the tail colorName. A logged-in user who is the
 * sender is shown as selfNickName, and a prefix is inserted at the front after the spans are set.
 */
package com.brirovio.android.beauty.lib.widget.chat.message;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.config.StatKeys;
import com.brirovio.android.beauty.lib.model.ChatUserInfo;
import com.brirovio.android.beauty.lib.model.Message;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.lib.util.UserInfoHelper;
import com.brirovio.android.beauty.lib.util.VipLevelUtil;
import com.brirovio.android.beauty.lib.widget.chat.span.ChatUserSpan;

/**
 * 广播（抽到抢赏后广播所有用户抽到抢赏）
 */
public final class TreasureNotifyMessage extends MessageBase {

	/**
	 * A null model leaves content null.
	 */
	public TreasureNotifyMessage(
			Message.TreasureNotifyModel treasureNotifyModel, TextView textView) {
		super(textView.getContext());
		SpannableStringBuilder spanText = null;
		if (null != treasureNotifyModel) {
			Message.TreasureNotifyModel.Data data = treasureNotifyModel.getData();
			Message.From from = data.getFrom();
			String fromNickName = from.getNickName();
			long fromId = from.getId();
			int count = data.getCount();
			// The id comparison runs only when logged in, so getUserInfo() is reached only then;
			// the replaced name also goes into fromUserInfo.
			if (LoginHelper.isLoggedIn()
					&& UserInfoHelper.getUserInfo().getData().getId() == fromId) {
				fromNickName = selfNickName;
			}
			String labelHead = context.getString(R.string.TREASURE_NOTIFY_HEAD, fromNickName);
			String labelMid = context.getString(R.string.TREASURE_NOTIFY_COUNT, count);
			String labelEnd = context.getString(R.string.TREASURE_NOTIFY_TAIL);
			spanText = new SpannableStringBuilder(labelHead + labelMid
					+ labelEnd);
			StatKeys.VipType vipType = from.getVipType();
			int color = colorName;
			if (from.getVipType() == StatKeys.VipType.SUPER_VIP) {
				color = colorVip;
			}
			int type = from.getType();
			long level = VipLevelUtil.getVipLevelForFinance(from.getFinance()).getLevel();
			ChatUserInfo fromUserInfo = new ChatUserInfo(fromId, fromNickName, vipType, type, level, false);
			// The name span covers the first fromNickName.length() characters, so the head
			// resource must start with the nickname argument.
			int end = fromNickName.length();
			spanText.setSpan(new ChatUserSpan(context, color, fromUserInfo), 0, end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			end = labelHead.length();
			spanText.setSpan(new ForegroundColorSpan(colorDefault), fromNickName.length(), end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// end adds up the lengths of head, middle and tail in the order they were
			// concatenated; for example, a head of 10 and a middle of 4 give an award span of
			// 10–14.
			end = labelMid.length() + end;
			spanText.setSpan(new ForegroundColorSpan(colorAward), end - labelMid.length(), end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			end = labelEnd.length() + end;
			spanText.setSpan(new ForegroundColorSpan(colorName), end - labelEnd.length(),
					end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// level is the mapped VIP level, the same value stored in fromUserInfo.
			SpannableStringBuilder prefix = buildPrefix(level, type, vipType, fromId);
			spanText.insert(0, prefix);
		}
		content = spanText;
	}
}
