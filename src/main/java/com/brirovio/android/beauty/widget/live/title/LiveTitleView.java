/*
 * The title bar of the live room: a back button, a menu button that opens a LiveTopMenu popup, and
 * the star's nickname and level icon. Child views are wired in onFinishInflate. Event registration
 * is tied to attach and detach, so star info and star switches refresh the name and level. The
 * hosting screen must forward activity results and new intents through handleActivityResult and
 * handleIntent, and these reach the menu's share dialog. setTopOffset and resetTopMargin move the
 * bar by changing its top margin.
 */
package com.brirovio.android.beauty.widget.live.title;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.guide.LiveGuide;
import com.brirovio.android.beauty.lib.event.DataListener;
import com.brirovio.android.beauty.lib.event.EventCenter;
import com.brirovio.android.beauty.lib.event.EventData;
import com.brirovio.android.beauty.lib.event.EventType;
import com.brirovio.android.beauty.lib.ui.LiveRoomState;
import com.brirovio.android.beauty.lib.util.SlideAnimations;
import com.brirovio.android.beauty.lib.util.VipLevelUtil;

public class LiveTitleView extends LinearLayout implements View.OnClickListener, DataListener {
    /**
     * Created in the constructor. handleIntent and the menu click create it again if it is null.
     */
    private LiveTopMenu popMenu;
    /**
     * An optional close handler. When it is unset, the back button posts
     * NOTIFY_LIVE_ACTIVITY_FINISH instead.
     */
    private LiveGuide.OnLiveCloseRequestedListener listener;

    public LiveTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        popMenu = new LiveTopMenu(context);
    }

    /**
     * Needs the inflated children, so it first runs from onFinishInflate and then on each star
     * switch. It also refreshes the level icon, because a new star has a different bean count.
     */
    private void updateStarName() {
        TextView starNameTv = (TextView) findViewById(R.id.id_live_star_name);
        starNameTv.setText(LiveRoomState.getStarNickName());
        updateLevelIcon();
    }

    private void updateLevelIcon() {
        ImageView levelGifIv = (ImageView) findViewById(R.id.id_live_star_level_gif_icon);
        // The drawable comes from VipLevelUtil.getLevelThreshold applied to the star's bean count
        // in LiveRoomState.
        levelGifIv.setImageResource(VipLevelUtil.getLevelThreshold(
                LiveRoomState.getStarBeanCount()));
    }

    /**
     * Sets all four margins to zero and requests layout. This puts the bar back at once, with no
     * animation, after setTopOffset has slid it.
     */
    public final void resetTopMargin() {
        final int offsetY = getResources().
                getDimensionPixelSize(R.dimen.live_title_height_negative);
        MarginLayoutParams layoutParams = (MarginLayoutParams) this.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, 0);
        requestLayout();
    }

    /**
     * Does nothing if the menu is null. Otherwise the result goes on to the menu's share dialog.
     */
    public final void handleActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (popMenu != null) {
            popMenu.handleActivityResult(requestCode, resultCode, data);
        }
    }

    public final void handleIntent(final Intent intent) {
        if (popMenu == null) {
            popMenu = new LiveTopMenu(this.getContext());
        }
        popMenu.handleIntent(intent);
    }

    public final void setListener(LiveGuide.OnLiveCloseRequestedListener liveCloseRequestedListener) {
        listener = liveCloseRequestedListener;
    }

    /**
     * Animates the top margin, through SlideAnimations, to the live_title_height_negative
     * dimension in pixels.
     */
    public final void setTopOffset() {
        final int offsetY = getResources().
                getDimensionPixelSize(R.dimen.live_title_height_negative);
        SlideAnimations.slideTopMargin(this, offsetY);
    }

    @Override
    public void onClick(View v) {
        // Both ids get this listener in onFinishInflate, and any other id is ignored.
        switch (v.getId()) {
            case R.id.id_live_back:
                if (listener != null) {
                    listener.onLiveCloseRequested();
                } else {
                    EventCenter.getInstance().post(EventType.NOTIFY_LIVE_ACTIVITY_FINISH);
                }
                break;

            case R.id.id_menu:
                if (popMenu == null) {
                    popMenu = new LiveTopMenu(getContext());
                }
                popMenu.showMenu(v);
                break;

            default:
                break;
        }
    }

    @Override
    public void onDataChanged(EventType eventType, Object result) {
        // New star info only changes the level icon. A star switch refreshes both the name and the
        // level icon.
        if (EventType.REQUEST_LIVE_STAR_INFO_SUCCESS.equals(eventType)) {
            updateLevelIcon();
        } else if (EventType.SWITCH_STAR_IN_LIVE.equals(eventType)) {
            updateStarName();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Listeners are attached here because the child views exist only once inflation has
        // finished.
        findViewById(R.id.id_menu).setOnClickListener(this);
        findViewById(R.id.id_live_back).setOnClickListener(this);
        updateStarName();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is paired with the unregister in onDetachedFromWindow, so the view
        // registers again each time it is attached.
        EventCenter.getInstance().register(EventType.REQUEST_LIVE_STAR_INFO_SUCCESS, this, EventData.getDefault());
        EventCenter.getInstance().register(EventType.SWITCH_STAR_IN_LIVE, this, EventData.getDefault());
    }

    @Override
    protected void onDetachedFromWindow() {
        EventCenter.getInstance().unregister(this);
        super.onDetachedFromWindow();
    }
}
