/*
 * Shows the preset song list with a 1-based number for each song and a button to request it. Rows
 * are read from the inherited listResult cast to PresetSongsResult. getCount() is not overridden
 * here, so the row count comes from the base class. Tapping the button posts SONG_ORDER_REQUEST
 * with the song name on the event center instead of handling the order here.
 */
package com.brirovio.android.beauty.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.event.EventCenter;
import com.brirovio.android.beauty.lib.event.EventType;
import com.brirovio.android.beauty.lib.model.PresetSongsResult;

/**
 * 预设点歌列表适配器
 */
public final class PresetSongAdapter extends BaseListAdapter {
    private Context context;

    public PresetSongAdapter(Context context, ListView listView) {
        super(listView);
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_star_provide_song_list_item, null);
        }
        TextView songIndexView = (TextView) convertView.findViewById(R.id.song_index);
        // Positions start at 0, so the first song shows as 1.
        songIndexView.setText(String.valueOf(position + 1));
        PresetSongsResult preSongResult = (PresetSongsResult) listResult;
        final String songName = preSongResult.getDataList().get(position);
        TextView songNameView = (TextView) convertView.findViewById(R.id.song_name);
        songNameView.setText(songName);
        //点歌请求
        final View queryButton = convertView.findViewById(R.id.query_song);
        // The listener is set on every bind and keeps its own row's final song name, so a recycled
        // button always requests the song it shows.
        queryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventCenter.getInstance().post(EventType.SONG_ORDER_REQUEST, songName);
            }
        });
        return convertView;
    }
}
