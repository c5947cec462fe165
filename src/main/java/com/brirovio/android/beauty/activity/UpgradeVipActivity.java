/*
 * Presents two pages, one for ordinary VIP and one for extreme VIP, in a ViewPager kept in step
 * with a ScrollableTabGroup, and opens BuyVipActivity when a page's upgrade button is pressed.
 * onCreate calls initViews, which inflates both pages, fills each with one row per string from a
 * resource array and then hands them to the pager. Selecting a page moves the tab group, and
 * changing a tab moves the pager. A click passes on the caller's room id and a flag for the chosen
 * tier, and logs a statistics event chosen by which extra the launching intent carried.
 */
package com.brirovio.android.beauty.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.ui.BaseSlideClosableActivity;
import com.brirovio.android.beauty.lib.ui.pager.PagerListAdapter;
import com.brirovio.android.beauty.lib.util.StatisticsHelper;
import com.brirovio.android.beauty.widget.ScrollableTabGroup;

import java.util.ArrayList;
import java.util.List;

public class UpgradeVipActivity extends BaseSlideClosableActivity implements ViewPager.OnPageChangeListener, View.OnClickListener,ScrollableTabGroup.OnTabChangeListener {
    private ViewPager mViewPager;
    private ScrollableTabGroup mTabGroup;
    /**
     * Page roots inflated in initViews; each must exist before its init method runs, since those
     * methods look up their children inside it.
     */
    private View mVIPView;
    private View mExtremeVIPView;

