/*
 * Shows the user's favorite stars as a list, using the FavoriteStarResult cached by the bound
 * service. onCreate builds the list and title bar but leaves the list without an adapter, and
 * onServiceBound copies the cached data and attaches the adapter, so rows appear only after
 * binding. Each row, and each tap on a row, pairs a user with the first room whose star id equals
 * that user's id. A tap opens LiveActivity with that room's and user's details.
 */
package com.brirovio.android.beauty.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brirovio.android.beauty.AppUtils;
import com.brirovio.android.beauty.ImageDefaults;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.model.FavoriteStarResult;

public class FavoriteStarsActivity extends BaseActivity {

    private ListView listView;
    private FavoriteStarAdapter adapter;
    /**
     * Stays null until onServiceBound finds a cached result; the adapter and click handler read
     * users and rooms through it.
     */
    private FavoriteStarResult.Data data;
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes getUsers() directly, because the adapter's row count is the
            // size of that same list.
            FavoriteStarResult.User user = data.getUsers().get(position);
            FavoriteStarResult.Room room = null;
            // Linear scan of the rooms; if several rooms carry the same star id, the first one
            // wins.
            for (FavoriteStarResult.Room tempRoom : data.getRooms()) {
                if (tempRoom.getXyStarId() == user.getId()) {
                    room = tempRoom;
                    break;
                }
            }
            Intent intent = new Intent(FavoriteStarsActivity.this, LiveActivity.class);
            // The live flag, room id and star id all come from the matched room, not from the
            // user.
            intent.putExtra("is_live", room.getIsLive());
            intent.putExtra("room_id", room.getId());
            intent.putExtra("star_id", room.getXyStarId());
            // The level is derived from the user's total bean count through AppUtils and narrowed
            // to an int before it goes into the extras.
            int level = (int) AppUtils.getStarLevelInfo(data.getUsers().get(position).getFinance().getBeanCountTotal()).getLevel();
            intent.putExtra("star_level", level);
            intent.putExtra("star_nick_name", data.getUsers().get(position).getNickName());
            startActivity(intent);
        }
    };
    
    @Override
    protected void onServiceBound() {
        // With no cached result, data keeps its previous value, which is null on the first bind,
        // so the adapter reports zero rows.
        if (getService().getFavoriteStarResult() != null) {
            data = getService().getFavoriteStarResult().getData();
        }
        // Setting the adapter here makes the list read getCount only once data may exist.
        listView.setAdapter(adapter);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_main);
        
        // Inflated with no parent, so it is added below with explicit match_parent layout params.
        listView = (ListView) getLayoutInflater().inflate(R.layout.layout_listview, null);
        listView.setDivider(getResources().getDrawable(R.drawable.img_list_divider));
        listView.setDividerHeight(2);
        listView.setOnItemClickListener(itemClickListener);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ((ViewGroup)findViewById(R.id.id_page_content)).addView(listView, params);
        
        // Created here but attached only in onServiceBound.
        adapter = new FavoriteStarAdapter();
        
        findViewById(R.id.id_title_bar_right_line).setVisibility(View.INVISIBLE);
        findViewById(R.id.id_top_right_btn).setVisibility(View.INVISIBLE);
        ((TextView)findViewById(R.id.title)).setText(R.string.favorite_stars);
        ((ImageView)findViewById(R.id.id_top_left_btn)).setImageResource(R.drawable.img_back);
        findViewById(R.id.id_top_left_btn).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                FavoriteStarsActivity.this.finish();
            }
        });
    }
    
    private final class FavoriteStarAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Zero rows while data is null, so getView never runs before data exists.
            return data == null ? 0 : data.getUsers().size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the user, and nothing in this class reads
            // it.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final FavoriteStarResult.User user = data.getUsers().get(position);
            
            // On the first inflation of a row, its five child views are looked up once and stored
            // as the row's tag. Recycled rows reuse that array, so the index order (0 icon, 1
            // name, 2 id, 3 level, 4 status image) must match the reads below.
            if (null == convertView) {
                convertView = View.inflate(FavoriteStarsActivity.this, R.layout.layout_rank_list_item, null);
                View[] views = new View[5];
                views[0] = convertView.findViewById(R.id.id_rank_item_icon);
                views[1] = convertView.findViewById(R.id.id_rank_user);
                views[2] = convertView.findViewById(R.id.id_rank_user_id);
                views[3] = convertView.findViewById(R.id.id_rank_user_level);
                views[4] = convertView.findViewById(R.id.id_rank_item_img);
                // The rank-list item layout is reused, so its rank text is hidden for this list.
                convertView.findViewById(R.id.id_rank_text).setVisibility(View.GONE);
                convertView.setTag(views);
            }
            
            View[] views = (View[]) convertView.getTag();
            loadImage((ImageView)views[0], user.getPicUrl(), user.getPicCacheName(),
                    ImageDefaults.WIDTH, ImageDefaults.HEIGHT, 0);
            ((TextView)views[1]).setText(user.getNickName());
            ((TextView)views[2]).setText("ID:" + user.getId());
            ((TextView)views[3]).setText(AppUtils.formatStarLevel(user.getFinance().getBeanCountTotal()));
            // Same first-match lookup as the click handler, which decides the live-status image.
            FavoriteStarResult.Room room = null;
            for (FavoriteStarResult.Room tempRoom : data.getRooms()) {
                if (tempRoom.getXyStarId() == user.getId()) {
                    room = tempRoom;
                    break;
                }
            }
            boolean isLive = room.getIsLive();
            // Live rooms get the playing image and others the unplayed image; both branches set it
            // because the row view may be recycled.
            if (isLive) {
                ((ImageView)views[4]).setImageResource(R.drawable.img_playing);
            } else {
                ((ImageView)views[4]).setImageResource(R.drawable.img_unplayed);
            }
            return convertView;
        }
    }
}
