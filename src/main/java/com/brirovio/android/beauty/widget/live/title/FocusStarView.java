/*
 * An image button in the live room title bar that shows whether the current star is followed and
 * starts a follow or unfollow on tap. Its icon is first set from LiveStateUtils.isFavStar for the
 * star id held in LiveRoomState. After that it changes only through four EventCenter events, so a
 * click never flips the icon by itself. Registration happens once, at construction, and all of it
 * is dropped in onDetachedFromWindow.
 */
package com.brirovio.android.beauty.widget.live.title;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.config.ChatMenuItems.ChatMenuItem;
import com.brirovio.android.beauty.lib.event.DataListener;
import com.brirovio.android.beauty.lib.event.EventCenter;
import com.brirovio.android.beauty.lib.event.EventData;
import com.brirovio.android.beauty.lib.event.EventType;
import com.brirovio.android.beauty.lib.ui.LiveRoomState;
import com.brirovio.android.beauty.lib.util.GiftSender;
import com.brirovio.android.beauty.lib.util.AppHelper;
import com.brirovio.android.beauty.lib.util.LiveStateUtils;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.lib.widget.ConfirmDialog;
import com.brirovio.android.beauty.lib.widget.strings.CommonStrings;
import com.umeng.analytics.MobclickAgent;

public class FocusStarView extends ImageView implements View.OnClickListener, DataListener {
    public FocusStarView(Context context) {
        super(context);
        init();
    }

    public FocusStarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Both constructors call this, so the click listener, the initial icon and the four event
     * registrations are set up exactly once per instance.
     */
    private void init() {
        setOnClickListener(this);
        updateIcon(LiveStateUtils.isFavStar(LiveRoomState.getStarId()));
        EventCenter.getInstance().register(EventType.ADD_FOLLOWING_SUCCESS, this, EventData.getDefault());
        EventCenter.getInstance().register(EventType.CANCEL_FOCUS_STAR_SUCCESS, this, EventData.getDefault());
        EventCenter.getInstance().register(EventType.USER_INFO_UPDATE, this, EventData.getDefault());
        EventCenter.getInstance().register(EventType.SWITCH_STAR_IN_LIVE, this, EventData.getDefault());
    }

    /**
     * Chooses between the selected and normal favorite drawables; true means the star is followed.
     */
    private void updateIcon(boolean star) {
        setImageResource(star ?
                R.drawable.img_favorite_selected : R.drawable.img_favorite_normal);
    }

    @Override
    public void onClick(View v) {
        // A logged-out user only gets a dialog built from CommonStrings texts, and no analytics
        // event is sent.
        if (LoginHelper.isLoggedIn()) {
            // The star id is read at click time, so a star switched during the live session is
            // handled with its own follow state.
            final boolean favStar = LiveStateUtils.isFavStar(LiveRoomState.getStarId());
            // A followed star leads to the confirmation dialog, while an unfollowed one goes
            // straight to GiftSender.addFollowing. In both cases the icon waits for the matching
            // success event.
            if (favStar) {
                ConfirmDialog.showConfirm(getContext(), LiveRoomState.getStarNickName(),
                        LiveRoomState.getStarId());
            } else {
                GiftSender.addFollowing(LiveRoomState.getStarId(), LiveRoomState.getStarNickName(),
                        LiveRoomState.getStarAvatarUrl(), LiveRoomState.getRoomPicUrl(),
                        LiveRoomState.isLive(), this.getContext());
            }
            // Sent for both the follow and the unfollow branch, as soon as the request starts and
            // not when it succeeds.
            MobclickAgent.onEvent(getContext(), "key_liveroom_top_popmenu_item_click",
                    ChatMenuItem.FOCUS_STAR.getValue());
        } else {
            AppHelper.showDialog(this.getContext(), CommonStrings.getCancelText(),
                    CommonStrings.getOkText(), CommonStrings.getKickText());
        }
    }

    @Override
    public void onDataChanged(EventType eventType, Object result) {
        // Success events set the icon directly. User info updates and star switches ask
        // LiveStateUtils again, because the followed state may have changed for a different
        // reason.
        if (EventType.ADD_FOLLOWING_SUCCESS.equals(eventType)) {
            updateIcon(true);
        } else if (EventType.CANCEL_FOCUS_STAR_SUCCESS.equals(eventType)) {
            updateIcon(false);
        } else if (EventType.USER_INFO_UPDATE.equals(eventType)) {
            updateIcon(LiveStateUtils.isFavStar(LiveRoomState.getStarId()));
        } else if (EventType.SWITCH_STAR_IN_LIVE.equals(eventType)) {
            updateIcon(LiveStateUtils.isFavStar(LiveRoomState.getStarId()));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters every event type for this view at once, so no callback reaches a detached
        // view.
        EventCenter.getInstance().unregister(this);
        super.onDetachedFromWindow();
    }
}
