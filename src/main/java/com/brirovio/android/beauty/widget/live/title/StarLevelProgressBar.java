/*
 * A progress bar with a range of 0 to 100 that shows how far the star is through the current
 * level. It registers for REQUEST_LIVE_STAR_INFO_SUCCESS at construction. On that event it reads
 * the bean total from LiveRoomState rather than from the event payload, and converts the level's
 * percent into a progress value.
 */
package com.brirovio.android.beauty.widget.live.title;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.brirovio.android.beauty.lib.event.DataListener;
import com.brirovio.android.beauty.lib.event.EventCenter;
import com.brirovio.android.beauty.lib.event.EventData;
import com.brirovio.android.beauty.lib.event.EventType;
import com.brirovio.android.beauty.lib.ui.LiveRoomState;
import com.brirovio.android.beauty.lib.util.VipLevelUtil;

public class StarLevelProgressBar extends ProgressBar implements DataListener {

    public StarLevelProgressBar(Context context) {
        super(context);
        init();
    }

    public StarLevelProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setMax(100);
        EventCenter.getInstance().register(EventType.REQUEST_LIVE_STAR_INFO_SUCCESS, this, EventData.getDefault());
    }

    @Override
    public void onDataChanged(EventType eventType, Object result) {
        if (EventType.REQUEST_LIVE_STAR_INFO_SUCCESS.equals(eventType)) {
            final VipLevelUtil.LevelInfo levelInfo = VipLevelUtil.getSpendLevelInfo(
                    LiveRoomState.getStarInfo().getData().getUser().getFinance().getBeanCountTotal());
            // Scales the fraction to the bar's maximum of 100 and truncates it, so a percent of
            // 0.375 gives 37.5 and then 37.
            final int progress = (int) (levelInfo.getPercent() * 100.0F);
            setProgress(progress);
        }
    }
}
