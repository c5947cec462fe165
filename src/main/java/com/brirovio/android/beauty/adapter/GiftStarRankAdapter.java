/*
 * Shows a gift ranking. Each row is one gift, with its icon, name and star limit, followed by up
 * to three ranked stars showing avatar, name, level, gift count and a live marker. Tapping a star
 * enters its room through AppHelper.enterRoom. The caller sets rankType and giftStarResult. With
 * rankType "last_week", both getCount and getView read getLastWeekData(); any other value reads
 * getData(). rankType must be set before a result is, because equals is called on it directly.
 * Holders are kept as view tags, so recycled rows reuse the views looked up once.
 */
package com.brirovio.android.beauty.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.activity.LiveActivity;
import com.brirovio.android.beauty.activity.StarZoneActivity;
import com.brirovio.android.beauty.lib.model.RankGiftStarResult;
import com.brirovio.android.beauty.lib.model.StarRoomInfo;
import com.brirovio.android.beauty.lib.util.AppHelper;
import com.brirovio.android.beauty.lib.util.ImageHelper;
import com.brirovio.android.beauty.lib.util.VipLevelUtil;

import java.util.List;

/**
 * 礼物排行适配器
 */
public final class GiftStarRankAdapter extends BaseListAdapter {

	/**
	 * Holds both the current and last-week lists. rankType decides which one is shown.
	 */
	private RankGiftStarResult giftStarResult;
	private Context context;
	/**
	 * "last_week" selects the last-week list. "week" also turns on live markers for stars that are
	 * live.
	 */
	private String rankType;

	/**
	 * Holds the views of one ranked-star entry inside a gift row.
	 */
	private final class RankItemHolder {
		private ImageView firstIcon;
		private TextView orderText;
		private ImageView headIcon;
		private ImageView levelIcon;
		private TextView nameText;
		private TextView giftCountText;
		private ImageView liveIcon;

		private RankItemHolder(View view) {
			firstIcon = (ImageView) view.findViewById(R.id.first);
			orderText = (TextView) view.findViewById(R.id.order);
			headIcon = (ImageView) view.findViewById(R.id.star_rank_head);
			levelIcon = (ImageView) view.findViewById(R.id.star_rank_level);
			nameText = (TextView) view.findViewById(R.id.star_rank_name);
			giftCountText = (TextView) view.findViewById(R.id.gift_count);

			/**
			 * 星球的在线状态
			 */
			liveIcon = (ImageView) view.findViewById(R.id.star_rank_live_icon);
		}

	}

	/**
	 * Pairs a rank entry with its divider so both can be hidden together when a gift has fewer
	 * than three ranks.
	 */
	private final class RankSlot {
		private View divider;
		private View rankView;
		private RankItemHolder rankItem;
	}

	private final class GiftRankHolder {
		private ImageView giftIcon;
		private TextView giftNameText;
		private TextView limitText;
		private RankSlot[] rankSlots;
		{
			// The instance initializer runs before the constructor body, so all three slots exist
			// by the time the constructor fills them.
			rankSlots = new RankSlot[3];
			rankSlots[0] = new RankSlot();
			rankSlots[1] = new RankSlot();
			rankSlots[2] = new RankSlot();
		}

		/**
		 * 构造函数
		 * 
		 * @param view
		 */
		private GiftRankHolder(View view) {
			giftIcon = (ImageView) view.findViewById(R.id.rank_gift_icon);
			giftNameText = (TextView) view.findViewById(R.id.rank_gift_name);
			limitText = (TextView) view.findViewById(R.id.rank_gift_limit);
			rankSlots[0].divider = view.findViewById(R.id.id_line_1);
			rankSlots[0].rankView = view.findViewById(R.id.id_rank_1);
			rankSlots[0].rankItem = new RankItemHolder(rankSlots[0].rankView);
			// The first icon is hidden and the order text is fixed once, when the holder is
			// created. These never change on rebind, because a slot's index is always its rank
			// order.
			rankSlots[0].rankItem.firstIcon.setVisibility(View.INVISIBLE);
			rankSlots[0].rankItem.orderText.setText("1");

			rankSlots[1].divider = view.findViewById(R.id.id_line_2);
			rankSlots[1].rankView = view.findViewById(R.id.id_rank_2);
			rankSlots[1].rankItem = new RankItemHolder(rankSlots[1].rankView);
			rankSlots[1].rankItem.firstIcon.setVisibility(View.INVISIBLE);
			rankSlots[1].rankItem.orderText.setText("2");

			rankSlots[2].divider = view.findViewById(R.id.id_line_3);
			rankSlots[2].rankView = view.findViewById(R.id.id_rank_3);
			rankSlots[2].rankItem = new RankItemHolder(rankSlots[2].rankView);
			rankSlots[2].rankItem.firstIcon.setVisibility(View.INVISIBLE);
			rankSlots[2].rankItem.orderText.setText("3");
		}
	}

