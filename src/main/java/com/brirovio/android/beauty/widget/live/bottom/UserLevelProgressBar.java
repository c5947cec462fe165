/*
 * Progress bar showing the user's spend progress from VipLevelUtil. It sets the value in its
 * constructor, where it also registers with EventCenter. It re-reads the value whenever a
 * USER_INFO_UPDATE event arrives.
 */
package com.brirovio.android.beauty.widget.live.bottom;

import android.content.Context;
import android.util.AttributeSet;

import com.brirovio.android.beauty.lib.event.DataListener;
import com.brirovio.android.beauty.lib.event.EventCenter;
import com.brirovio.android.beauty.lib.event.EventData;
import com.brirovio.android.beauty.lib.event.EventType;
import com.brirovio.android.beauty.lib.util.VipLevelUtil;
import com.brirovio.android.beauty.lib.widget.CustomProgressBar;

public class UserLevelProgressBar extends CustomProgressBar implements DataListener {

    public UserLevelProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        setProgress(VipLevelUtil.getSpendProgress());
        EventCenter.getInstance().register(EventType.USER_INFO_UPDATE, this,
                EventData.getDefault());
    }

    @Override
    public void onDataChanged(EventType eventType, Object data) {
        // Reads the current value again from VipLevelUtil rather than using the event data.
        if (EventType.USER_INFO_UPDATE.equals(eventType)) {
            setProgress(VipLevelUtil.getSpendProgress());
        }
    }
}
