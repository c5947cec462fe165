/*
 * Shows the user's favourite stars two per list row, from a star list read out of the shared
 * object cache under the key "FavStarList". reload() copies the cached entries into an owned list,
 * and getCount() and getView() pair them up by index. bindStarItem() fills one card: cover image,
 * week-star or new-star badge, live state, name, follower count and whether the star is in the
 * favourite set. It also wires a tap to enter the room and a long press to open a confirm dialog,
 * or a login prompt when signed out. The constructor calls reload() once; later refreshes must
 * call it again.
 */
package com.brirovio.android.beauty.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.activity.Reloadable;
import com.brirovio.android.beauty.lib.model.FavStarListResult;
import com.brirovio.android.beauty.lib.model.StarRoomInfo;
import com.brirovio.android.beauty.lib.util.AppHelper;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.DisplayUtils;
import com.brirovio.android.beauty.lib.util.ImageHelper;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.lib.util.StatisticsHelper;
import com.brirovio.android.beauty.lib.util.VipLevelUtil;
import com.brirovio.android.beauty.lib.widget.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 收藏明星适配器
 */
public final class FavStarListAdapter extends BaseListAdapter implements Reloadable {
    /**
     * Used to inflate rows, format strings and open the room, confirm and login dialogs.
     */
    private Context context;
    /**
     * The same list object for the adapter's whole life: reload() clears and refills it and never
     * replaces it. It starts empty, so getCount() is 0 until the cache holds a result.
     */
    private List<FavStarListResult.StarInfo> starInfoList = new ArrayList<>();

    public FavStarListAdapter(Context context, ListView view) {
        super(view);
        this.context = context;
        reload();
    }