	public GiftStarRankAdapter(Context context, ListView listView) {
		super(listView);
		this.context = context;
	}

	public void setGiftStarResult(RankGiftStarResult giftStarResult) {
		this.giftStarResult = giftStarResult;
	}

	public void setRankType(String rankType) {
		this.rankType = rankType;
	}

	@Override
	public int getCount() {
		// The row count is capped at 10. A list of 14 gifts shows 10 rows, and a list of 6 shows
		// 6.
		return giftStarResult != null ? Math.min(rankType.equals("last_week") ? giftStarResult.getLastWeekData().size() : giftStarResult
				.getData().size(), 10) : 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.gift_star_rank, null);
			// A holder is created and attached only when a row is inflated. Recycled rows read it
			// back from the tag.
			convertView.setTag(new GiftRankHolder(convertView));
		}
		RankGiftStarResult.Data data = rankType.equals("last_week") ? giftStarResult.getLastWeekData().get(position) : giftStarResult
				.getData().get(position);
		GiftRankHolder holder = (GiftRankHolder) convertView.getTag();
		// This is 60dp converted with the screen density. A density of 2.0 gives 120px.
		int IMG_SIZE = (int) (60 * context.getResources().getDisplayMetrics().density);
		ImageHelper.loadImage(holder.giftIcon, data.getGiftPicUrl(), IMG_SIZE, IMG_SIZE, R.drawable.default_user_bg);
		holder.giftNameText.setText(data.getName() + context.getString(R.string.in_star));
		holder.limitText.setText(context.getString(R.string.star_limit, data.getStarLimit()));
		List<RankGiftStarResult.Rank> rankList = data.getRankList();
		// All three slots are always visited. Filled slots are shown and the rest hidden, so with
		// 2 ranks slots 0 and 1 show and slot 2 is gone.
		for (int i = 0; i < 3; ++i) {
			if (i < rankList.size()) {
				// Visibility is set back to VISIBLE because a recycled row may have hidden this
				// slot for a gift with fewer ranks.
				holder.rankSlots[i].divider.setVisibility(View.VISIBLE);
				holder.rankSlots[i].rankView.setVisibility(View.VISIBLE);
				final RankGiftStarResult.Rank rank = rankList.get(i);
				holder.rankSlots[i].rankItem.nameText.setText(rank.getNickName());
				ImageHelper.loadImage(holder.rankSlots[i].rankItem.headIcon, rank.getStarPicUrl(), Integer.MAX_VALUE, Integer.MAX_VALUE,
						R.drawable.default_user_bg);

				// The live marker appears only for a live star in the "week" ranking. INVISIBLE,
				// rather than GONE, keeps its space in the layout.
				if (rank.isLive() && rankType.equals("week")) {
					holder.rankSlots[i].rankItem.liveIcon.setVisibility(View.VISIBLE);
				} else {
					holder.rankSlots[i].rankItem.liveIcon.setVisibility(View.INVISIBLE);
				}
				// A star's level comes from its total bean count, or 0 when finance is missing,
				// and is mapped by getLevelThreshold. User rows elsewhere use coin spend and
				// getLevelByRank instead.
				int starLevel = (int) VipLevelUtil.getSpendLevelInfo(rank.getFinance() != null ? rank.getFinance().getBeanCountTotal() : 0).getLevel();
				holder.rankSlots[i].rankItem.levelIcon.setImageResource(VipLevelUtil.getLevelThreshold(starLevel));
				holder.rankSlots[i].rankItem.giftCountText.setText(rank.getCount() + context.getString(R.string.unit));
				// The listener is replaced on every bind and captures the final rank, so a
				// recycled slot opens the star it currently shows.
				holder.rankSlots[i].rankView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The room info is filled from the rank entry, with zeros and empty
						// strings for the other fields. The level is computed again the same way
						// as the badge above.
						StarRoomInfo roomInfo = new StarRoomInfo(rank.isLive(), rank.getId(), rank.getUserId(), rank.getStarPicUrl(), "", rank.getNickName(), 0,
								0, "", 0, (int) VipLevelUtil.getSpendLevelInfo(rank.getFinance() != null ? rank.getFinance().getBeanCountTotal() : 0).getLevel(), 0);
						AppHelper.enterRoom(context, roomInfo, LiveActivity.class, StarZoneActivity.class);
					}
				});
			} else {
				holder.rankSlots[i].divider.setVisibility(View.GONE);
				holder.rankSlots[i].rankView.setVisibility(View.GONE);
			}
		}

		return convertView;
	}
}
