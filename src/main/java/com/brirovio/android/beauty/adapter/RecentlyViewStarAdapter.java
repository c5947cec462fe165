/*
 * Shows recently viewed stars two per list row, from the cached "RecentlyViewStarList" result,
 * keeping at most the first 20. reload() fills the owned user list, getCount() halves it rounded
 * up, and getView() binds the left and right cards of each row. bindUserItem() sets the cover,
 * live state, name, follower count and favourite icon. It wires a tap to enter the room and a long
 * press to manage the follow. The constructor loads once; later refreshes must call reload()
 * again.
 */
package com.brirovio.android.beauty.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.activity.LiveActivity;
import com.brirovio.android.beauty.activity.Reloadable;
import com.brirovio.android.beauty.activity.StarZoneActivity;
import com.brirovio.android.beauty.lib.event.EventCenter;
import com.brirovio.android.beauty.lib.event.EventType;
import com.brirovio.android.beauty.lib.model.RecentlyViewStarListResult;
import com.brirovio.android.beauty.lib.model.StarRoomInfo;
import com.brirovio.android.beauty.lib.util.GiftSender;
import com.brirovio.android.beauty.lib.util.AppHelper;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.DisplayUtils;
import com.brirovio.android.beauty.lib.util.ImageHelper;
import com.brirovio.android.beauty.lib.util.LiveStateUtils;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.lib.util.StatisticsHelper;
import com.brirovio.android.beauty.lib.util.ToastUtil;
import com.brirovio.android.beauty.lib.widget.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 最近观看明星=最多20条
 */
public final class RecentlyViewStarAdapter extends BaseListAdapter implements Reloadable {
    private Context context;
    /**
     * The same list object for the adapter's whole life, cleared and refilled by reload(); it
     * starts empty.
     */
    private List<RecentlyViewStarListResult.User> users = new ArrayList<>();

    public RecentlyViewStarAdapter(Context context, ListView view) {
        super(view);
        this.context = context;
        reload();
    }

    private void bindUserItem(StarItemHolder holder, final RecentlyViewStarListResult.User user) {
        // Cover size is half the screen width by three quarters of that; 1080 px gives 540 by 405.
        int w = DisplayUtils.getScreenWidth() / 2; //room image is 4:3
        int h = w * 3 / 4;
        ImageHelper.loadImage(holder.getImage(), user.getCoverUrl(), w, h, R.drawable.img_room_def);
        AppHelper.setImageSafe(holder.getWeekStart(), R.drawable.img_week_star);
        // The week-star badge is always hidden for these cards; only its image is set.
        holder.getWeekStart().setVisibility(View.GONE);
        holder.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The room info uses the level and counts stored on the cached user; the fixed 0,
                // 0 and "" arguments carry no data.
                final StarRoomInfo starRoomInfo = new StarRoomInfo(user.getIsLive(),
                    user.getRoomId(),
                    user.getStarId(),
                    user.getPicUrl(),
                    user.getCoverUrl(),
                    user.getNickName(),
                    0, 0, "", user.getVisitorCount(), user.getLevel(), user.getFollowers()
                );
                AppHelper.enterRoom(context, starRoomInfo, LiveActivity.class, StarZoneActivity.class);
                StatisticsHelper.recordEvent("plaza", "click", "anchor", 0L);
            }
        });
        holder.getView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A signed-out user gets a PLEASE_LOGIN event instead of a dialog; true is still
                // returned so the press is consumed.
                if (!LoginHelper.isLoggedIn()) {
                    EventCenter.getInstance().post(EventType.PLEASE_LOGIN);
                    return true;
                }
                // A star already in favourites gets the confirm dialog. Otherwise a toast is shown
                // and the star is added to the following list with its name, pictures and live
                // flag.
                if (LiveStateUtils.isFavStar(user.getStarId())) {
                    ConfirmDialog.showConfirm(context, user.getNickName(), user.getStarId());
                } else { //防止异常情况，没有-》再重新加
                    ToastUtil.show(R.string.follow_fav, Toast.LENGTH_SHORT);
                    GiftSender.addFollowing(user.getStarId(), user.getNickName(), user.getPicUrl(),
                        user.getCoverUrl(), user.getIsLive(), context);
                }
                return true;
            }
        });
        // A live room shows the playing icon and its visitor count; any other room shows the
        // resting icon and text.
        if (user.getIsLive()) {
            AppHelper.setImageSafe(holder.getPlaying(), R.drawable.icon_playing);
            holder.getUserCount().setText(context.getString(R.string.audience_count, user.getVisitorCount()));
        } else {
            AppHelper.setImageSafe(holder.getPlaying(), R.drawable.icon_no_play);
            holder.getUserCount().setText(context.getString(R.string.resting));
        }
        holder.getName().setText(user.getNickName());
        holder.getFansCount().setText(user.getFollowers() + "");
        //fans mark
        Set<Long> favStarSet = AppHelper.getFavStarIds();
        // The favourite icon is read from the current ID set on each bind, so it follows changes
        // made after reload().
        holder.getFocus().setImageResource(favStarSet.contains(user.getStarId()) ? R.drawable.icon_focus : R.drawable.icon_unfocus);
    }

    @Override
    public void reload() {
        RecentlyViewStarListResult recentlyViewStarListResult = (RecentlyViewStarListResult)
            CacheUtils.getObjectCache().get("RecentlyViewStarList");
        // A missing cache entry leaves the previous users in place.
        if (recentlyViewStarListResult != null) {
            List<RecentlyViewStarListResult.User> starList = recentlyViewStarListResult.getUsers();
            users.clear();
            final int DEFAULT_RECENTLY_VIEW_STAR_MAX_COUNT = 20;
            // The loop stops at the shorter of the cached list and 20, so 25 cached users keep the
            // first 20, which is 10 rows.
            for (int i = 0; i < starList.size() && i < DEFAULT_RECENTLY_VIEW_STAR_MAX_COUNT; i++) {
                users.add(starList.get(i));
            }
        }
    }

    @Override
    public int getCount() {
        // Half the user count, rounded up: 7 users give 3 + 1 = 4 rows.
        return (users.size() >> 1) + (users.size() & 0x01);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_live_room_list_item, null);
            ItemHolder holder = new ItemHolder(convertView);
            convertView.setTag(holder);
        }
        int smallPadding = DisplayUtils.dpToPx(3);
        // Side padding is 3 dp on every row, top padding only on the first.
        convertView.setPadding(smallPadding, position == 0 ? smallPadding : 0, smallPadding, 0);
        RecentlyViewStarListResult.User leftUser = users.get(position * 2);
        // Row p uses users 2p and 2p+1; when the last row has only one user, the right side is
        // null.
        RecentlyViewStarListResult.User rightUser = users.size() > position * 2 + 1 ? users.get(position * 2 + 1) : null;
        ItemHolder itemHolder = (ItemHolder) convertView.getTag();
        bindUserItem(itemHolder.getLeftHolder(), leftUser);
        if (rightUser != null) {
            // Shown again because a recycled row may have hidden its right card.
            itemHolder.getRightHolder().getView().setVisibility(View.VISIBLE);
            bindUserItem(itemHolder.getRightHolder(), rightUser);
        } else {
            // INVISIBLE keeps the right half's space so the single left card stays half width.
            itemHolder.getRightHolder().getView().setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

}
