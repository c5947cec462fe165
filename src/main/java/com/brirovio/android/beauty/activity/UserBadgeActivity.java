/*
 * Lists a user's badges in a pull-to-refresh list, showing each badge's image, name and
 * description and, depending on its type, the remaining validity or the coins still needed.
 * onCreate reads the user id and the own-profile flag from the intent, sets the title, binds the
 * list to the adapter and asks the server for the current time. Badge data is fetched from
 * onRefreshStarted, and onPrepared starts the refresh layout's refresh. Remaining times are
 * measured against the server time held in mCurMillis. Both responses call notifyDataSetChanged,
 * so the rows redraw with whichever arrives last.
 */
package com.brirovio.android.beauty.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.ActivityStack;
import com.brirovio.android.beauty.lib.request.PublicInformRequest;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.brirovio.android.beauty.lib.request.UserRequests;
import com.brirovio.android.beauty.lib.util.DisplayUtils;
import com.brirovio.android.beauty.lib.util.ImageHelper;
import com.brirovio.android.beauty.lib.model.TimeStampResult;
import com.brirovio.android.beauty.lib.model.UserBadgeResult;
import com.brirovio.android.beauty.lib.ui.BaseSlideClosableActivity;
import com.brirovio.android.beauty.lib.widget.BaseListAdapter;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.listener.RefreshListener;

import java.util.ArrayList;
import java.util.List;

public class UserBadgeActivity extends BaseSlideClosableActivity implements RefreshListener {
    public static final String USER_ID = "user_id";
    public static final String IS_MYSELF = "is_myself";
    private RefreshLoadLayout mRefreshView;
    /**
     * Static, so one value is shared by all instances; each onCreate overwrites it from its own
     * intent.
     */
    private static boolean mIsMyself;
    private static long mUserId;
    private List<UserBadgeResult.Data> mBadgeList = new ArrayList<UserBadgeResult.Data>();

    /**
     * Server time in milliseconds, set by requestServerTimeStamp; 0 means it has not been
     * received, and getView then leaves the remaining time unwritten for awarded badges. Because
     * it is static, a value from an earlier instance stays until a new timestamp arrives.
     */
    private static long mCurMillis = 0; //当前的毫秒数
    private static final int HEX = 16;  //十六进制

    /**
     * Badge image size in pixels, computed once when the class loads.
     */
    private static final int WIDTH = DisplayUtils.dpToPx(42); //徽章宽度
    private static final int HEIGHT = DisplayUtils.dpToPx(42); //徽章高度

    private BaseListAdapter mBadgeListAdapter = new BaseListAdapter() {

        @Override
        public int getCount() {
            return mBadgeList.size();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if(view == null)
            {
                view = View.inflate(UserBadgeActivity.this, R.layout.layout_badge_item, null);
                BadgeViewHolder viewHolder = new BadgeViewHolder();
                viewHolder.bindViews(view);
                view.setTag(viewHolder);
            }

            UserBadgeResult.Data data = mBadgeList.get(i);//获取数据

            BadgeViewHolder viewHolder = (BadgeViewHolder) view.getTag();
            if(!data.ismAward())
            {
                ImageHelper.loadImage(viewHolder.picView, data.getmGreyPic(), WIDTH, HEIGHT, R.drawable.default_img);//未获得情况下显示灰色图片
            }else
            {
                ImageHelper.loadImage(viewHolder.picView, data.getmPicUrl(), WIDTH, HEIGHT, R.drawable.default_img);
            }

            viewHolder.nameView.setText(data.getmName());
            viewHolder.descView.setText(data.getmDesc());

            if(data.getmMedalType().equals("1"))
            {
                if(data.ismAward()) //已经获得徽章,显示徽章的有效期
                {
                    // Remaining time needs the server clock, so nothing is written until
                    // mCurMillis is known.
                    if(mCurMillis != 0) {
                        long expire = data.getmExpire();
                        viewHolder.expiryView.setText(getString(R.string.badge_left_time) + getLeftTime(expire));
                        viewHolder.coinView.setVisibility(View.GONE);   //提升徽章的界面,隐藏
                    }
                }else //还未获得,显示需要提升的星币的数量
                {
                    viewHolder.expiryView.setText(getString(R.string.badge_expire_time) + data.getmExpiryDay() + "天)");
                    viewHolder.coinView.setText(getString(R.string.badge_coin_num) + data.getmSumCost() + "/" + data.getmCoins());
                    viewHolder.coinView.setVisibility(View.VISIBLE);
                }
            }else if(data.getmMedalType().equals("2"))
            {
                if(data.ismAward()) //已经获得
                {
                    if(mCurMillis != 0)
                    {
                        long expire = data.getmExpire();
                        viewHolder.expiryView.setText(getString(R.string.badge_left_time) + getLeftTime(expire));
                    }
                }else
                {
                    viewHolder.expiryView.setText(getString(R.string.badge_expire_time) + data.getmExpiryDay() + "天)");
                }

                viewHolder.coinView.setVisibility(View.GONE);
            } else
            {
                viewHolder.expiryView.setVisibility(View.GONE);
                viewHolder.coinView.setVisibility(View.GONE);
            }

            return view;
        }

        // Caches a row's child views so findViewById runs only once for each inflated row.
        final class BadgeViewHolder {
            private ImageView picView;
            private TextView nameView;
            private TextView descView;
            private TextView expiryView;
            private TextView coinView;

            public final void bindViews (View view) {
                this.picView = ((ImageView)view.findViewById(R.id.id_badge_pic));
                this.nameView = ((TextView)view.findViewById(R.id.id_badge_name));
                this.descView = ((TextView)view.findViewById(R.id.id_badge_desc));
                this.expiryView = (TextView)view.findViewById(R.id.id_expiry_time);
                this.coinView = ((TextView)view.findViewById(R.id.id_coin_num));
            }
        }
    };

