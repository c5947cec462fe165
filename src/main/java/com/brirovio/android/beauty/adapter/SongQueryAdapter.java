/*
 * Lists the user's song requests with song name, requester, request date and time, and a status
 * label with an icon. setSongs() supplies the result, and a null result gives zero rows. Each row
 * picks its status text and drawable from a numeric status code.
 */
package com.brirovio.android.beauty.adapter;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.model.OrderedSongsResult;

public final class SongQueryAdapter extends BaseListAdapter {
    private Context context;
    private OrderedSongsResult songs;

    public SongQueryAdapter(Context context, ListView listView) {
        super(listView);
        this.context = context;
    }

    /**
     * Only swaps the data; the list is not told to redraw here.
     */
    public void setSongs(OrderedSongsResult songs) {
        this.songs = songs;
    }

    @Override
    public int getCount() {
        return songs != null ? songs.getDataList().size() : 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_user_query_song_list_item, null);
        }
        OrderedSongsResult.Data song = songs.getDataList().get(position);
        ((TextView) convertView.findViewById(R.id.id_song_name)).setText(song.getSongName());
        String query_user_name = song.getNickName();
        ((TextView) convertView.findViewById(R.id.user_name)).setText(query_user_name);
        // The date and the time are formatted separately from the same timestamp by DateUtils,
        // using the device's locale and time settings, and go into two views.
        String query_date = DateUtils.formatDateTime(context, song.getTimeStamp(), DateUtils.FORMAT_SHOW_DATE);
        String query_time = DateUtils.formatDateTime(context, song.getTimeStamp(), DateUtils.FORMAT_SHOW_TIME);
        ((TextView) convertView.findViewById(R.id.query_date)).setText(query_date);
        ((TextView) convertView.findViewById(R.id.query_time)).setText(query_time);
        TextView queryResultView = (TextView) convertView.findViewById(R.id.id_query_song_status);
        // Status 1 shows agreed and 2 shows refused; any other value, including unknown codes,
        // shows waiting. Each branch sets both the text and the left drawable, so a recycled row
        // keeps no stale icon.
        switch (song.getStatus()) {
            case 1:
                queryResultView.setText(R.string.agree_to_query_song);
                // Only the left drawable is set; the zeros leave top, right and bottom empty.
                queryResultView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_query_song_agree, 0, 0, 0);
                break;
            case 2:
                queryResultView.setText(R.string.refusal_to_query_song);
                queryResultView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_query_song_refusal, 0, 0, 0);
                break;
            default:
                queryResultView.setText(R.string.wait_to_query_song);
                queryResultView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_query_song_wait, 0, 0, 0);
                break;
        }
        return convertView;
    }

}
