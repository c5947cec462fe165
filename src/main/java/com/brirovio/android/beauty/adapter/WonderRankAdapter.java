/*
 * Shows a history of wonder gifts. Each row holds the gift (icon and name), a date taken from the
 * entry's id, the star who received it and the fan who contributed. Any of gift, star or fan may
 * be null. Each one falls back to blank text, the default image and no level icon, so a recycled
 * row never keeps earlier content. Tapping the star enters its room, and tapping the fan opens
 * that user's zone. A holder kept in the view tag saves repeated view lookups.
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
import com.brirovio.android.beauty.activity.LiveActivity;
import com.brirovio.android.beauty.activity.OtherUserZoneActivity;
import com.brirovio.android.beauty.activity.StarZoneActivity;
import com.brirovio.android.beauty.lib.model.GiftListResult;
import com.brirovio.android.beauty.lib.model.HistoryWonderGiftResult;
import com.brirovio.android.beauty.lib.model.StarRoomInfo;
import com.brirovio.android.beauty.lib.util.AppHelper;
import com.brirovio.android.beauty.lib.util.DisplayUtils;
import com.brirovio.android.beauty.lib.util.ImageHelper;
import com.brirovio.android.beauty.lib.util.VipLevelUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 奇迹排行适配器
 */
public final class WonderRankAdapter extends BaseListAdapter {

	private HistoryWonderGiftResult wonderResult;
	Context context;

	private final class WonderHolder {
		private ImageView giftIcon;
		private TextView giftNameText;
		private TextView dateText;
		private View starLayout;
		private ImageView starHeadIcon;
		private TextView starNameText;
		private ImageView starLiveIcon;
		private ImageView starLevelIcon;
		private TextView starGiftCountText;
		private View userLayout;
		private ImageView userHeadIcon;
		private TextView userNameText;
		private ImageView userLevelIcon;
		private TextView userGiftCountText;

		/**
		 * Star views are looked up inside starLayout, while user views are looked up from the
		 * whole row.
		 */
		WonderHolder(View view) {
			giftIcon = (ImageView) view.findViewById(R.id.rank_gift_icon);
			giftNameText = (TextView) view.findViewById(R.id.rank_gift_name);
			dateText = (TextView) view.findViewById(R.id.date);
			starLayout = view.findViewById(R.id.star_layout);
			starHeadIcon = (ImageView) starLayout.findViewById(R.id.star_head);
			starNameText = (TextView) starLayout.findViewById(R.id.star_name);
			starGiftCountText = (TextView) starLayout.findViewById(R.id.star_gift_count);
			starLiveIcon = (ImageView) starLayout.findViewById(R.id.star_live_icon);
			starLevelIcon = (ImageView) starLayout.findViewById(R.id.star_level);
			userLayout = view.findViewById(R.id.user_layout);
			userHeadIcon = (ImageView) view.findViewById(R.id.user_head);
			userNameText = (TextView) view.findViewById(R.id.user_name);
			userGiftCountText = (TextView) view.findViewById(R.id.user_gift_count);
			userLevelIcon = (ImageView) view.findViewById(R.id.user_level);
		}

	}

	/**
	 * 构造函数
	 * 
	 * @param listView
	 */
	public WonderRankAdapter(Context context, ListView listView) {
		super(listView);
		this.context = context;
	}

	/**
	 * 设置数据
	 * 
	 * @param wonderResult
	 */
	public void setWonderResult(HistoryWonderGiftResult wonderResult) {
		this.wonderResult = wonderResult;
	}

