/*
 * Lists a wealth ranking from the RankWealthResult given to setWealthResult. Each row shows a
 * 1-based order number, avatar, nickname and a level icon based on total coin spend. Tapping a row
 * opens OtherUserZoneActivity for that user. A holder kept in the view tag saves repeated view
 * lookups.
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
import com.brirovio.android.beauty.activity.OtherUserZoneActivity;
import com.brirovio.android.beauty.lib.model.RankWealthResult;
import com.brirovio.android.beauty.lib.util.DisplayUtils;
import com.brirovio.android.beauty.lib.util.ImageHelper;
import com.brirovio.android.beauty.lib.util.VipLevelUtil;
import com.brirovio.android.beauty.lib.util.VipLevelUtil.LevelInfo;

/**
 * 财富排行适配器
 */
public final class WealthRankAdapter extends BaseListAdapter {

	private RankWealthResult wealthResult;
	private Context context;

	private final class WealthRankHolder {
		private ImageView firstIcon;
		private TextView orderText;
		private ImageView headIcon;
		private ImageView levelIcon;
		private TextView nameText;

		public WealthRankHolder(View view) {
			firstIcon = (ImageView) view.findViewById(R.id.first);
			orderText = (TextView) view.findViewById(R.id.order);
			headIcon = (ImageView) view.findViewById(R.id.user_rank_head);
			levelIcon = (ImageView) view.findViewById(R.id.user_rank_level);
			nameText = (TextView) view.findViewById(R.id.user_rank_name);
		}
	}

	public WealthRankAdapter(Context context, ListView listView) {
		super(listView);
		this.context = context;
	}

	public void setWealthResult(RankWealthResult wealthResult) {
		this.wealthResult = wealthResult;
	}

	@Override
	public int getCount() {
		// Counts the adapter's own list and ignores the inherited listResult. A null result gives
		// zero rows.
		return wealthResult != null ? wealthResult.getDataList().size() : 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.wealth_rank_list_item, null);
			convertView.setTag(new WealthRankHolder(convertView));
		}
		WealthRankHolder holder = (WealthRankHolder) convertView.getTag();
		// Every bind clears and hides the first icon and shows the order text, so no row ever
		// shows the icon, including recycled ones.
		holder.firstIcon.setImageDrawable(null);
		holder.firstIcon.setVisibility(View.INVISIBLE);
		holder.orderText.setVisibility(View.VISIBLE);
		// Positions start at zero, so position 0 shows "1".
		holder.orderText.setText("" + (position + 1));
		RankWealthResult.Data data = wealthResult.getDataList().get(position);
		ImageHelper.loadImage(holder.headIcon, data.getPicUrl(), DisplayUtils.dpToPx(48), DisplayUtils.dpToPx(48), R.drawable.default_user_bg);
		holder.nameText.setText(data.getNickName());
		// The coin spend total becomes a level, which getLevelByRank maps to a drawable. Finance
		// is read without a null check.
		LevelInfo levelInfo = VipLevelUtil.getVipLevel(data.getFinance().getCoinSpendTotal());
		holder.levelIcon.setImageResource(VipLevelUtil.getLevelByRank((int) levelInfo.getLevel()));
		// A new listener is set on every bind. It looks up the user through wealthResult by the
		// captured position when the click happens, so it follows whatever list is set at that
		// moment.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, OtherUserZoneActivity.class);
				// The extra key "other_user_id" carries the user id to the zone screen.
				intent.putExtra("other_user_id", wealthResult.getDataList().get(position).getId());
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
