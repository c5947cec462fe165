/*
 * Offers up to six rooms from the cached NewRoomList for the user to follow, laid out two per list
 * row with a cover image and a checkbox, all checked by default. mSelectState holds one flag per
 * room slot. The adapter writes it as boxes change, and onClick reads it to follow each checked
 * room through GiftSender.addFollowing and then close the screen. If the cache is empty when the
 * base class calls onPrepared, 50 rooms are fetched, their visitors randomized, and the list
 * stored in the cache before the adapter is refreshed.
 */
package com.brirovio.android.beauty.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.ActivityStack;
import com.brirovio.android.beauty.lib.model.RoomListResult;
import com.brirovio.android.beauty.lib.request.PublicInformRequest;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.brirovio.android.beauty.lib.ui.BaseSlideClosableActivity;
import com.brirovio.android.beauty.lib.util.GiftSender;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.DisplayUtils;
import com.brirovio.android.beauty.lib.util.ImageHelper;
import com.brirovio.android.beauty.lib.util.RoomListHelper;
import com.brirovio.android.beauty.lib.util.ToastUtil;
import com.brirovio.android.beauty.lib.widget.BaseListAdapter;

public class StarFollowingActivity extends BaseSlideClosableActivity implements View.OnClickListener {

    /**
     * Cap on rooms offered. It is also the length of mSelectState, so indexes into that array stay
     * below 6.
     */
    private static final int MAX_COUNT = 6;
    private boolean[] mSelectState = null;
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_star_following: {
                // Nothing happens unless isConnected reports true and the room list is cached.
                if (isConnected()) {
                    Object object = CacheUtils.getObjectCache().get("NewRoomList");
                    if (object != null) {
                        RoomListResult roomListResult = (RoomListResult) object;
                        // Bounds the loop by both the list length and mSelectState's length, e.g.
                        // 4 rooms give 4 and 50 rooms give 6.
                        final int FOLLOW_COUNT = Math.min(roomListResult.getDataList().size(), MAX_COUNT);
                        boolean flag = false;
                        
                        for (int i = 0; i < FOLLOW_COUNT; i++) {
                            if (mSelectState[i]) {
                                RoomListResult.Data roomData = roomListResult.getDataList().get(i);
                                GiftSender.addFollowing(
                                        roomData.getXyStarId(),
                                        roomData.getNickName(),
                                        "",
                                        roomData.getCoverUrl(),
                                        roomData.getIsLive(),
                                        this);
                                flag = true;
                            }
                        }
                        // The screen closes only if at least one room was followed. With every box
                        // cleared, a hint toast is shown and the user stays.
                        if (flag) {
                            this.finish();
                        } else {
                            ToastUtil.show(R.string.star_following_hint, 0);
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.layout_star_following);
        this.findViewById(R.id.id_star_following).setOnClickListener(this);
        
        ListView listView = (ListView) this.findViewById(R.id.id_listview);
        FollowingAdapter adapter = new FollowingAdapter();
        listView.setAdapter(adapter);
        
        // All six slots start checked. The adapter reads these flags only when rows are bound.
        mSelectState = new boolean[MAX_COUNT];
        for (int i = 0; i < MAX_COUNT; i++) {
            mSelectState[i] = true;
        }
    }

    @Override
    protected void onPrepared() {
        super.onPrepared();
        Object content = CacheUtils.getObjectCache().get("NewRoomList");
        // A cached list is reused as it is; only a missing one triggers a fetch.
        if (content == null) {
            PublicInformRequest.getRoomList(1, 50).execute(new RequestCallback() {

                private void refreshList() {
                    // The adapter is only notified while this activity is current according to
                    // ActivityStack.
                    if (ActivityStack.getInstance().isCurrentActivity(StarFollowingActivity.this)) {
                        ListView listView = (ListView) StarFollowingActivity.this.findViewById(R.id.id_listview);
                        FollowingAdapter adapter = (FollowingAdapter) listView.getAdapter();
                        adapter.notifyDataSetChanged();
                    }
                }
                
                @Override
                public void onSuccess(BaseResult result) {
                    RoomListResult roomListResult = (RoomListResult) result;
                    RoomListHelper.randomizeVisitors(roomListResult);
                    // The list goes into the shared cache, where getCount, bindStarItem and
                    // onClick all read it.
                    CacheUtils.getObjectCache().put("NewRoomList", roomListResult);
                    refreshList();
                }

                @Override
                public void onFailure(BaseResult result) {
                    // The refresh still runs on failure; with the cache still empty, getCount
                    // stays 0.
                    refreshList();
                }
            });
        }
    }

    private final class FollowingAdapter extends BaseListAdapter {

        private void bindStarItem(ImageView imageView, CheckBox checkBox, final int position) {
            RoomListResult result = (RoomListResult) CacheUtils.getObjectCache().get("NewRoomList");
            // Positions past the end of the list, such as the right slot of the last row when the
            // count is odd, are hidden instead of bound.
            if (result.getDataList().size() > position) {
                RoomListResult.Data data = result.getDataList().get(position);
                // The cover is loaded at half the screen width with a 4:3 ratio, e.g. 540 by 405
                // on a 1080px screen.
                final int itemWidth = DisplayUtils.getScreenWidth() / 2;
                final int itemHeight = (itemWidth * 3 / 4);
                ImageHelper.loadImage(imageView, data.getCoverUrl(), itemWidth, itemHeight, R.drawable.img_room_def);
                imageView.setVisibility(View.VISIBLE);
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setText(data.getNickName());
                // The old listener is removed before setChecked, so a recycled checkbox does not
                // write the new item's state into the previous item's slot.
                checkBox.setOnCheckedChangeListener(null);
                checkBox.setChecked(mSelectState[position]);
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        mSelectState[position] = isChecked;
                    }
                });
            } else {
                imageView.setVisibility(View.INVISIBLE);
                checkBox.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public int getCount() {
            Object content = CacheUtils.getObjectCache().get("NewRoomList");
            int count = 0;
            if (content != null) {
                RoomListResult result = (RoomListResult) content;
                final int itemTotal = Math.min(result.getDataList().size(), MAX_COUNT);
                // Rows are half the offered rooms rounded up, e.g. 5 rooms give 2 + 1 = 3 rows.
                count = itemTotal / 2 + itemTotal % 2;
            } else {
                count = 0;
            }
            return count;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.layout_star_following_item, null);
                View[] itemList = new View[] {
                        view.findViewById(R.id.id_image_left), view.findViewById(R.id.id_star_name_left),
                        view.findViewById(R.id.id_image_right), view.findViewById(R.id.id_star_name_right)
                };
                // The four child views are stored in the order left image, left name, right image,
                // right name, matching the indexes used below.
                view.setTag(itemList);
            }
            View[] holderList = (View[]) view.getTag();
            // Row n shows room slots 2n and 2n+1.
            bindStarItem((ImageView) holderList[0], (CheckBox) holderList[1], position * 2);
            bindStarItem((ImageView) holderList[2], (CheckBox) holderList[3], 2 * position + 1);
            return view;
        }
    }
}
