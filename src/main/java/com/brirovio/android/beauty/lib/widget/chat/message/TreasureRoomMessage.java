/*
 * Builds the room treasure award line from the TREASURE_ROOM_AWARD resource, formatted with a
 * nickname and a coin amount. With no current award user, it shows selfNickName with
 * getOtherCoin() and the logged-in id, or 0. With an award user, it shows getObtainCoin(), that
 * user's id and mapped level, and that user's nickname unless it is the logged-in user. The name
 * becomes a ChatUserSpan, the rest gets colorAward, and a prefix is inserted at the front.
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
 * 抢赏聊天区广播
 */
public final class TreasureRoomMessage extends MessageBase {

	/**
	 * Null data leaves content null, unlike the messages that fall back to an empty builder.
	 */
	public TreasureRoomMessage(Message.TreasureRoomModel.Data data, TextView textView) {
		super(textView.getContext());

		SpannableStringBuilder spanText = null;
		if (null != data) {
			String nickName = selfNickName;
			long userId = 0l;
			Message.TreasureRoomModel.AwardUser currentAwardUser = data.getCurrentAwardUser();
			if (LoginHelper.isLoggedIn()) {
				userId = UserInfoHelper.getUserInfo().getData().getId();
			}
			int amount = data.getOtherCoin();
			long finance = 0l;
			if (null != currentAwardUser) {
				// When not logged in, userId is 0, so any award user with a nonzero id is shown
				// under their own nickname.
				if (currentAwardUser.getUserId() != userId) {
					String other = currentAwardUser.getNickName();
					nickName = other;
				}
				amount = data.getObtainCoin();
				finance = VipLevelUtil.getVipLevelForFinance(currentAwardUser.getFinance()).getLevel();
				userId = currentAwardUser.getUserId();
			}
			String msgContent = context.getString(R.string.TREASURE_ROOM_AWARD, nickName, amount);
			spanText = new SpannableStringBuilder(msgContent);
			ChatUserInfo fromUserInfo = new ChatUserInfo(userId, nickName, StatKeys.VipType.NONE, 0, finance, false);
			int end = nickName.length();
			spanText.setSpan(new ChatUserSpan(context, colorName, fromUserInfo), 0,
					end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			end = spanText.length();
			// end - msgContent.length() is 0 here, so the award span starts at nickName.length();
			// like the name span, it requires the resource to place the nickname first.
			spanText.setSpan(new ForegroundColorSpan(colorAward), end
					- msgContent.length() + nickName.length(), end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Type 0 and NONE are fixed here because the model's VIP type and type are never read.
			SpannableStringBuilder prefix = buildPrefix(finance, 0, StatKeys.VipType.NONE, userId);
			spanText.insert(0, prefix);
		}
		content = spanText;
	}
}
