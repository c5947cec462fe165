/*
 * Shows broadcast messages that arrive through the event center, one at a time. Incoming
 * broadcasts are queued, and one is shown at once only if more than 10.3 seconds have passed since
 * the last one was shown; otherwise it waits. Each shown message schedules a hide message ten
 * seconds later, which fades the view out over 300 ms. When that fade ends, the next queued
 * broadcast, if any, is shown, so queued messages play back to back. The live-activity destroy
 * event cancels any pending hide.
 */
package com.brirovio.android.beauty.widget.live;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.event.DataListener;
import com.brirovio.android.beauty.lib.event.EventCenter;
import com.brirovio.android.beauty.lib.event.EventData;
import com.brirovio.android.beauty.lib.event.EventType;
import com.brirovio.android.beauty.lib.model.Message.BroadCastModel;
import com.brirovio.android.beauty.lib.util.EmoticonSpanUtils;
import com.brirovio.android.beauty.lib.widget.animation.AnimationFactory;

import java.util.LinkedList;
import java.util.List;

/**
 * 喇叭消息显示控件
 */
public class LiveBroadcastView extends TextView implements DataListener {
    /**
     * Broadcasts not yet shown, in arrival order; the head is shown next and is removed from the
     * queue once displayed.
     */
    private List<BroadCastModel> pendingBroadcasts = new LinkedList<>();
    private Handler hideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message code 2 is the only one handled: it fades the view to fully transparent
                // over 300 ms before hiding it.
                case 2:
                    Animation animation = AnimationFactory.createAlphaAnimation(0.0F, 300L);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Once the fade is over, the view goes invisible and the queue head is
                            // shown, which restarts the ten-second cycle without going through the
                            // 10.3-second gap check in onDataChanged.
                            setVisibility(INVISIBLE);
                            if (pendingBroadcasts.size() > 0) {
                                showBroadcast(pendingBroadcasts.get(0));
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    startAnimation(animation);
                    break;
                default:
                    break;
            }
        }
    };
    /* 上一条喇叭显示时间 */
    private long lastShowTime;

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param attrs   属性集合
     */
    public LiveBroadcastView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registers at construction for both the destroy event and broadcast notifications, so
        // messages can queue before the view is attached.
        EventCenter.getInstance().register(EventType.ON_LIVE_ACTIVITY_DESTROY, this, EventData.getDefault());
        EventCenter.getInstance().register(EventType.MESSAGE_PARSE_LIVE_BROADCAST_NOTIFY, this, EventData.getDefault());
    }

    private void showBroadcast(final BroadCastModel broadcast) {
        // Recorded so onDataChanged can tell whether the previous message's ten-second display and
        // 300 ms fade are over.
        lastShowTime = System.currentTimeMillis();
        // The text is the message followed by a tail string formatted with the sender's nickname
        // and the star name; emoticons are applied over the whole text, then the tail is coloured
        // white from the message length onward, e.g. message "hi" gives a white span from index 2
        // to the end.
        String broadcastText = broadcast.getData().getMessage() + getContext().getString(R.string.broadcast_tail, broadcast.getData().getFrom().getNickName(), broadcast.getData().getStarName());
        SpannableStringBuilder builder = new SpannableStringBuilder(broadcastText);
        EmoticonSpanUtils.applyEmoticons(getContext(), this, builder, 0, builder.length(), getCurrentTextColor(), R.array.array_expression);
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), broadcast.getData().getMessage().length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(builder, BufferType.SPANNABLE);
        setVisibility(VISIBLE);
        // Removal is by object, so the shown broadcast leaves the queue wherever it sits in it.
        pendingBroadcasts.remove(broadcast);
        // Any pending hide is dropped first so each newly shown message gets a full ten seconds on
        // screen.
        hideHandler.removeMessages(2);
        hideHandler.sendEmptyMessageDelayed(2, 10000);
    }

    @Override
    public void onDataChanged(EventType type, Object data) {
        if (EventType.ON_LIVE_ACTIVITY_DESTROY.equals(type)) {
            hideHandler.removeMessages(2);
        } else if (EventType.MESSAGE_PARSE_LIVE_BROADCAST_NOTIFY.equals(type)) {
            pendingBroadcasts.add((BroadCastModel) data);
            // 10300 ms is the ten-second display plus the 300 ms fade; e.g. last shown at t=0 and
            // a new one arriving at t=5000 stays queued, and is shown when the fade ends at about
            // t=10300.
            if ((System.currentTimeMillis() - lastShowTime) > 10300) {
                showBroadcast(pendingBroadcasts.get(0));
            }
        }
    }
}
