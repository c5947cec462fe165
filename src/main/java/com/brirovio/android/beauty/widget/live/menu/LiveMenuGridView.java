/*
 * Four-column grid that shows one page of the live-room menu and acts on taps. setItems installs
 * an adapter for the titles and icons, and stores the matching LiveMenuItem list by position. A
 * tap looks up that item and, for a logged-in user, runs one of the account-related actions,
 * mostly starting an activity and recording a statistics event. Fans list and wonder gift open
 * even without a login. Every tap ends by posting CLOSE_LIVE_MENU.
 */
package com.brirovio.android.beauty.widget.live.menu;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.activity.AdviseActivity;
import com.brirovio.android.beauty.activity.FansListActivity;
import com.brirovio.android.beauty.activity.LoginActivity;
import com.brirovio.android.beauty.activity.MountMallActivity;
import com.brirovio.android.beauty.activity.SendBroadcastActivity;
import com.brirovio.android.beauty.activity.SongOrderActivity;
import com.brirovio.android.beauty.activity.StarCoinCenterActivity;
import com.brirovio.android.beauty.activity.UserZoneActivity;
import com.brirovio.android.beauty.activity.WonderGiftActivity;
import com.brirovio.android.beauty.lib.event.EventCenter;
import com.brirovio.android.beauty.lib.event.EventType;
import com.brirovio.android.beauty.lib.ui.LiveRoomState;
import com.brirovio.android.beauty.lib.util.AppHelper;
import com.brirovio.android.beauty.lib.util.DisplayUtils;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.lib.util.StatisticsHelper;
import com.brirovio.android.beauty.uc.FamilyMainActivity;
import com.brirovio.android.beauty.uc.MyStarActivity;
import com.brirovio.android.beauty.widget.live.ModifyNicknameDialog;

import java.util.List;

public class LiveMenuGridView extends GridView implements AdapterView.OnItemClickListener {

    /**
     * Same order and length as the titles and icons given to the adapter. The position of a tap
     * indexes into it, so it must be set through setItems before any tap.
     */
    private List<LiveMenuItem> menuItems;

    public LiveMenuGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LiveMenuGridView(Context context) {
        super(context);
        init();
    }

    /**
     * Uses a transparent selector so tapped cells show no highlight. Padding and spacing are given
     * in dp and converted to pixels.
     */
    private void init() {
        setSelector(R.drawable.transparent);
        setNumColumns(4);
        int padding = DisplayUtils.dpToPx(5);
        setPadding(padding, padding, padding, padding);
        setVerticalSpacing(DisplayUtils.dpToPx(8));
        setHorizontalSpacing(DisplayUtils.dpToPx(4));
        setStretchMode(STRETCH_COLUMN_WIDTH);
        setGravity(Gravity.CENTER);
    }

    /**
     * The three lists are parallel: entry i of each describes the cell at position i.
     */
    public final void setItems(List<String> titles, List<Integer> iconIds,
                               List<LiveMenuItem> menuItems) {
        setAdapter(new LiveMenuAdapter(getContext(), titles, iconIds));
        this.menuItems = menuItems;
        setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Intent intent;
        final Context context = getContext();
        // Room state is read once, up front, for the cases that pass it to the activities they
        // start.
        final long roomId = LiveRoomState
                .getRoomId();
        final boolean isLive = LiveRoomState.isLive();
        final String liveId = LiveRoomState
                .getLiveId();
        final long starId = LiveRoomState.getStarId();
        final String starNickName = LiveRoomState
                .getStarNickName();
        // This bean count is what the intents send under the key "star_level".
        final int starLevel = LiveRoomState.getStarBeanCount();

        // For a user who is not logged in, the items in this switch do nothing beyond closing the
        // menu.
        if (LoginHelper.isLoggedIn()) {
            switch (menuItems.get(position)) {
                case RECHARGE:
                    AppHelper.startPayActivity(getContext());
                    StatisticsHelper.recordEvent("livemenu",
                            "click", "pay", 0L);
                    break;
                case SHOP_MALL:
                    intent = new Intent(context, MountMallActivity.class);
                    intent.putExtra("is_intent_from_live_menu", true);
                    context.startActivity(intent);
                    StatisticsHelper.recordEvent("livemenu",
                            "show", "livemenu-store", 0L);
                    break;
                case STAR_COIN_CENTER:
                    intent = new Intent(context, StarCoinCenterActivity.class);
                    // FLAG_ACTIVITY_NO_HISTORY keeps the activity out of the back stack once the
                    // user leaves it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    context.startActivity(intent);
                    break;
                case BROADCAST:
                    intent = new Intent(context, SendBroadcastActivity.class);
                    intent.putExtra("room_id", roomId);
                    context.startActivity(intent);
                    StatisticsHelper.recordEvent("livemenu",
                            "click", "broadcast", 0L);
                    break;
                case MODIFY_NICKNAME:
                    new ModifyNicknameDialog(context).show();
                    StatisticsHelper.recordEvent("livemenu",
                            "click", "aboutme", 0L);
                    break;
                case SONG_ORDER:
                    intent = new Intent(context, SongOrderActivity.class);
                    intent.putExtra("star_id", starId);
                    intent.putExtra("star_level", starLevel);
                    intent.putExtra("is_live", isLive);
                    intent.putExtra("star_song_price",
                            LiveRoomState.getSongPrice());
                    intent.putExtra("live_id_key", liveId);
                    context.startActivity(intent);
                    StatisticsHelper.recordEvent("livemenu",
                            "click", "KTV", 0L);
                    break;
                case ADVICE:
                    context.startActivity(new Intent(context, AdviseActivity.class));
                    StatisticsHelper.recordEvent("advise", "click",
                            "livemenu", 0L);
                    break;
                case USER_CENTER:
                    context.startActivity(new Intent(context, UserZoneActivity.class));
                    break;
                case FAVSTARS:
                    intent = new Intent(context, MyStarActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    context.startActivity(intent);
                    break;
                case FAMILY:
                    intent = new Intent(context, FamilyMainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    context.startActivity(intent);
                    break;
                case LOGOUT:
                    // The user cache is cleared before the login screen opens.
                    LoginHelper.clearUserCache();
                    context.startActivity(new Intent(context, LoginActivity.class));
                    break;
                // VOICE, and any item not listed in this switch, does nothing here.
                default:
                    break;
            }
        }
        // This switch runs for every tap. The items handled above fall to default here, so no item
        // is acted on twice.
        switch (menuItems.get(position)) {

            case FANS_LIST:
                intent = new Intent(context, FansListActivity.class);
                intent.putExtra("room_id", roomId);
                context.startActivity(intent);
                StatisticsHelper.recordEvent("livemenu",
                        "click", "livemenu-fans", 0L);
                break;
            case WONDER_GIFT:
                intent = new Intent(context, WonderGiftActivity.class);
                intent.putExtra("room_id", roomId);
                intent.putExtra("star_nick_name", starNickName);
                intent.putExtra("star_level", starLevel);
                context.startActivity(intent);
                StatisticsHelper.recordEvent("livemenu",
                        "click", "livemenu-miracle-gift", 0L);
                break;
            default:
                break;
        }
        // Posted for every tap, including items that neither switch handles, such as VOICE.
        EventCenter.getInstance().post(EventType.CLOSE_LIVE_MENU);
    }
}
