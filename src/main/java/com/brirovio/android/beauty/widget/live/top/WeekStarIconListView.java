/*
 * Shows the current star's week gifts as rows with a name and a 12 dp icon. Each time star info is
 * loaded, a new adapter is built from LiveRoomState's gift ids. It registers for that event when
 * attached to a window and unregisters when detached. The list is disabled from construction.
 */
package com.brirovio.android.beauty.widget.live.top;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.event.DataListener;
import com.brirovio.android.beauty.lib.event.EventCenter;
import com.brirovio.android.beauty.lib.event.EventData;
import com.brirovio.android.beauty.lib.event.EventType;
import com.brirovio.android.beauty.lib.ui.LiveRoomState;
import com.brirovio.android.beauty.lib.util.DisplayUtils;
import com.brirovio.android.beauty.lib.util.GiftUtils;
import com.brirovio.android.beauty.lib.util.ImageHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WeekStarIconListView extends ListView implements DataListener {

    public WeekStarIconListView(Context context) {
        super(context);
        registerDataListener();
    }

    public WeekStarIconListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        registerDataListener();
    }

    /**
     * Only disables the list; the event registration happens in onAttachedToWindow.
     */
    private void registerDataListener() {
        setEnabled(false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventCenter.getInstance().register(EventType.REQUEST_LIVE_STAR_INFO_SUCCESS, this, (EventData.getDefault()));
    }

    @Override
    protected void onDetachedFromWindow() {
        EventCenter.getInstance().unregister(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onDataChanged(EventType eventType, Object obj) {
        // A new adapter rebuilds the whole list from the latest gift ids rather than updating rows
        // in place.
        if (EventType.REQUEST_LIVE_STAR_INFO_SUCCESS.equals(eventType)) {
            setAdapter(new StarIconAdapter());
        }
    }

    /**
     * Turns each gift id into a map with "name" and "pic_url" and skips ids GiftUtils cannot
     * resolve. A null array gives an empty list, and duplicate ids give duplicate rows.
     */
    private static List<HashMap<String, Object>> buildStarList() {
        List<HashMap<String, Object>> starList = new ArrayList<HashMap<String, Object>>();
        long[] allowGiftIds = LiveRoomState.getGiftWeek();
        if (allowGiftIds != null) {
            for (long id : allowGiftIds) {
                if (GiftUtils.findGiftById(id) != null) {
                    HashMap<String, Object> itemHashMap = new HashMap<String, Object>();
                    itemHashMap.put("name", GiftUtils.findGiftById(id).getName());
                    itemHashMap.put("pic_url", GiftUtils.findGiftById(id).getPicUrl());
                    starList.add(itemHashMap);
                }
            }
        }
        return starList;
    }

    /**
     * Binds "name" to the gift text view and "pic_url" to the image view. setViewImage is
     * overridden so the string is loaded as a URL by ImageHelper, at 12 dp square with a feather
     * placeholder, rather than read as a resource or URI by SimpleAdapter.
     */
    private final class StarIconAdapter extends SimpleAdapter {
        private StarIconAdapter() {
            super(WeekStarIconListView.this.getContext(), buildStarList(),
                    R.layout.layout_live_week_star_item, new String[]{"name", "pic_url"}, new int[]{
                    R.id.id_live_week_star_gift, R.id.id_live_week_star_gift_pic});
        }

        @Override
        public final void setViewImage(ImageView imageView, String url) {
            ImageHelper.loadImage(imageView, url, DisplayUtils.dpToPx(12), DisplayUtils.dpToPx(12),
                    R.drawable.img_star_feather);
        }
    }

}
