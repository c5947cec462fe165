/*
 * Shows the room list three to a row. getCount turns the item count into a row count by rounding
 * up. For row p, getView takes items 3p, 3p+1 and 3p+2 and binds the ones present with
 * bindRoomItem. Missing slots are made INVISIBLE so the remaining tiles keep their columns.
 */
package com.brirovio.android.beauty.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.model.RoomListResult;

import java.util.List;

/**
 * 每行显示3个的房间适配器
 */
public final class ThreeRoomsAdapter extends RoomListAdapter {

	/**
	 * 构建一个实例
	 * 
	 * @param context
	 *            上下文
	 * @param listView
	 *            直播列表
	 */
	public ThreeRoomsAdapter(final Context context, final ListView listView) {
		super(context, listView);
	}

	@Override
	public int getCount() {
		if (roomList == null) {
			return 0;
		}
		int size = roomList.getDataList().size();
		// Rounds up: 7 rooms give 7 / 3 + 1 = 3 rows, and 6 rooms give exactly 2.
		return size % 3 == 0 ? size / 3 : size / 3 + 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.layout_live_three_rooms_list_item, null);
			convertView.setTag(new ThreeStarHolder(convertView));
		}
		int padding = context.getResources().getDimensionPixelSize(R.dimen.small_margin);
		// Only the first row gets top padding; each row pads its bottom, so the gap between rows
		// is not doubled.
		convertView.setPadding(padding, position == 0 ? padding : 0, padding, padding);

		List<RoomListResult.Data> datas = roomList.getDataList();
		// The left item always exists because position is below getCount. Example: with 7 rooms,
		// row 2 uses index 6, and indexes 7 and 8 are absent, so the center and right slots are
		// hidden.
		RoomListResult.Data leftData = datas.get(position * 3);
		RoomListResult.Data centerData = null;
		RoomListResult.Data rightData = null;
		if (datas.size() > position * 3 + 1) {
			centerData = datas.get(position * 3 + 1);
		}
		if (datas.size() > position * 3 + 2) {
			rightData = datas.get(position * 3 + 2);
		}
		ThreeStarHolder holder = (ThreeStarHolder) convertView.getTag();
		// The row position, not the item's list index, is passed to bindRoomItem.
		bindRoomItem(holder.getLeft(), leftData, position);

		if (centerData != null) {
			holder.getCenter().getView().setVisibility(View.VISIBLE);
			bindRoomItem(holder.getCenter(), centerData, position);
		} else {
			holder.getCenter().getView().setVisibility(View.INVISIBLE);
		}

		if (rightData != null) {
			holder.getRight().getView().setVisibility(View.VISIBLE);
			bindRoomItem(holder.getRight(), rightData, position);
		} else {
			holder.getRight().getView().setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

}