	@Override
	public int getCount() {
		// A null result gives zero rows.
		return wonderResult != null ? wonderResult.getDataList().size() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.wonder_rank_list_item, null);
			convertView.setTag(new WonderHolder(convertView));
		}

		WonderHolder holder = (WonderHolder) convertView.getTag();

		HistoryWonderGiftResult.Data data = wonderResult.getDataList().get(position);

		/**
		 * 礼物区域
		 */
		int IMG_SIZE = DisplayUtils.dpToPx(48);
		GiftListResult.Gift gift = data.getGift();
		// A missing gift still calls loadImage with a null URL and the same default drawable, and
		// clears the name. This replaces whatever the recycled row showed before.
		if (gift != null) {
			ImageHelper.loadImage(holder.giftIcon, gift.getPicUrl(), IMG_SIZE, IMG_SIZE, R.drawable.default_user_bg);
			holder.giftNameText.setText(gift.getName());
		} else {
			ImageHelper.loadImage(holder.giftIcon, null, IMG_SIZE, IMG_SIZE, R.drawable.default_user_bg);
			holder.giftNameText.setText("");
		}

		// The entry id is read as a date string in yyyyMMdd form.
		String dateId = data.getId();
		/*
		*  string转成date类
		*/
		String displayDate;
		if (dateId != null) {
			// A fresh formatter is made on each bind. It parses with the yyyyMMdd pattern, then
			// switches to yyyy-MM-dd to format the same date with dashes.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
			try {
				Date d = dateFormat.parse(dateId);
				dateFormat.applyPattern("yyyy-MM-dd");
				displayDate = dateFormat.format(d);
			} catch (ParseException e) {
				e.printStackTrace();
				// An id that cannot be parsed is shown exactly as received.
				displayDate = dateId;
			}
			holder.dateText.setText(context.getString(R.string.wonder_date, displayDate));
		} else {
			// A null id is passed straight into the wonder_date format.
			holder.dateText.setText(context.getString(R.string.wonder_date, dateId));
		}

		/**
		 * 星球区域
		 */
		int STAR_IMG_SIZE = DisplayUtils.dpToPx(42);
		final HistoryWonderGiftResult.WonderStar star = data.getStar();
		if (star != null) {
			ImageHelper.loadImage(holder.starHeadIcon, star.getPic(), STAR_IMG_SIZE, STAR_IMG_SIZE, R.drawable.default_user_bg);
			holder.starNameText.setText(star.getNickName());
			// The text is the receive label, then the count, then the unit label, joined with no
			// separators.
			holder.starGiftCountText.setText(context.getString(R.string.receive) + star.getCount() + context.getString(R.string.unit));
			// A star's level comes from its bean count through getLevelThreshold. A missing
			// finance gives level 0.
			long level = star.getFinance() != null ? VipLevelUtil.getSpendLevelInfo(star.getFinance().getBeanCountTotal()).getLevel() : 0L;
			holder.starLevelIcon.setImageResource(VipLevelUtil.getLevelThreshold((int) level));
			// INVISIBLE, rather than GONE, keeps the layout stable whether or not the star is
			// live.
			if (star.isLive()) {
				holder.starLiveIcon.setVisibility(View.VISIBLE);
			} else {
				holder.starLiveIcon.setVisibility(View.INVISIBLE);
			}
			holder.starLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The star's id is passed for both id arguments of StarRoomInfo, and its
					// follower count as the last argument. The level is computed the same way as
					// the badge.
					StarRoomInfo roomInfo = new StarRoomInfo(star.isLive(), star.getId(), star.getId(), star.getPic(), "", star.getNickName(), 0, 0, "", 0,
							(int) VipLevelUtil.getSpendLevelInfo(star.getFinance() != null ? star.getFinance().getBeanCountTotal() : 0).getLevel(), star.getFollowers());
					AppHelper.enterRoom(context, roomInfo, LiveActivity.class, StarZoneActivity.class);
				}
			});
		} else {
			ImageHelper.loadImage(holder.starHeadIcon, null, STAR_IMG_SIZE, STAR_IMG_SIZE, R.drawable.default_user_bg);
			holder.starNameText.setText("");
			holder.starGiftCountText.setText("");
			holder.starLevelIcon.setImageDrawable(null);
			holder.starLiveIcon.setVisibility(View.INVISIBLE);
			// With no star, the listener is removed, so tapping a recycled row does nothing.
			holder.starLayout.setOnClickListener(null);
		}

		/**
		 * 粉丝区域
		 */
		int FAN_IMG_SIZE = DisplayUtils.dpToPx(42);
		final HistoryWonderGiftResult.WonderFan fan = data.getFan();
		if (fan != null) {
			ImageHelper.loadImage(holder.userHeadIcon, fan.getPic(), FAN_IMG_SIZE, FAN_IMG_SIZE, R.drawable.default_user_bg);
			holder.userNameText.setText(fan.getNickName());
			holder.userGiftCountText.setText(context.getString(R.string.contribution) + fan.getCount() + context.getString(R.string.unit));
			// A fan's level comes from coin spend through getLevelByRank, the user scale, not the
			// star scale used above.
			long level = fan.getFinance() != null ? VipLevelUtil.getVipLevel(fan.getFinance().getCoinSpendTotal()).getLevel() : 0L;
			holder.userLevelIcon.setImageResource(VipLevelUtil.getLevelByRank((int) level));
		} else {
			ImageHelper.loadImage(holder.userHeadIcon, null, FAN_IMG_SIZE, FAN_IMG_SIZE, R.drawable.default_user_bg);
			holder.userNameText.setText("");
			holder.userGiftCountText.setText("");
			holder.userLevelIcon.setImageDrawable(null);
		}
		// This listener is set even when there is no fan. It checks fan at click time and returns
		// early when it is null.
		holder.userLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (fan == null) {
					return;
				}
				Intent intent = new Intent(context, OtherUserZoneActivity.class);
				// The fan's id is sent under "other_user_id", the same key WealthRankAdapter uses
				// to open the zone screen.
				intent.putExtra("other_user_id", fan.getId());
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
