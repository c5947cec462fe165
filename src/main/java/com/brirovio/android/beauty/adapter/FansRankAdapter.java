/*
 * Renders the current live room's fan ranking. Both the count and the rows are read from
 * LiveRoomState's static audience-top result, not from data held by the adapter, so the list
 * reflects whatever that state holds when it is drawn. Each row shows badges for star, manager,
 * VIP tier, top spender and family, plus avatar, level, coins spent, and a nickname with an
 * optional phone icon. It extends the BaseListAdapter from the lib.widget package, not the one in
 * this package. Rows are recycled without a holder, so each bind sets every badge's visibility to
 * stop a recycled row from keeping the previous user's badges.
 */
package com.brirovio.android.beauty.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansabex.android.sdk.lib.util.StringUtils;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.activity.UpgradeVipActivity;
import com.brirovio.android.beauty.lib.config.StatKeys.VipType;
import com.brirovio.android.beauty.lib.model.AudienceResult;
import com.brirovio.android.beauty.lib.model.Family;
import com.brirovio.android.beauty.lib.ui.LiveRoomState;
import com.brirovio.android.beauty.lib.util.AudienceHelper;
import com.brirovio.android.beauty.lib.util.DisplayUtils;
import com.brirovio.android.beauty.lib.util.ImageHelper;
import com.brirovio.android.beauty.lib.util.VipLevelUtil;
import com.brirovio.android.beauty.lib.util.VipLevelUtil.LevelInfo;
import com.brirovio.android.beauty.lib.widget.BaseListAdapter;

/**
 * 粉丝排行适配器
 */
public final class FansRankAdapter extends BaseListAdapter {

	/**
	 * 上下文
	 */
	private Context context;

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public FansRankAdapter(Context context) {
		// Only the context is kept. No ListView is given, and the parent is built through its
		// no-argument constructor.
		this.context = context;
	}

