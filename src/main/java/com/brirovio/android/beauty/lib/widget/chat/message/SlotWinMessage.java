/*
 * Builds a slot win line: the user's nickname in colorName, labelWin in colorDefault, then the
 * reward text in colorAward. The reward text is looked up by the result's reward key in
 * StatKeys.RewardTable's map. No prefix or clickable user span is added.
 */
package com.brirovio.android.beauty.lib.widget.chat.message;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.brirovio.android.beauty.lib.config.StatKeys;
import com.brirovio.android.beauty.lib.model.SlotWinResult;
import com.lansabex.android.sdk.lib.util.StringUtils;

public final class SlotWinMessage extends MessageBase {

	public SlotWinMessage(SlotWinResult.Data slotWinResult,TextView textView) {
		super(textView.getContext());
		SpannableStringBuilder spanText = new SpannableStringBuilder("");
		// A missing user, empty nickname or unmapped reward key leaves content as an empty
		// builder rather than null.
		if (null != slotWinResult.getUser()) {
			String msgName = slotWinResult.getUser().getNickName();
			String rewardKey = slotWinResult.getRewardKey();
			String reward = StatKeys.RewardTable.getRewardMap().get(rewardKey);
			if (!StringUtils.isEmpty(msgName) && !StringUtils.isEmpty(reward)) {
				// The three spans colour name, labelWin and reward, in this order.
				String displayWord = msgName + labelWin + reward;
				spanText.append(displayWord);
				// endIndex advances piece by piece, and each span runs from endIndex minus that
				// piece's length up to endIndex; for example, a name of 4 and a labelWin of 3 give
				// spans 0–4 and 4–7.
				int endIndex = msgName.length();
				spanText.setSpan(new ForegroundColorSpan(colorName), 0, endIndex,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				endIndex += labelWin.length();
				spanText.setSpan(new ForegroundColorSpan(colorDefault), endIndex-labelWin.length(), endIndex,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				endIndex += reward.length();
				spanText.setSpan(new ForegroundColorSpan(colorAward), endIndex-reward.length(), endIndex,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		content = spanText;
	}
}
