/*
 * Shortcut icon for the most recently selected gift. A gift-selection event stores the gift, count
 * and target user, loads the gift picture and shows the count. A tap sends that gift when logged
 * in, opens the gift dialog when no gift has been chosen yet, or shows a prompt dialog when logged
 * out. A long press hides the icon and stops keyboard and chat-page events from showing it again
 * until a new gift is selected. Event listeners are registered while the view is attached and
 * dropped on detach.
 */
package com.brirovio.android.beauty.widget.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.LiveViewUtils;
import com.brirovio.android.beauty.lib.event.DataListener;
import com.brirovio.android.beauty.lib.event.EventCenter;
import com.brirovio.android.beauty.lib.event.EventData;
import com.brirovio.android.beauty.lib.event.EventType;
import com.brirovio.android.beauty.lib.model.GiftListResult.Gift;
import com.brirovio.android.beauty.lib.util.AppHelper;
import com.brirovio.android.beauty.lib.util.DisplayUtils;
import com.brirovio.android.beauty.lib.util.GiftUtils;
import com.brirovio.android.beauty.lib.util.ImageHelper;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.lib.widget.strings.CommonStrings;

public class SendGiftIcon extends RelativeLayout implements DataListener {
    private ImageView giftImage;
    private TextView countText;
    private Gift gift;
    private Long targetUserId;
    private Integer giftCount;
    /**
     * Cleared by a long press and set again only by a new gift selection; showIfAllowed checks it,
     * so closing the keyboard or changing the chat page cannot undo a long-press hide.
     */
    private boolean visibleAllowed = true;

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param attrs   属性集合
     */
    public SendGiftIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        giftImage = (ImageView) findViewById(R.id.gift_image);
        countText = (TextView) findViewById(R.id.send_count);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginHelper.isLoggedIn()) {
                    if (gift != null) {
                        // Uses the values stored by the latest selection event, which sets gift,
                        // count and target user together.
                        GiftUtils.sendGift(getContext(), targetUserId, gift, giftCount, giftImage);
                    } else {
                        // With no gift selected yet, a tap opens the gift picker instead, passing
                        // null.
                        LiveViewUtils.showGiftDialog(getContext(), null);
                    }
                } else {
                    AppHelper.showDialog(getContext(), CommonStrings.getCancelText(), CommonStrings.getHintText(), CommonStrings.getBackText());
                }
            }
        });

        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                setVisibility(INVISIBLE);
                visibleAllowed = false;
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                return true;
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventCenter.getInstance().register(EventType.SELECT_GIFT, this, EventData.getDefault());
        EventCenter.getInstance().register(EventType.INPUT_METHOD_OPENED, this, EventData.getDefault());
        EventCenter.getInstance().register(EventType.INPUT_METHOD_CLOSED, this, EventData.getDefault());
        EventCenter.getInstance().register(EventType.CHAT_PAGE_CHANGE, this, EventData.getDefault());
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering here stops events from reaching a detached view; onAttachedToWindow
        // registers again if the view returns.
        EventCenter.getInstance().unregister(this);
        super.onDetachedFromWindow();
    }

    private void showIfAllowed() {
        if (visibleAllowed) {
            setVisibility(VISIBLE);
        }
    }

    @Override
    public void onDataChanged(EventType type, Object data) {
        if (EventType.SELECT_GIFT.equals(type)) {
            // The payload must be an array holding the gift, an Integer count and a Long user id
            // in that order; other types throw ClassCastException. The picture is loaded at 48 dp
            // square with a default placeholder.
            Object[] array = (Object[]) data;
            gift = (Gift) array[0];
            giftCount = (Integer) array[1];
            targetUserId = (Long) array[2];
            ImageHelper.loadImage(giftImage, gift.getPicUrl(), DisplayUtils.dpToPx(48), DisplayUtils.dpToPx(48), R.drawable.img_default_gift_bg);
            countText.setText("×" + giftCount);
            setVisibility(VISIBLE);
            // A fresh selection shows the icon even if an earlier long press had hidden it.
            visibleAllowed = true;
        } else if (EventType.INPUT_METHOD_OPENED.equals(type)) {
            if (getVisibility() == VISIBLE) {
                // Opening the keyboard hides the icon without touching visibleAllowed, so the
                // closing event can bring it back.
                setVisibility(INVISIBLE);
            }
        } else if (EventType.INPUT_METHOD_CLOSED.equals(type)) {
            showIfAllowed();
        } else if (EventType.CHAT_PAGE_CHANGE.equals(type)) {
            // Chat page indexes below 3, e.g. 0 to 2, allow the icon to show, and 3 or above hide
            // it; the payload must be an Integer.
            if ((int) data < 3) {
                showIfAllowed();
            } else {
                if (getVisibility() == VISIBLE) {
                    setVisibility(INVISIBLE);
                }
            }
        }
    }
}
