/*
 * Lays out the parent room list two rooms per row, reusing the parent's roomList, context and
 * bindRoomItem(). getCount() halves the room count, rounded up, and getView() fills the left card
 * and, when there is one, the right card of a shared row layout.
 */
package com.brirovio.android.beauty.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.model.RoomListResult;

import java.util.List;

public final class RoomListAdapter2 extends RoomListAdapter {

    public RoomListAdapter2(Context context, ListView listView) {
        super(context, listView);
    }

    @Override
    public int getCount() {
        int count = 0;
        if (roomList != null) {
            // Two rooms per row, rounded up: 5 rooms give 2 + 1 = 3 rows. A null roomList gives 0.
            count = (roomList.getDataList().size() >> 1) + (roomList.getDataList().size() & 0x01);
        }
        return count;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_live_room_list_item, null);
            ItemHolder holder = new ItemHolder(convertView);
            convertView.setTag(holder);
        }

        // Padding comes from the small_margin dimension. Top padding goes only on the first row,
        // while the bottom gets it on every row, so rows are spaced without doubling the gap.
        int smallPadding = context.getResources().getDimensionPixelSize(R.dimen.small_margin);
        convertView.setPadding(smallPadding, position == 0 ? smallPadding : 0, smallPadding, smallPadding);

        List<RoomListResult.Data> roomItemDataList = roomList.getDataList();

        RoomListResult.Data leftRoomItemData = roomItemDataList.get(position * 2);
        // Row p shows rooms 2p and 2p+1; an odd count leaves the last row's right side null.
        RoomListResult.Data rightRoomItemData = (roomItemDataList.size() > (position * 2) + 1) ? roomItemDataList.get(position * 2 + 1) : null;

        ItemHolder itemHolder = (ItemHolder) convertView.getTag();
        // Both cards receive the row position, not each room's own index in the list.
        bindRoomItem(itemHolder.getLeftHolder(), leftRoomItemData, position);
        if (rightRoomItemData != null) {
            // Shown again because a recycled row may have hidden its right card; INVISIBLE below
            // keeps the half-width layout.
            itemHolder.getRightHolder().getView().setVisibility(View.VISIBLE);
            bindRoomItem(itemHolder.getRightHolder(), rightRoomItemData, position);
        } else {
            itemHolder.getRightHolder().getView().setVisibility(View.INVISIBLE);
        }
        return convertView;
    }
}
