/*
 * Base for live-room list adapters. It holds the current RoomListResult, the active RoomType
 * filter and a context, and gives subclasses bindRoomItem to fill one StarItemHolder with a room's
 * cover, badge, live state, viewer count, name, follow icon and follower count. setRoomList reads
 * yesterday's wonder-gift star from the object cache and refreshes it from the matching room.
 * Under the ALL filter, while that star is live, it moves or inserts the star's room at the head
 * of the list. bindRoomItem shows the wonder badge only at index 0 under ALL, so it depends on
 * that ordering.
 */
package com.brirovio.android.beauty.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.activity.LiveActivity;
import com.brirovio.android.beauty.activity.StarZoneActivity;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.config.StatKeys.RoomType;
import com.brirovio.android.beauty.lib.event.EventCenter;
import com.brirovio.android.beauty.lib.event.EventType;
import com.brirovio.android.beauty.lib.model.HistoryWonderGiftResult;
import com.brirovio.android.beauty.lib.model.RoomListResult;
import com.brirovio.android.beauty.lib.model.StarRoomInfo;
import com.brirovio.android.beauty.lib.model.WonderGiftResult;
import com.brirovio.android.beauty.lib.util.GiftSender;
import com.brirovio.android.beauty.lib.util.AppHelper;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.ImageHelper;
import com.brirovio.android.beauty.lib.util.LiveStateUtils;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.lib.util.StatisticsHelper;
import com.brirovio.android.beauty.lib.util.ToastUtil;
import com.brirovio.android.beauty.lib.widget.ConfirmDialog;

import java.util.Set;

/**
 * 美男直播列表Adapter实现
 */
public abstract class RoomListAdapter extends BaseListAdapter
{

    /**
     * Set only through setRoomList, which may reorder or extend the data list before storing it.
     */
    protected RoomListResult       roomList;

    /**
     * Starts as ALL. The filter decides whether the wonder badge can show, whether setRoomList
     * pins the wonder star, and which category and label reportShow logs.
     */
    protected RoomType             filter = RoomType.ALL;

    protected Context              context;

    public RoomListAdapter(Context context, ListView listView)
    {
        super(listView);
        this.context = context;
    }

    public final RoomListResult getRoomList()
    {
        return roomList;
    }

