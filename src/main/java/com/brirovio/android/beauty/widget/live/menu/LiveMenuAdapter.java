/*
 * Adapter for one page of the live-room menu grid. It pairs titles and icons by position and shows
 * a count badge on the mission item. Only when the titles include the localized mission string
 * does it register for MISSION_CHANGE and seed the count from the "missionCount" cache entry.
 * Later events read the "MissionList" cache entry and redraw the grid.
 */
package com.brirovio.android.beauty.widget.live.menu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.event.DataListener;
import com.brirovio.android.beauty.lib.event.EventData;
import com.brirovio.android.beauty.lib.event.EventType;
import com.brirovio.android.beauty.lib.model.MissionListResult;
import com.brirovio.android.beauty.lib.model.MissionNumResult;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.widget.BaseListAdapter;
import com.brirovio.android.beauty.lib.event.EventCenter;

import java.util.List;

public final class LiveMenuAdapter extends BaseListAdapter implements DataListener {

    private Context context;
    private List<String> titles;
    private List<Integer> icons;
    /**
     * Number shown on the mission item's badge. It stays 0 when no mission title is present.
     */
    private int missionCount;

    public LiveMenuAdapter(Context ctx, List<String> titles, List<Integer> icons) {

        context = ctx;
        this.titles = titles;
        this.icons = icons;
        boolean hasMission = false;
        // Stops at the first mission title, so the adapter registers at most once.
        for (String title : titles) {
            if (title.equals(context.getString(R.string.mission))) {
                EventCenter.getInstance().register(EventType.MISSION_CHANGE, this,
                        EventData.getDefault());
                hasMission = true;
                break;
            }
        }
        if (hasMission) {
            final MissionNumResult missionNumResult = (MissionNumResult) CacheUtils
                    .getObjectCache().get("missionCount");
            // A missing cache entry gives 0.
            missionCount = missionNumResult == null ? 0 : missionNumResult
                    .getData().getMissionCount();
        }
    }

    @Override
    public int getCount() {
        // The count comes from icons, so titles must have at least as many entries at the same
        // positions.
        return icons.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_live_menu_item,
                    null);
        }
        ((ImageView) convertView.findViewById(R.id.id_menu_icon))
                .setImageResource(icons.get(position).intValue());

        ((TextView) convertView.findViewById(R.id.id_menu_name)).setText(titles
                .get(position));
        final TextView missionNumTextView = (TextView) convertView
                .findViewById(R.id.id_mission_num);
        // Both branches set visibility because convertView may be a recycled view that last showed
        // the mission badge.
        if (titles.get(position).equals(context.getString(R.string.mission))) {
            missionNumTextView.setVisibility(View.VISIBLE);
            missionNumTextView.setText("" + missionCount);
        } else {
            missionNumTextView.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    @Override
    public void onDataChanged(EventType eventType, Object data) {
        if (eventType.equals(EventType.MISSION_CHANGE)) {
            MissionListResult missionResult = (MissionListResult) CacheUtils
                    .getObjectCache().get("MissionList");
            // If the mission list is not cached, the previous count is kept, and the grid is
            // redrawn either way.
            missionCount = missionResult == null ? missionCount : missionResult
                    .getData().getUncompletedCount();
            notifyDataSetChanged();
        }
    }
}
