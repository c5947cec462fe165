/*
 * Shows a coin-spending ranking as numbered rows with avatar, VIP badge, nickname, and the amount
 * spent followed by the star_money label. The data is held in a RankSpendResult set through
 * setRankResult, and getCount reports 0 until it is set. Row i shows the list entry at index i, so
 * the ranking order is the order of the data list.
 */
package com.brirovio.android.beauty.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.model.RankSpendResult;
import com.brirovio.android.beauty.lib.util.DisplayUtils;
import com.brirovio.android.beauty.lib.util.ImageHelper;
import com.brirovio.android.beauty.lib.util.VipLevelUtil;

public final class RankSpendAdapter extends BaseListAdapter {

    private Context context;
    private RankSpendResult rankResult;

    public RankSpendAdapter(Context context, ListView listView) {
        super(listView);
        this.context = context;
    }

    public final RankSpendResult getRankResult() {
        return rankResult;
    }

    public final void setRankResult(RankSpendResult rankResult) {
        this.rankResult = rankResult;
    }

    @Override
    public final int getCount() {
        return rankResult == null ? 0 : rankResult.getDataList().size();
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = View.inflate(context, R.layout.layout_user_rank_list_item, null);
        }
        RankSpendResult.Data item = rankResult.getDataList().get(position);

        ((TextView) convertView.findViewById(R.id.id_top_label)).setText(position + 1 + "");
        ((TextView) convertView.findViewById(R.id.id_top_label)).setTextColor(context.getResources().getColor(position + 1 <= 3 ? R.color.chat_official : R.color.chat_enter_room));
        ImageHelper.loadImage(((ImageView) (convertView.findViewById(R.id.id_gift_rank_user_icon))),
                item.getPicUrl(), DisplayUtils.dpToPx(48), DisplayUtils.dpToPx(48), R.drawable.default_user_bg);
        // A missing finance object counts as zero spend, so the badge shows the level getVipLevel
        // returns for 0 instead of failing on null.
        long coinSpendTotal = 0;
        if (item.getFinance() != null) {
            coinSpendTotal = item.getFinance().getCoinSpendTotal();
        }
        long rank = VipLevelUtil.getVipLevel(coinSpendTotal).getLevel();
        ((ImageView) (convertView.findViewById(R.id.id_gift_rank_user_level))).setImageResource(VipLevelUtil.getLevelByRank((int) rank));
        ((TextView) (convertView.findViewById(R.id.id_gift_rank_user_name))).setText(item.getNickName());
        ((TextView) (convertView.findViewById(R.id.id_gift_rank_count))).setText(item.getCoinSpend() + context.getString(R.string.star_money));
        return convertView;
    }
}