    /**
     * Splits the time between mCurMillis and the expiry into whole days and leftover whole hours;
     * for example, 90,000,000 ms left gives 1 day (86,400,000 ms) and 1 hour from the remaining
     * 3,600,000 ms. Returns an empty string when the expiry is at or before the current time.
     */
    private String getLeftTime(long expireMillis)
    {
        String leftTime = "";

        if(expireMillis > mCurMillis)
        {
            long leftMillis = expireMillis - mCurMillis;
            int day = (int) (leftMillis / (3600 * 24 * 1000));
            int hour = (int) ((leftMillis % (3600 * 24 * 1000)) / (3600 * 1000));

            leftTime = day + "天" + hour + "小时)";
        }

        return leftTime;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refresh_load_layout);

        // A missing id gives -1, and requestUserBadge then sends nothing; a missing own-profile
        // flag counts as true.
        mUserId = getIntent().getLongExtra(USER_ID, -1);
        mIsMyself = getIntent().getBooleanExtra(IS_MYSELF, true);

        if(mIsMyself) {
            mActionBar.setTitle(R.string.my_badge);
        }else{
            mActionBar.setTitle(R.string.other_person_badge);
        }

        initViews ();
        requestServerTimeStamp();
    }

    /**
     * 初始化页面中的所有view
     */
    private void initViews()
    {
        mRefreshView = (RefreshLoadLayout)findViewById(R.id.refresh_load_layout);
        mRefreshView.setRefreshListener(this);
        ListView listView = mRefreshView.getListView();
        listView.setDividerHeight(1);
        listView.setDivider(getResources().getDrawable(R.drawable.my_mount_list_divider));
        listView.setAdapter(mBadgeListAdapter);
    }

    private void requestServerTimeStamp()
    {
        PublicInformRequest.getTimeStamp().execute(new RequestCallback() {
            // A failed request is ignored, so mCurMillis keeps its previous value.
            @Override
            public void onFailure(BaseResult result) {

            }

            @Override
            public void onSuccess(BaseResult result) {
                TimeStampResult timeStampResult = (TimeStampResult)result;

                // Skips the update unless ActivityStack reports this activity as current, so a
                // late response changes neither the time nor the list.
                if (ActivityStack.getInstance().isCurrentActivity(UserBadgeActivity.this)) {
                    // Parses the timestamp as a hexadecimal count of seconds, converts it to
                    // milliseconds and adds one second; for example, "10" gives 16 × 1000 + 1000 =
                    // 17000.
                    mCurMillis = Long.parseLong(timeStampResult.getData(), HEX) * 1000 + 1000;
                    mBadgeListAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 向服务器请求荣誉徽章
     */
    private void requestUserBadge()
    {
        if(mUserId != -1)
        {
            UserRequests.getUserBadges(mUserId).execute(new RequestCallback() {
                @Override
                public void onFailure(BaseResult result) {
                    // Ends the refresh indicator in its failure state; the list keeps its previous
                    // contents.
                    mRefreshView.onRefreshComplete(false);
                }

                @Override
                public void onSuccess(BaseResult result) {
                    UserBadgeResult badgeResult = (UserBadgeResult)result;
                    // The refresh is completed before the current-activity check, so the indicator
                    // stops even when the results are discarded.
                    mRefreshView.onRefreshComplete(true);

                    if (ActivityStack.getInstance().isCurrentActivity(UserBadgeActivity.this)) {
                        showUserBadge(badgeResult);
                    }
                }
            });
        }
    }

    private void showUserBadge(UserBadgeResult result)
    {
        // Replaces the list rather than appending to it, so each refresh shows only the latest
        // server data.
        mBadgeList.clear();

        for (UserBadgeResult.Data data : result.getDataList()) {
            mBadgeList.add(data);
        }

        mBadgeListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRefreshStarted(View refreshView) {
        requestUserBadge();
    }

    @Override
    protected void onPrepared()
    {
        // Begins the refresh layout's refresh once the base class calls onPrepared; badge requests
        // are made only from onRefreshStarted.
        mRefreshView.startRefreshing();
    }

}
