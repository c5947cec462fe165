/*
 * List adapter for the star ranking. setData stores the ranking result, and getCount and getView
 * read it. Each row shows its 1-based rank, avatar, nickname, a level icon derived from the star's
 * total bean count and a live marker. A tap enters that star's room through AppHelper.enterRoom.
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
import com.brirovio.android.beauty.lib.config.StatKeys.RankType2;
import com.brirovio.android.beauty.lib.model.RankStarResult;
import com.brirovio.android.beauty.lib.model.StarRoomInfo;
import com.brirovio.android.beauty.lib.util.AppHelper;
import com.brirovio.android.beauty.lib.util.ImageHelper;
import com.brirovio.android.beauty.lib.util.VipLevelUtil;

/**
 * 名模排行 adapter
 * 
 */
public final class StarRankAdapter extends BaseListAdapter {
	/** 上下文 */
	Context context;
	/** 排行数据 */
	private RankStarResult result;
	/** 类型 */
	private RankType2 callback;

	/**
	 * 名模排行 adapter
	 * @param context 上下文
	 * @param listView 排行列表
	 */
	public StarRankAdapter(final Context context, final ListView listView) {
		super(listView);
		this.context = context;
	}

	/**
	 * 设置数据
	 * @param rankStarResult 排行数据
	 * @param callback 类型
	 */
	public void setData(final RankStarResult rankStarResult, final RankType2 callback) {
		// Only stores the values; nothing here refreshes the list.
		result = rankStarResult;
		this.callback = callback;
	}

	@Override
	public int getCount() {
		// No result yet means zero rows; otherwise one row per entry in result.getData().
		return result != null ? result.getData().size() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.star_rank_list_item, null);
			// The holder is created once per inflated row and kept in the tag, so recycled rows
			// skip the id lookups.
			convertView.setTag(new RankItemHolder(convertView));
		}
		RankItemHolder holder = (RankItemHolder) convertView.getTag();
		// Every bind starts from the same state, with the first icon cleared and hidden and the
		// rank number shown, so a recycled row keeps nothing from its previous position.
		holder.firstIcon.setImageDrawable(null);
		holder.firstIcon.setVisibility(View.INVISIBLE);
		holder.orderText.setVisibility(View.VISIBLE);
		// Position 0 is shown as rank "1".
		holder.orderText.setText((position + 1) + "");
		final RankStarResult.Data data = result.getData().get(position);
		// Loads the avatar at 48x48 with default_user_bg shown as the placeholder.
		ImageHelper.loadImage(holder.headImage, data.getPicUrl(), 48, 48, R.drawable.default_user_bg);
		holder.nameText.setText(data.getNickName());
		// The spend level from the total bean count is cast to int, and
		// VipLevelUtil.getLevelThreshold(level) gives the drawable resource used for the icon.
		int level = (int) VipLevelUtil.getSpendLevelInfo(data.getFinance().getBeanCountTotal()).getLevel();
		holder.levelIcon.setImageResource(VipLevelUtil.getLevelThreshold(level));

		// INVISIBLE rather than GONE keeps the icon's space, so row layouts line up whether or not
		// the star is live.
		if (data.isLive()) {
			holder.liveIcon.setVisibility(View.VISIBLE);
		} else {
			holder.liveIcon.setVisibility(View.INVISIBLE);
		}
		// A new listener is set on every bind and captures this row's data, so a recycled view
		// opens the room of its current star.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int level = (int) VipLevelUtil.getSpendLevelInfo(data.getFinance().getBeanCountTotal()).getLevel();
				// Recomputes the level from the same data at tap time.
				StarRoomInfo roomInfo = new StarRoomInfo(data.isLive(), data.getStar().getRoomId(), data.getId(), data.getPicUrl(), "", data.getNickName(), 0, 0, "", 0, level, 0);
				AppHelper.enterRoom(context, roomInfo, LiveActivity.class, StarZoneActivity.class);
			}
		});
		return convertView;
	}

	/**
	 * Caches the row's child views, looked up by id once per inflated row.
	 */
	private final class RankItemHolder {
		private View itemView;
		private ImageView firstIcon;
		private TextView orderText;
		private ImageView headImage;
		private ImageView levelIcon;
		private TextView nameText;
		private ImageView liveIcon;

		public RankItemHolder(final View view) {
			itemView = view;
			firstIcon = (ImageView) view.findViewById(R.id.first);
			orderText = (TextView) view.findViewById(R.id.order);
			headImage = (ImageView) view.findViewById(R.id.star_rank_head);
			levelIcon = (ImageView) view.findViewById(R.id.star_rank_level);
			nameText = (TextView) view.findViewById(R.id.star_rank_name);
			liveIcon = (ImageView) view.findViewById(R.id.star_rank_live_icon);
		}
	}

}
