/*
 * Shows either the daily attendance page or the coin mission page, chosen by an int intent extra,
 * by inflating the matching layout into the free-coin container under a matching title. It also
 * relays bonus and mission-list callbacks to the fragments registered under the tags
 * "DailyAttendanceFragment" and "MissionFragment".
 */
package com.brirovio.android.beauty.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.fragment.DailyAttendanceFragment;
import com.brirovio.android.beauty.lib.ui.BaseSlideClosableActivity;
import com.brirovio.android.beauty.lib.ui.DrawBonusListener;
import com.brirovio.android.beauty.lib.ui.MissionListListener;

public class CoinMissionActivity extends BaseSlideClosableActivity implements MissionListListener {

    public static final String INTENT_PAGE_INDEX = "free_coin_page_index";
    public static final String INTENT_SIGN_DIRECT = "sign_direct";

    public static final int PAGE_DAILY_ATTENDANCE = 0;
    public static final int PAGE_MISSION = 1;

    private int mMissionType;
    private LinearLayout mFreeCoinView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.free_coin);
        // A missing extra gives the attendance page. In initViews, any value other than
        // PAGE_DAILY_ATTENDANCE, not only PAGE_MISSION, falls through to the mission page.
        mMissionType = getIntent().getIntExtra(INTENT_PAGE_INDEX, PAGE_DAILY_ATTENDANCE);
        initViews();
    }

    private void initViews() {
        mFreeCoinView = (LinearLayout) findViewById(R.id.id_free_coin_view);
        View view;
        switch (mMissionType) {
            case PAGE_DAILY_ATTENDANCE:
                mActionBar.setTitle(R.string.daily_attendance);
                view = getLayoutInflater().inflate(R.layout.daily_attendance_fragment, null);
                // The fragment lookup runs before the inflated view is added. instanceof is false
                // for a null result, so when no fragment is found the sign-direct flag is simply
                // not set.
                Fragment srf = getSupportFragmentManager().findFragmentByTag("DailyAttendanceFragment");
                if (srf instanceof DailyAttendanceFragment) {
                    DailyAttendanceFragment dsf = (DailyAttendanceFragment) srf;
                    dsf.setSignDirectEnable(getIntent().getBooleanExtra(INTENT_SIGN_DIRECT, false));
                }
                break;
            default:
                mActionBar.setTitle(R.string.coin_mission);
                view = getLayoutInflater().inflate(R.layout.mission_fragment, null);
                break;
        }
        mFreeCoinView.addView(view, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onDrawBonusSuccess() {
        // The base handling runs first. The call is then forwarded to the tagged attendance
        // fragment only if it implements DrawBonusListener; null or other results are ignored.
        super.onDrawBonusSuccess();
        Fragment srf = getSupportFragmentManager().findFragmentByTag("DailyAttendanceFragment");
        if (srf instanceof DrawBonusListener) {
            ((DrawBonusListener) srf).onDrawBonusSuccess();
        }
    }

    @Override
    public void onMissionListChanged() {
        Fragment srf = getSupportFragmentManager().findFragmentByTag("MissionFragment");
        if (srf instanceof MissionListListener) {
            ((MissionListListener) srf).onMissionListChanged();
        }
    }
}
