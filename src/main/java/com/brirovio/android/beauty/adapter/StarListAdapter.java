/*
 * Shows a family's stars as a two-column grid made of list rows, each row binding up to two
 * FamilyStarData entries into a reused ItemHolder. getCount turns the star count into a row count.
 * getView picks the pair of stars for a row and hides the right cell when there is no second star,
 * and bindStar fills one cell. A tap enters the star's room and records a statistics event. A long
 * press follows the star, shows a ConfirmDialog for one already followed, or posts a login request
 * when logged out.
 */
package com.brirovio.android.beauty.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.activity.LiveActivity;
import com.brirovio.android.beauty.activity.StarZoneActivity;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.event.EventCenter;
import com.brirovio.android.beauty.lib.event.EventType;
import com.brirovio.android.beauty.lib.model.BaseListResult;
import com.brirovio.android.beauty.lib.model.FamilyStarData;
import com.brirovio.android.beauty.lib.model.FamilyStarListResult;
import com.brirovio.android.beauty.lib.model.StarRoomInfo;
import com.brirovio.android.beauty.lib.util.GiftSender;
import com.brirovio.android.beauty.lib.util.AppHelper;
import com.brirovio.android.beauty.lib.util.ImageHelper;
import com.brirovio.android.beauty.lib.util.LiveStateUtils;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.lib.util.StatisticsHelper;
import com.brirovio.android.beauty.lib.util.ToastUtil;
import com.brirovio.android.beauty.lib.widget.ConfirmDialog;

import java.util.List;
import java.util.Set;

public final class StarListAdapter extends BaseListAdapter {
    private Context context;
    /**
     * Set through setListResult and null until then, while getCount reports 0.
     */
    private FamilyStarListResult starList;
    public StarListAdapter(Context context, ListView listView) {
        super(listView);
        this.context = context;
    }

    @Override
    public final void setListResult(BaseListResult listResult) {
        starList = (FamilyStarListResult)listResult;
    }

    @Override
    public final BaseListResult getListResult() {
        return starList;
    }

    @Override
    public final int getCount() {
        int result = 0;
        if (null != starList) {
            // two stars per row
            int size = starList.getDataList().size();
            // Row count is half the star count rounded up: size >> 1 halves it, and size & 01
            // (octal 1) adds one for an odd leftover. Example: 5 stars give 2 + 1 = 3 rows, 4 give
            // 2 + 0 = 2, and 0 give 0.
            result = (size >> 1) + (size & 01);
        }
        return result;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = View.inflate(context, R.layout.layout_live_room_list_item, null);
            // The holder is created only when a view is inflated and kept as its tag, so recycled
            // views reuse their looked-up children.
            convertView.setTag(new ItemHolder(convertView));
        }

        int padding = context.getResources().getDimensionPixelSize(R.dimen.small_margin);
        // Only the first row gets top padding. Lower rows are spaced by the bottom padding of the
        // row above.
        convertView.setPadding(padding, 0 == position ? padding : 0, padding, padding);
        final List<FamilyStarData> stars = starList.getDataList();
        // Row p holds stars 2p and 2p + 1. With 5 stars, row 2 holds star 4 and has no right star.
        final FamilyStarData star1 = stars.get(position * 2);
        FamilyStarData star2 = (stars.size() > position * 2 + 1 ? stars.get(position * 2 + 1) : null);
        ItemHolder itemHolder = (ItemHolder) convertView.getTag();
        bindStar(itemHolder.getLeftHolder(), star1);
        if (null != star2) {
            itemHolder.getRightHolder().getView().setVisibility(View.VISIBLE);
            bindStar(itemHolder.getRightHolder(), star2);
        } else {
            // INVISIBLE, unlike GONE, keeps the right cell's space in the layout.
            itemHolder.getRightHolder().getView().setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    private void bindStar(final StarItemHolder holder, final FamilyStarData star) {
        ImageHelper.loadImage(holder.getImage(),
                star.getStar().getCoverUrl(), ApiUrls.getCoverWidth(), ApiUrls.getCoverHeight(), R.drawable.img_room_def);
        AppHelper.setImageSafe(holder.getNewStar(),R.drawable.icon_new_star);
        // Cells are recycled, so the new-star badge is hidden first. It shows only when the star's
        // found time is less than 7*24*60*60*1000 = 604,800,000 ms before now. The final L factor
        // makes that product a long.
        holder.getNewStar().setVisibility(View.GONE);
        if (System.currentTimeMillis()- star.getStar().getFoundTime()<7*24*60*60*1000L){
            holder.getNewStar().setVisibility(View.VISIBLE);
        }
        holder.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.enterRoom(context,
                        new StarRoomInfo(star.getStar().isLive(), star.getStar().getId(), star.getStar().getXyStarId(),
                                star.getStar().getPicUrl(), star.getStar().getCoverUrl(), star.getStar().getNickName(), 0, 0,
                                "", star.getStar().getVisitorCount(), star.getStar().getL(),
                                star.getStar().getFollowers()),
                        LiveActivity.class, StarZoneActivity.class
                );
                // The statistics event is recorded after the room is entered, once per tap.
                StatisticsHelper.recordEvent("plaza","click","anchor", 0L);
            }
        });
        holder.getView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Every branch returns true, which consumes the long press, so the tap listener
                // does not also fire on release.
                if (LoginHelper.isLoggedIn()) {
                    if (LiveStateUtils.isFavStar(star.getStar().getXyStarId())) {
                        ConfirmDialog.showConfirm(
                                context, star.getStar().getNickName(), star.getStar().getXyStarId()
                        );
                    } else {
                        // For a star not yet followed, a follow_fav toast is shown and
                        // GiftSender.addFollowing is given the star's id, name, images and live
                        // state.
                        ToastUtil.show(R.string.follow_fav, 0);
                        GiftSender.addFollowing(
                                star.getStar().getXyStarId(),
                                star.getStar().getNickName(), star.getStar().getPicUrl(),
                                star.getStar().getCoverUrl(),
                                star.getStar().isLive(),
                                context);
                    }
                } else {
                    EventCenter.getInstance().post(EventType.PLEASE_LOGIN);
                }
                return true;
            }
        });
        // Live stars show the playing icon and the visitor count through audience_count. Other
        // stars show the no-play icon and the resting text.
        if (star.getStar().isLive()) {
            AppHelper.setImageSafe(holder.getPlaying(), R.drawable.icon_playing);
            holder.getUserCount().setText(context.getString(R.string.audience_count,
                    star.getStar().getVisitorCount()));
        } else {
            AppHelper.setImageSafe(holder.getPlaying(), R.drawable.icon_no_play);
            holder.getUserCount().setText(context.getString(R.string.resting));
        }
        holder.getName().setText(star.getStar().getNickName());
        // The focus icon reflects whether the star's XyStarId is in AppHelper's favourite id set,
        // looked up on each bind.
        Set<Long> favStars = AppHelper.getFavStarIds();
        holder.getFocus().setImageResource(favStars.contains(star.getStar().getXyStarId())
                ? R.drawable.icon_focus : R.drawable.icon_unfocus);
        holder.getFansCount().setText(star.getStar().getFollowers() + "");
    }
}