    private static final int VIP_PAGER = 0;
    private static final int EXTREME_VIP_PAGER = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_upgrade_vip_view);
        initViews();
    }

    /**
     * Builds one note row per string in normal_vip_limits inside the VIP page. The first row shows
     * the VIP tag icon and the last row hides its divider line; for three strings, row 0 gets the
     * tag and rows 0 and 1 keep their line. INVISIBLE rather than GONE keeps the hidden parts'
     * space in each row. An empty array adds no rows but still wires the upgrade button to
     * onClick.
     */
    private void initVIPViews(){
        String[] vipNotes = getResources().getStringArray(R.array.normal_vip_limits);
        LinearLayout parent = (LinearLayout)mVIPView.findViewById(R.id.id_mall_normal_vip_layout);
        for (int i = 0;i < vipNotes.length;i++) {
            View child = View.inflate(this,R.layout.layout_mall_vip_note_item,null);
            TextView vipItemText = (TextView)child.findViewById(R.id.id_mall_vip_note_item_text);
            vipItemText.setText(vipNotes[i]);
            if (i == 0){
                child.findViewById(R.id.id_mall_vip_tag).setVisibility(View.VISIBLE);
                ((ImageView)child.findViewById(R.id.id_mall_vip_tag)).setImageResource(R.drawable.img_vip_normal);
            }else {
                child.findViewById(R.id.id_mall_vip_tag).setVisibility(View.INVISIBLE);
            }
            if (i + 1 == vipNotes.length){
                child.findViewById(R.id.id_interval_line).setVisibility(View.INVISIBLE);
            }else {
                child.findViewById(R.id.id_interval_line).setVisibility(View.VISIBLE);
            }
            parent.addView(child);
        }
        mVIPView.findViewById(R.id.id_upgrade_normal_vip).setOnClickListener(this);
    }

    /**
     * Same row building as initVIPViews, but from extreme_vip_limits, into the extreme page, with
     * the extreme tag image and the extreme upgrade button.
     */
    private void initExtremeVIPViews(){
        String[] extremeVIPNotes = getResources().getStringArray(R.array.extreme_vip_limits);
        LinearLayout parent = (LinearLayout)mExtremeVIPView.findViewById(R.id.id_mall_extreme_vip_layout);
        for (int i = 0;i < extremeVIPNotes.length;i++) {
            View child = View.inflate(this,R.layout.layout_mall_vip_note_item,null);
            TextView vipItemText = (TextView)child.findViewById(R.id.id_mall_vip_note_item_text);
            vipItemText.setText(extremeVIPNotes[i]);
            if (i == 0){
                child.findViewById(R.id.id_mall_vip_tag).setVisibility(View.VISIBLE);
                ((ImageView)child.findViewById(R.id.id_mall_vip_tag)).setImageResource(R.drawable.img_vip_extreme);
            }else {
                child.findViewById(R.id.id_mall_vip_tag).setVisibility(View.INVISIBLE);
            }
            if (i + 1 == extremeVIPNotes.length){
                child.findViewById(R.id.id_interval_line).setVisibility(View.INVISIBLE);
            }else {
                child.findViewById(R.id.id_interval_line).setVisibility(View.VISIBLE);
            }
            parent.addView(child);
        }
        mExtremeVIPView.findViewById(R.id.id_upgrade_extreme_vip).setOnClickListener(this);
    }

    private void initViews(){
        mViewPager = (ViewPager)findViewById(R.id.id_upgradevip_viewpager);
        mTabGroup = (ScrollableTabGroup)findViewById(R.id.upgrade_vip_tab);
        mTabGroup.setOnTabChangeListener(this);
        mVIPView = View.inflate(this,R.layout.layout_upgrade_vip,null);
        initVIPViews();
        mExtremeVIPView = View.inflate(this,R.layout.layout_upgrade_extreme_vip,null);
        initExtremeVIPViews();

        // List order fixes the page indices, VIP at 0 and extreme at 1, which onPageSelected and
        // onTabChanged treat as tab indices.
        List<View> views = new ArrayList<View>();
        views.add(mVIPView);
        views.add(mExtremeVIPView);
        mViewPager.setAdapter(new PagerListAdapter<View>(views));
        mViewPager.setOnPageChangeListener(this);
        mViewPager.setCurrentItem(0);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int position) {
        mTabGroup.selectTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onTabChanged(ScrollableTabGroup group, View tab, int index) {
        // Moves the pager only when it shows a different page, so a tab change that matches the
        // current page does nothing.
        if (mViewPager.getCurrentItem() != index){
            mViewPager.setCurrentItem(index);
        }
    }

    @Override
    public void onClick(View view) {
        // Both cases build the same BuyVipActivity intent and differ only in
        // is_upgrade_extreme_vip and the event label.
        switch (view.getId()){
            case R.id.id_upgrade_extreme_vip:{  //上极品vip
                Intent intent = new Intent(this,BuyVipActivity.class);
                // Passes on the room id this activity was started with, or 0 when none was given.
                intent.putExtra("room_id",getIntent().getLongExtra("room_id",0L));
                intent.putExtra("is_upgrade_extreme_vip",true);
                // The activity is started from the base context rather than from the activity
                // itself, and Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity
                // from a non-activity context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getBaseContext().startActivity(intent);
                // At most one event is logged: the user-info extra is checked first, so it wins if
                // both flags are set, and nothing is recorded if neither is.
                if(getIntent().getBooleanExtra("is_intent_from_user_info",false)) {
                    StatisticsHelper.recordEvent("user-info","click","store-buy-extreme-vip",0L);
                }else if(getIntent().getBooleanExtra("is_intent_from_left_menu",false)) {
                    StatisticsHelper.recordEvent("plaza","click","left_menu-store-buy-extreme-vip",0L);
                }
            }break;
            case R.id.id_upgrade_normal_vip:{  //上vip
                Intent intent = new Intent(this,BuyVipActivity.class);
                intent.putExtra("room_id",getIntent().getLongExtra("room_id",0L));
                intent.putExtra("is_upgrade_extreme_vip",false);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getBaseContext().startActivity(intent);
                if(getIntent().getBooleanExtra("is_intent_from_user_info",false)) {
                    StatisticsHelper.recordEvent("user-info","click","store-buy-ordinary-vip",0L);
                }else if(getIntent().getBooleanExtra("is_intent_from_left_menu",false)) {
                    StatisticsHelper.recordEvent("plaza","click","left_menu-store-buy-ordinary-vip",0L);
                }
            }break;
            default:{

            }break;
        }
    }
}
