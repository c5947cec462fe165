/*
 * Fills each row of a ranking list with one entry from an ActiveRankResult: its 1-based rank,
 * avatar, level icon, nickname and activity value. The caller hands over data with setRankResult
 * and then calls notifyDataSetChanged, which the base class uses to refresh the empty view.
 * getCount counts rankResult and ignores the inherited listResult. Rows are recycled, but there is
 * no view holder, so every bind looks up its child views again and overwrites them.
 */
package com.brirovio.android.beauty.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.model.ActiveRankResult;
import com.brirovio.android.beauty.lib.util.DisplayUtils;
import com.brirovio.android.beauty.lib.util.ImageHelper;
import com.brirovio.android.beauty.lib.util.VipLevelUtil;
import com.brirovio.android.beauty.lib.util.VipLevelUtil.LevelInfo;

public final class ActiveRankAdapter extends BaseListAdapter {

	/**
	 * 活跃度排行
	 */
	private ActiveRankResult rankResult;

	/**
	 * 上下文
	 */
	private Context context;

	public ActiveRankAdapter(Context context, ListView listView) {
		super(listView);
		this.context = context;
	}

	public ActiveRankResult getRankResult() {
		return rankResult;
	}

	public void setRankResult(ActiveRankResult rankResult) {
		this.rankResult = rankResult;
	}

	@Override
	public int getCount() {
		// A null rankResult gives zero rows, so getView is never asked for a position. Once a
		// result is set, its getData() list is expected to be non-null.
		return null == rankResult ? 0 : rankResult.getData().size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (null == view) {
			// A new row is inflated only when there is no recycled view. A recycled row needs no
			// reset, because every field below is written again on each bind.
			view = View.inflate(context, R.layout.layout_user_rank_list_item, null);
		}

		/**
		 * 数据
		 */
		ActiveRankResult.Data data = rankResult.getData().get(position);

		/**
		 * 排名
		 */
		TextView topLabelTextView = (TextView) view.findViewById(R.id.id_top_label);
		// Positions start at zero, so the number shown is position + 1. Position 0 shows "1".
		topLabelTextView.setText("" + (position + 1));
		// Positions 0, 1 and 2 (the top three) get the chat_official colour. Every other row gets
		// chat_enter_room. A recycled row's colour is always set again here.
		topLabelTextView.setTextColor(context.getResources().getColor(position < 3 ? R.color.chat_official : R.color.chat_enter_room));

		/**
		 * 用户头像
		 */
		ImageHelper.loadImage((ImageView) view.findViewById(R.id.id_gift_rank_user_icon), data.getPic(), DisplayUtils.dpToPx(48), DisplayUtils.dpToPx(48),
				R.drawable.default_user_bg);

		/**
		 * 用户等级
		 */
		ImageView userLevelImageView = (ImageView) view.findViewById(R.id.id_gift_rank_user_level);
		// When finance is missing, the spend counts as 0, which gives the level for zero spend.
		LevelInfo levelInfo = VipLevelUtil.getVipLevel(data.getFinance() != null ? data.getFinance().getCoinSpendTotal() : 0);
		// The long level is cast to int and mapped to a drawable by getLevelByRank.
		userLevelImageView.setImageResource(VipLevelUtil.getLevelByRank((int) levelInfo.getLevel()));

		/**
		 * 用户昵称
		 */
		TextView userNameTextView = (TextView) view.findViewById(R.id.id_gift_rank_user_name);
		userNameTextView.setText(data.getNickname());

		/**
		 * 数字
		 */
		TextView countTextView = (TextView) view.findViewById(R.id.id_gift_rank_count);
		// The raw value is followed directly by the localized active_value suffix, with no
		// separator.
		countTextView.setText(data.getValue() + context.getString(R.string.active_value));

		return view;
	}

}