    /**
     * index is the item's position in the shown list; only index 0 can carry the wonder badge.
     */
    protected final void bindRoomItem(StarItemHolder holder, final RoomListResult.Data room, int index)
    {

        // -1 when nothing is cached, so the wonder comparison below matches no room whose id
        // differs from -1.
        long wonderId = -1;
        if (CacheUtils.getObjectCache().contains("yesterday_wonder_gift_object"))
        {
            WonderGiftResult result = (WonderGiftResult) CacheUtils.getObjectCache().get("yesterday_wonder_gift_object");
            wonderId = result.getData().getStar().getId();
        }

        // 直播间封面
        ImageHelper.loadImage(holder.getImage(),
                              room.getCoverUrl(),
                              ApiUrls.getCoverWidth(),
                              ApiUrls.getCoverHeight(),
                              R.drawable.img_room_def);
        // 本周明星
        AppHelper.setImageSafe(holder.getWeekStart(), R.drawable.img_week_star);

        // new 的icon
        AppHelper.setImageSafe(holder.getNewStar(), R.drawable.icon_new_star);

        // 王者之星的icon
        AppHelper.setImageSafe(holder.getWonderStar(), R.drawable.img_wonder_tag);

        // All three badges are hidden first because holders are reused. At most one is then shown:
        // wonder takes precedence over week star, and week star over new.
        holder.getNewStar().setVisibility(View.GONE);
        holder.getWeekStart().setVisibility(View.GONE);
        holder.getWonderStar().setVisibility(View.GONE);
        if (index == 0 && wonderId == room.getId() && this.filter == RoomType.ALL)
        {
            holder.getWonderStar().setVisibility(View.VISIBLE);
        }
        else if (room.getStar().getGiftWeek() != null)
        {
            holder.getWeekStart().setVisibility(View.VISIBLE);
        }
        else
        {
            // 604800000 ms is 7 × 24 × 60 × 60 × 1000. A room found 3 days ago gives 259200000,
            // which is in range, so the new badge shows. A found time in the future gives a
            // negative value and no badge.
            long time = System.currentTimeMillis() - room.getFoundTime();
            // 一周以内开播的新人
            if (time > 0 && time < 604800000L)
            {
                holder.getNewStar().setVisibility(View.VISIBLE);
            }
        }

        // 直播间点击跳转处理
        holder.getView().setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                Context context = RoomListAdapter.this.context;
                StarRoomInfo starRoomInfo = new StarRoomInfo(room.getIsLive(), room.getId(), room.getXyStarId(), room.getPicUrl(),
                                                             room.getCoverUrl(), room.getNickName(), 0, 0, "",
                                                             room.getVisitorCount(), room.getL(), room.getFollowers());
                AppHelper.enterRoom(context, starRoomInfo, LiveActivity.class, StarZoneActivity.class);

                // A click is logged twice: once as a plaza anchor click, and again through
                // reportShow with the filter's category and label.
                StatisticsHelper.recordEvent("plaza", "click", "anchor", 0);
                reportShow();
            }
        });

        holder.getView().setOnLongClickListener(new View.OnLongClickListener()
        {

            @Override
            public boolean onLongClick(View v)
            {

                // A signed-out user gets a PLEASE_LOGIN event. A star already followed opens a
                // confirm dialog with its name and id. Otherwise a toast shows and GiftSender
                // follows the star.
                if (LoginHelper.isLoggedIn())
                {
                    if (LiveStateUtils.isFavStar(room.getXyStarId()))
                    {

                        ConfirmDialog.showConfirm(context, room.getNickName(), room.getXyStarId());

                    }
                    else
                    {
                        ToastUtil.show(R.string.follow_fav, Toast.LENGTH_SHORT);
                        GiftSender.addFollowing(room.getXyStarId(),
                                                    room.getNickName(),
                                                    room.getPicUrl(),
                                                    room.getCoverUrl(),
                                                    room.getIsLive(),
                                                    context);
                    }
                }
                else
                {

                    EventCenter.getInstance().post(EventType.PLEASE_LOGIN);
                }

                // Returning true consumes the long press, so the click listener does not also
                // fire.
                return true;
            }
        });

        // 当前人数
        if (room.getIsLive())
        {
            // Live rooms show the playing icon and the audience count; other rooms show the idle
            // icon and the resting text.
            AppHelper.setImageSafe(holder.getPlaying(), R.drawable.icon_playing);
            holder.getUserCount().setText(context.getString(R.string.audience_count, room.getVisitorCount()));
        }
        else
        {
            AppHelper.setImageSafe(holder.getPlaying(), R.drawable.icon_no_play);
            holder.getUserCount().setText(context.getString(R.string.resting));
        }

        // 昵称
        holder.getName().setText(room.getNickName());

        // 是不是关注了
        Set<Long> ids = AppHelper.getFavStarIds();
        // The follow icon is read from AppHelper.getFavStarIds on each bind, while the long click
        // checks LiveStateUtils.isFavStar.
        holder.getFocus().setImageResource(ids.contains(room.getXyStarId()) ? R.drawable.icon_focus : R.drawable.icon_unfocus);

        // 粉丝数量
        holder.getFansCount().setText(room.getFollowers() + "");
    }

    public final void setFilter(RoomType filter)
    {
        this.filter = filter;
    }

    /**
     * Modifies the given result in place. Its data list may lose an entry, gain one at the head,
     * or both, and the cached wonder star may be rewritten.
     */
    public final void setRoomList(RoomListResult result)
    {

        if (result != null
            && result.getDataList() != null
            && CacheUtils.getObjectCache().contains("yesterday_wonder_gift_object"))
        {
            WonderGiftResult wonderGift = (WonderGiftResult) CacheUtils.getObjectCache().get("yesterday_wonder_gift_object");
            HistoryWonderGiftResult.WonderStar wonder = wonderGift.getData().getStar();
            if (wonderGift != null && wonder != null)
            {

                RoomListResult.Data room = null;
                int i = 0;
                // i is declared outside the loop so it still holds the matched index for the
                // removal below; with no match it ends at the list size and is not used.
                for (; i < result.getDataList().size(); ++i)
                {
                    if (result.getDataList().get(i).getId() == wonder.getId())
                    {
                        room = result.getDataList().get(i);
                        break;
                    }
                }

                // 当房间号相等的时候，
                if (room != null)
                {
                    // Copies the room's current live data onto the cached wonder star and writes
                    // it back, so later readers of the cache see these values.
                    wonder.setPicUrl(room.getCoverUrl());
                    wonder.setVisiterCount(room.getVisitorCount());
                    wonder.setLive(room.getIsLive());
                    wonder.setFinance(room.getFinance());
                    wonder.setNickName(room.getNickName());
                    wonder.setFollowers(room.getFollowers());
                    wonderGift.getData().setStar(wonder);

                    CacheUtils.getObjectCache().put("yesterday_wonder_gift_object", wonderGift);
                }

                // Pinning uses the live flag after the refresh above. If the star's room is at
                // position 4, it is removed there and inserted at 0, and positions 0 to 3 shift
                // down by one. If it is absent, a new entry is built from the cached star and the
                // list grows by one.
                if (filter == RoomType.ALL && wonder.isLive())
                {
                    if (room == null)
                    {
                        // In this built entry the room id and the star id both take the wonder
                        // star's id, and the cover reuses its picture url.
                        room = new RoomListResult.Data();
                        room.setFinance(wonder.getFinance());
                        room.setIsLive(wonder.isLive());
                        room.setNickName(wonder.getNickName());
                        room.setRoomId(wonder.getId());
                        room.setStarId(wonder.getId());
                        room.setVisitorCount(wonder.getVisiterCount());
                        room.setPicUrl(wonder.getPicUrl());
                        room.setCoverUrl(wonder.getPicUrl());
                        room.setFollowers(wonder.getFollowers());
                        room.setL(3);

                    }
                    else
                    {
                        result.getDataList().remove(i);
                    }

                    result.getDataList().add(0, room);
                }
            }
        }

        // Stored even when the result is null or no wonder star is cached.
        roomList = result;
    }

    /**
     * category and label keep their starting values for any filter not named in the switch.
     */
    protected final void reportShow()
    {

        String category = "plaza";
        String label = context.getString(R.string.star_recommend);

        // The plaza filters ALL, NEW and LATEST log under plaza; the star-rank filters log under
        // left_menu.
        switch (filter)
        {
            case ALL:
                category = "plaza";
                label = context.getString(R.string.all_star_recommend);
                break;

            case NEW:
                category = "plaza";
                label = context.getString(R.string.new_star_recommend);
                break;

            case LATEST:
                category = "plaza";
                label = context.getString(R.string.latest_play_star);
                break;

            case BRIGHT_STAR:
                category = "left_menu";
                label = context.getString(R.string.bright_star_live);
                break;

            case RED_STAR:
                category = "left_menu";
                label = context.getString(R.string.bright_star_live);
                break;

            case GIANT_STAR:
                category = "left_menu";
                label = context.getString(R.string.large_star_live);
                break;

            case SUPER_STAR:
                category = "left_menu";
                label = context.getString(R.string.super_star_live);
                break;

            case ALL_RANK_STAR:
                category = "left_menu";
                label = context.getString(R.string.all_rank_star_live);
                break;

            default:
                break;
        }

        StatisticsHelper.recordEventWithLabel("live", "show", category, 0, label);
    }
}
