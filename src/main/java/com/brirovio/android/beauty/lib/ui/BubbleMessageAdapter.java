/*
 * Builds or reuses one row view for a bubbling message layout and fills it from one of five data
 * types: a gift send, a slot win, a treasure marquee, a treasure notice or a treasure award. A
 * ViewHolder kept in the view's tag caches the child views, so a recycled view skips the id
 * lookups. Each branch sets the visibility of the badge, icon and message views itself, because a
 * reused view keeps whatever the previous data set. Data of any other type returns the view with
 * its old contents.
 */
package com.brirovio.android.beauty.lib.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansabex.android.sdk.lib.util.StringUtils;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.config.StatKeys;
import com.brirovio.android.beauty.lib.model.GiftListResult;
import com.brirovio.android.beauty.lib.model.Message;
import com.brirovio.android.beauty.lib.model.SlotWinResult;
import com.brirovio.android.beauty.lib.util.DisplayUtils;
import com.brirovio.android.beauty.lib.util.GiftUtils;
import com.brirovio.android.beauty.lib.util.ImageHelper;
import com.brirovio.android.beauty.lib.util.StarRoomService;
import com.brirovio.android.beauty.lib.widget.SmoothBubbingLayout;

/**
 * Supplies child views to SmoothBubbingLayout through its BuildChildViewListener callback, holding
 * only the Context used for inflation and string lookup.
 */
public final class BubbleMessageAdapter implements SmoothBubbingLayout.BuildChildViewListener {
    private Context context;

    public BubbleMessageAdapter(Context context) {
        this.context = context;
    }

    @Override
    public final View createView(Object data, View view) {
        // A new view is inflated and tagged only when none is passed in; a passed view must carry
        // a ViewHolder tag from an earlier call for the cast below to succeed.
        if (view == null) {
            view = View.inflate(context, R.layout.bubbleMessageItem, null);
            view.setTag(new ViewHolder(view));
        }

        ViewHolder holder = (ViewHolder) view.getTag();

        // A missing sender, recipient or gift becomes an empty name and a count of 0, and the gift
        // lookup then receives id 0.
        if (data instanceof Message.SendGiftModel) {
            holder.badgeView.setVisibility(View.VISIBLE);
            holder.iconView.setVisibility(View.VISIBLE);
            holder.messageView.setVisibility(View.VISIBLE);

            Message.SendGiftModel model = (Message.SendGiftModel) data;
            final Message.From from = model.getData().getFrom();
            holder.nameView.setText(from != null ? from.getNickName() : "");
            final Message.To to = model.getData().getTo();
            holder.detailView.setText(context.getString(R.string.sendToFormat, to != null ? to.getNickName() : ""));

            final Message.Gift gift = model.getData().getGift();
            final long count = gift != null ? gift.getCount() : 0L;
            final GiftListResult.Gift giftInfo = GiftUtils.findGiftById(gift != null ? gift.getId() : 0L);
            holder.messageView.setText(context.getString(R.string.giftCountFormat, count, giftInfo.getName()));
            // The gift picture is requested as a 48 by 48 dp square.
            ImageHelper.loadImage(holder.iconView, giftInfo.getPicUrl(), DisplayUtils.dpToPx(48), DisplayUtils.dpToPx(48), 0);
            // Every gift row built here also triggers a star info load.
            StarRoomService.loadStarInfo();
        } else if (data instanceof SlotWinResult.Data) {
            final SlotWinResult.Data item = (SlotWinResult.Data) data;
            SlotWinResult.Data.User user = item.getUser();
            // Name, detail and message are cleared before the lookup, so a recycled view shows no
            // text from an earlier row when the conditions below fail.
            holder.badgeView.setVisibility(View.GONE);
            holder.iconView.setVisibility(View.GONE);
            holder.messageView.setVisibility(View.VISIBLE);
            holder.nameView.setText("");
            holder.detailView.setText("");
            holder.messageView.setText("");
            // The name and message are set only when the user, the nickname and the reward name are
            // all present. An unknown reward key yields no name and skips the update.
            if (user != null) {
                final String nickName = user.getNickName();
                final String gift = (String) StatKeys.RewardTable.getRewardMap().get(item.getRewardKey());
                if (!StringUtils.isEmpty(nickName) && !StringUtils.isEmpty(gift)) {
                    holder.nameView.setText(nickName);
                    holder.messageView.setText(context.getString(R.string.slotWinPrefix) + gift);
                }
            }
        } else if (data instanceof Message.TreasureMarqueeModel) {
            holder.badgeView.setVisibility(View.VISIBLE);
            holder.iconView.setVisibility(View.GONE);
            holder.messageView.setVisibility(View.VISIBLE);

            Message.TreasureMarqueeModel.Data messageTreasureMarqueeModel = ((Message.TreasureMarqueeModel) data).getData();
            Message.From from = messageTreasureMarqueeModel.getFrom();
            holder.nameView.setText(from.getNickName());
            holder.detailView.setText(context.getString(R.string.sendToFormat, messageTreasureMarqueeModel.getRoom().getStarName()));
            holder.messageView.setText(context.getString(R.string.treasureCountFormat, messageTreasureMarqueeModel.getCount()));
        } else if (data instanceof Message.TreasureNoticeModel) {
            holder.badgeView.setVisibility(View.GONE);
            holder.iconView.setVisibility(View.GONE);
            holder.messageView.setVisibility(View.GONE);

            holder.nameView.setText("");
            Message.TreasureNoticeModel.Data messageTreasureNoticeModel = ((Message.TreasureNoticeModel) data).getData();
            holder.detailView.setText(context.getString(R.string.treasureNoticeFormat, messageTreasureNoticeModel.getRoom().getNickName()));
        } else if (data instanceof Message.TreasureAwardModel) {
            holder.badgeView.setVisibility(View.GONE);
            holder.iconView.setVisibility(View.GONE);
            holder.messageView.setVisibility(View.GONE);

            holder.nameView.setText("");
            Message.TreasureAwardModel.Data messageTreasureAwardModel = ((Message.TreasureAwardModel) data).getData();
            holder.detailView.setText(context.getString(R.string.treasureAwardFormat, messageTreasureAwardModel.getRoom().getNickName()));
        }

        return view;
    }

    /**
     * Holds the five child views found by id, created once per inflated view and stored in its
     * tag.
     */
    private final class ViewHolder {
        private TextView badgeView;
        private TextView detailView;
        private TextView nameView;
        private TextView messageView;
        private ImageView iconView;

        public ViewHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.nameText);
            detailView = (TextView) view.findViewById(R.id.detailText);
            iconView = (ImageView) view.findViewById(R.id.iconImage);
            messageView = (TextView) view.findViewById(R.id.messageText);
            badgeView = (TextView) view.findViewById(R.id.badgeText);
        }
    }
}
