/*
 * Lets a logged-in user send one feather per click to the current live room and shows how many
 * they have left. A click sends only while the count is above zero and the previous flying-feather
 * image has no running animation. It then updates the cached user finances, refreshes the label
 * and launches a new feather animation toward LiveRoomState's floating view. Event callbacks
 * refresh the count or hide and show the view as the input method and chat page change, and a long
 * press hides it and stops it from being shown again.
 */
package com.brirovio.android.beauty.widget.live.top;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.config.ChatMenuItems;
import com.brirovio.android.beauty.lib.event.DataListener;
import com.brirovio.android.beauty.lib.event.EventCenter;
import com.brirovio.android.beauty.lib.event.EventData;
import com.brirovio.android.beauty.lib.event.EventType;
import com.brirovio.android.beauty.lib.util.AppHelper;
import com.brirovio.android.beauty.lib.util.FeatherManager;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.lib.util.StatisticsHelper;
import com.brirovio.android.beauty.lib.util.UserInfoHelper;
import com.brirovio.android.beauty.lib.model.UserInfoResult;
import com.brirovio.android.beauty.lib.ui.LiveRoomState;
import com.brirovio.android.beauty.lib.widget.strings.CommonStrings;
import com.umeng.a.a_2;

public class UserFeatherView extends RelativeLayout implements View.OnClickListener, DataListener {
	// 飞出的羽毛动画图片
	private ImageView featherImage;
	
	/**
	 * The label reads FeatherManager's count; for example, 5 shows as "×5".
	 */
	private void refreshFeatherCount() {
        ( (TextView) findViewById( R.id.id_user_feather_num) ).setText( "×" + FeatherManager.getFeatherCount() );
	}
	
	public UserFeatherView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onClick(View v) {
		if( !LoginHelper.isLoggedIn() ) {
			AppHelper.showDialog(getContext(), CommonStrings.getCancelText(), CommonStrings.getTipText(),
                CommonStrings.getResetText());
		} else if( FeatherManager.getFeatherCount() > 0) {
            // Only the image from the last send is checked. It starts null, so the first click is
            // never blocked, and a click during its animation does nothing except the final a_2.a
            // call.
            Animation animation = null;
            if (featherImage != null) {
                animation = featherImage.getAnimation();
            }

            boolean isInAnim = true;
            if (animation == null || animation.hasEnded()) {
                isInAnim = false;
            }

            if (!isInAnim) {
                FeatherManager.sendFeather(LiveRoomState.getRoomId());
                UserInfoResult userInfoResult = UserInfoHelper.getUserInfo();

                //decrease feather count
                int remain = userInfoResult.getData().getFinance()
                    .getFeatherCount() - 1;
                userInfoResult.getData().getFinance().setFeatherCount(remain);

                //increase coin spend total
                long total = userInfoResult.getData().getFinance()
                    .getCoinSpendTotal() + 1L;
                userInfoResult.getData().getFinance().setCoinSpendTotal(total, true);

                refreshFeatherCount();
                // A fresh image is made for each send, and it becomes the one whose animation
                // gates the next click.
                featherImage = new ImageView(getContext());
                featherImage.setImageResource(R.drawable.img_animation_feather);
                FeatherManager.animateFeather(featherImage,
                        findViewById(R.id.id_user_feather_img), LiveRoomState.getFloatingView());
                //record event
                StatisticsHelper.recordEvent("live", "click", "plume", 0L);
            }
        }

        // This call runs after every click, whichever branch was taken, including the
        // not-logged-in dialog.
        a_2.a(getContext(), "key_liveroom_bottom_popmenu_item_click",
            ChatMenuItems.ChatMenuItem.SEND_FEATHER.getValue());
	}

    /**
     * Only a long press clears this flag, and nothing in this class sets it back, so after that
     * showIfEnabled no longer makes the view visible.
     */
    private boolean featherShowEnabled = true;

    private void showIfEnabled() {
        if (featherShowEnabled) {
            setVisibility(View.VISIBLE);
        }
    }

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		setOnClickListener(this);
		refreshFeatherCount();
		EventCenter.getInstance().register(EventType.GET_FEATHER_SUCCESS, this, EventData.getDefault());
		EventCenter.getInstance().register(EventType.SEND_FEATHER_FAILURE, this, EventData.getDefault());
		EventCenter.getInstance().register(EventType.USER_INFO_UPDATE, this, EventData.getDefault());
		EventCenter.getInstance().register(EventType.CHAT_PAGE_CHANGE, this, EventData.getDefault());
        EventCenter.getInstance().register(EventType.INPUT_METHOD_OPENED, this, EventData.getDefault());
        EventCenter.getInstance().register(EventType.INPUT_METHOD_CLOSED, this, EventData.getDefault());
        setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public final boolean onLongClick(View v) {
                // INVISIBLE hides the view but keeps its space in the layout.
                setVisibility(View.INVISIBLE);
                featherShowEnabled = false;
                return true;
            }
        });
	}

	@Override
    public void onDataChanged(EventType eventType, Object data) {
        if (EventType.GET_FEATHER_SUCCESS.equals(eventType)) {
            // 更新羽毛次数
            refreshFeatherCount();
        } else if (EventType.SEND_FEATHER_FAILURE.equals(eventType)) {
            refreshFeatherCount();
        } else if (EventType.USER_INFO_UPDATE.equals(eventType)) {
            refreshFeatherCount();
        } else if (EventType.INPUT_METHOD_OPENED.equals(eventType) || (EventType.CHAT_PAGE_CHANGE.equals(eventType)
                    && (Integer) data >= 3)) {
            if (getVisibility() == View.VISIBLE) {
                setVisibility(View.INVISIBLE);
            }
        } else if (EventType.INPUT_METHOD_CLOSED.equals(eventType) || EventType.CHAT_PAGE_CHANGE.equals(eventType)) {
            showIfEnabled();
        }
	}

	@Override
	protected void onDetachedFromWindow() {
		EventCenter.getInstance().unregister(this);
		super.onDetachedFromWindow();
	}
}