	@Override
	public int getCount() {
		AudienceResult audienceTopResult = LiveRoomState.getAudienceTopResult();
		// Returns 0 when the top result or its user list is null. getData() itself is expected to
		// be non-null whenever a result exists.
		return audienceTopResult != null && audienceTopResult.getData().getUsers() != null ? audienceTopResult.getData().getUsers().size() : 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;

		/**
		 * 如果view为空， 需要渲染新的view
		 */
		if (null == view) {
			view = View.inflate(context, R.layout.layout_fans_rank_list_item, null);
			// The VIP listener is attached once, when the row is inflated. It does not depend on
			// the position, so it stays correct when the row is recycled, and it always opens
			// UpgradeVipActivity.
			view.findViewById(R.id.id_vip).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					context.startActivity(new Intent(context, UpgradeVipActivity.class));
				}
			});
		}

		/**
		 * 人气对象
		 */
		AudienceResult audienceResult = LiveRoomState.getAudienceResult();
		// The manager check uses getAudienceResult, a different result from the ranked list. The
		// pending user id is compared against each row's id to mark the top spender.
		long starRewardUserId = LiveRoomState.getPendingUserId();
		// The list is read again from LiveRoomState on every bind, from the same source getCount
		// counted.
		AudienceResult.User user = LiveRoomState.getAudienceTopResult().getData().getUsers().get(position);
		// The variable icon holds the nickname, which becomes the styled name text further down.
		String icon = user.getNickName();
		long id = user.getId();

		/**
		 * 如果是经营人员
		 */
		view.findViewById(R.id.id_operations_personnel).setVisibility(View.GONE);

		/**
		 * 如果客服
		 */
		view.findViewById(R.id.id_customer_service).setVisibility(View.GONE);

		/**
		 * 如果经纪人
		 */
		view.findViewById(R.id.id_proxy).setVisibility(View.GONE);

		/**
		 * 如果是星球
		 */
		long starId = LiveRoomState.getStarId();
		// The star badge appears only on the row whose user id matches the room's star id.
		view.findViewById(R.id.id_star).setVisibility(id == starId ? View.VISIBLE : View.GONE);

		/**
		 * 如果是管理员
		 */
		view.findViewById(R.id.id_manager).setVisibility(AudienceHelper.isInAudience(id, audienceResult) ? View.VISIBLE : View.GONE);

		/**
		 * vip
		 */
		view.findViewById(R.id.id_vip).setVisibility(View.VISIBLE);
		// The VIP view is first forced visible, then hidden only for NONE. COMMON_VIP and
		// TRIAL_VIP get their own drawables, and any other type falls through to img_vip_extreme.
		if (user.getVipType() == VipType.NONE) {
			view.findViewById(R.id.id_vip).setVisibility(View.GONE);
		} else if (user.getVipType() == VipType.COMMON_VIP) {
			((ImageView) view.findViewById(R.id.id_vip)).setImageResource(R.drawable.img_vip_normal);
		} else if (user.getVipType() == VipType.TRIAL_VIP) {
			((ImageView) view.findViewById(R.id.id_vip)).setImageResource(R.drawable.img_trial_vip);
		} else {
			((ImageView) view.findViewById(R.id.id_vip)).setImageResource(R.drawable.img_vip_extreme);
		}

		/**
		 * 如果是本场消费第一 (打赏第一)
		 */
		view.findViewById(R.id.id_spend_most).setVisibility(starRewardUserId == id ? View.VISIBLE : View.GONE);

		/**
		 * 头像处理
		 */
		final int IMG_SIZE = DisplayUtils.dpToPx(48);
		// Avatars are loaded at a 48dp square, converted to pixels.
		ImageHelper.loadImage((ImageView) view.findViewById(R.id.id_rank_item_icon), user.getPicUrl(), IMG_SIZE, IMG_SIZE, R.drawable.default_user_bg);

		Family family = user.getFamily();
		/**
		 * 家族徽章
		 */
		view.findViewById(R.id.family).setVisibility(View.GONE);
		// The family badge was hidden just above, and is shown with the badge name only when a
		// family exists. This reset keeps a recycled row from showing an earlier user's family.
		if (family != null) {
			view.findViewById(R.id.family).setVisibility(View.VISIBLE);
			((TextView) view.findViewById(R.id.family)).setText(family.getBadgeName());
		}

		/**
		 * 用户等级
		 */
		LevelInfo levelInfo = VipLevelUtil.getVipLevel(user.getFinance().getCoinSpendTotal());
		((ImageView) view.findViewById(R.id.id_rank_user_level)).setImageResource(VipLevelUtil.getLevelByRank((int) levelInfo.getLevel()));

		/**
		 * 消费多少星币
		 */
		long coinSpend = user.getCoinSpend();
		// A spend of zero shows empty text. Any other value gets the literal suffix, so 120 shows
		// as "120星币".
		if (coinSpend != 0) {
			((TextView) view.findViewById(R.id.id_live_spend_textview)).setText(coinSpend + "星币");
		} else {
			((TextView) view.findViewById(R.id.id_live_spend_textview)).setText("");
		}

		/**
		 * 用户昵称
		 */
		SpannableString viewString = new SpannableString(icon);
		// Both spans cover the whole nickname, from 0 to its length, giving it a fixed colour and
		// a 15dp text size. Exclusive-exclusive flags keep the spans from growing if text is
		// inserted at either edge.
		viewString.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0, icon.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		viewString.setSpan(new AbsoluteSizeSpan(DisplayUtils.dpToPx(15)), 0, icon.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		((TextView) view.findViewById(R.id.id_rank_user_name)).setText(viewString);

		/**
		 * 手机用户标志
		 */
		((TextView) view.findViewById(R.id.id_rank_user_name)).setCompoundDrawablesWithIntrinsicBounds(0, 0,
				StringUtils.isEmpty(user.getDeviceType()) ? 0 : R.drawable.img_cell_phone_user, 0);

		// The same recycled view is returned after every field has been rebound.
		return view;
	}
}