    /**
     * Every view in the holder is set again on each bind, badges and listeners included, because
     * recycled rows still carry the previous star's state.
     */
    private void bindStarItem(StarItemHolder holder, final FavStarListResult.StarInfo starInfo) {
        // The cover is asked for at half the screen width and three quarters of that height; a
        // 1080 px wide screen gives 540 by 405.
        int w = DisplayUtils.getScreenWidth() / 2; //room image is 4:3
        int h = w * 3 / 4;
        ImageHelper.loadImage(holder.getImage(), starInfo.getRoom().getPicUrl(), w, h, R.drawable.img_room_def);
        AppHelper.setImageSafe(holder.getWeekStart(), R.drawable.img_week_star);
        AppHelper.setImageSafe(holder.getNewStar(), R.drawable.icon_new_star);
        // Hidden first so that only the no-week-star branch below can show it again; otherwise a
        // recycled card could keep a stale new badge.
        holder.getNewStar().setVisibility(View.GONE);
        // The week-star and new-star badges never show together: a non-null gift week wins, and
        // only without it is the room's age tested.
        if (starInfo.getUser().getStar().getGiftWeek() != null) {
            holder.getWeekStart().setVisibility(View.VISIBLE);
        } else {
            holder.getWeekStart().setVisibility(View.GONE);
            // rooms founded within the last week are marked as new
            if (System.currentTimeMillis() - starInfo.getRoom().getFoundTime() < 604800000L) {
                holder.getNewStar().setVisibility(View.VISIBLE);
            }
        }
        holder.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the room, user and finance data on hand go into the room info; the fixed 0,
                // 0 and "" arguments carry no data. The level comes from the user's total bean
                // count, and a null finance counts as 0 beans.
                final StarRoomInfo starRoomInfo = new StarRoomInfo(starInfo.getRoom().isLive(),
                    starInfo.getRoom().getId(),
                    starInfo.getUser().getId(),
                    starInfo.getUser().getPicUrl(),
                    starInfo.getRoom().getPicUrl(),
                    starInfo.getUser().getNickName(),
                    0, 0, "",
                    starInfo.getRoom().getVisitorCount(),
                    (int) VipLevelUtil.getSpendLevelInfo(starInfo.getUser().getFinance() != null ?
                        starInfo.getUser().getFinance().getBeanCountTotal() : 0L).getLevel(),
                    starInfo.getRoom().getFollowers()
                );
                AppHelper.enterRoom(context, starRoomInfo, com.brirovio.android.beauty.activity.LiveActivity.class, com.brirovio.android.beauty.activity.StarZoneActivity.class);
                StatisticsHelper.recordEvent("plaza", "click", "anchor", 0L);
            }
        });
        holder.getView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true below consumes the long press, so the plain tap listener does not
                // fire as well.
                if (LoginHelper.isLoggedIn()) {
                    ConfirmDialog.showConfirm(context, starInfo.getUser().getNickName(), starInfo.getUser().getId());
                } else {
                    AppHelper.showLoginDialog(context);
                }
                return true;
            }
        });
        // A live room shows the playing icon and its visitor count in the audience string; any
        // other room shows the resting icon and text.
        if (starInfo.getRoom().isLive()) {
            AppHelper.setImageSafe(holder.getPlaying(), R.drawable.icon_playing);
            int visitorCount = starInfo.getRoom().getVisitorCount();
            holder.getUserCount().setText(context.getString(R.string.audience_count, visitorCount));
        } else {
            AppHelper.setImageSafe(holder.getPlaying(), R.drawable.icon_no_play);
            holder.getUserCount().setText(context.getString(R.string.resting));
        }
        holder.getName().setText(starInfo.getUser().getNickName());
        //fans mark
        Set<Long> favStarSet = AppHelper.getFavStarIds();
        // The icon is taken from the current favourite ID set each bind, so it follows favourites
        // that changed after reload().
        holder.getFocus().setImageResource(favStarSet.contains(starInfo.getUser().getId()) ? R.drawable.icon_focus : R.drawable.icon_unfocus);
        holder.getFansCount().setText(starInfo.getRoom().getFollowers() + "");
    }

    @Override
    public void reload() {
        // A missing cache entry leaves the old list untouched, so the adapter keeps showing the
        // last loaded stars.
        FavStarListResult favStarListResult = (FavStarListResult) CacheUtils.getObjectCache().get("FavStarList");
        if (favStarListResult != null) {
            List<FavStarListResult.StarInfo> list = favStarListResult.getData().getStarInfoList();
            starInfoList.clear();
            starInfoList.addAll(list);
        }
    }

    @Override
    public int getCount() {
        // Two stars per row, rounded up: size >> 1 halves it and size & 1 adds a row for an odd
        // leftover, so 5 stars give 2 + 1 = 3 rows.
        return (starInfoList.size() >> 1) + (starInfoList.size() & 0x01);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row layout and its ItemHolder are built once and kept in the tag; recycled views
        // reuse them.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_live_room_list_item, null);
            ItemHolder holder = new ItemHolder(convertView);
            convertView.setTag(holder);
        }
        int smallPadding = DisplayUtils.dpToPx(3);
        // Side padding is 3 dp on every row, but top padding only on the first row.
        convertView.setPadding(smallPadding, position == 0 ? smallPadding : 0, smallPadding, 0);
        // Row p shows entries 2p and 2p+1. With 5 stars, row 2 gets entry 4 on the left, and index
        // 5 is past the end, so the right side is null.
        FavStarListResult.StarInfo leftStarInfo = starInfoList.get(position * 2);
        FavStarListResult.StarInfo rightStarInfo = starInfoList.size() > position * 2 + 1 ? starInfoList.get(position * 2 + 1) : null;
        ItemHolder itemHolder = (ItemHolder) convertView.getTag();
        bindStarItem(itemHolder.getLeftHolder(), leftStarInfo);
        if (rightStarInfo != null) {
            // Made visible again because a recycled row may have hidden its right card on an
            // earlier odd last row.
            itemHolder.getRightHolder().getView().setVisibility(View.VISIBLE);
            bindStarItem(itemHolder.getRightHolder(), rightStarInfo);
        } else {
            // INVISIBLE rather than GONE keeps the empty half's space, so a lone left card stays
            // half width.
            itemHolder.getRightHolder().getView().setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

}
