/*
 * Lists reward missions and lets the user claim finished ones or jump to the screen that fulfils
 * an unfinished one. Pull-to-refresh or onResume (only when logged in) asks GiftSender to reload.
 * The adapter reads only mResultList, which is replaced from the object cache entry "MissionList"
 * when a MISSION_CHANGE event arrives while this fragment is visible inside CoinMissionActivity.
 * For each row, the adapter derives a status from the completed-mission map and wires the button
 * either to an auth-code dialog (claim) or to an ActionClickListener (go do the task).
 */
package com.brirovio.android.beauty.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.activity.CoinMissionActivity;
import com.brirovio.android.beauty.activity.MainActivity;
import com.brirovio.android.beauty.activity.SetNickNameActivity;
import com.brirovio.android.beauty.activity.StarFollowingActivity;
import com.brirovio.android.beauty.lib.ActivityStack;
import com.brirovio.android.beauty.lib.event.DataListener;
import com.brirovio.android.beauty.lib.event.EventCenter;
import com.brirovio.android.beauty.lib.event.EventType;
import com.brirovio.android.beauty.lib.model.MissionListResult;
import com.brirovio.android.beauty.lib.ui.BaseFragment;
import com.brirovio.android.beauty.lib.ui.MissionListListener;
import com.brirovio.android.beauty.lib.util.GiftSender;
import com.brirovio.android.beauty.lib.util.AppHelper;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.lib.util.ToastUtil;
import com.brirovio.android.beauty.lib.widget.BaseListAdapter;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.listener.RefreshListener;
import com.brirovio.android.beauty.widget.AuthCodeInputDialog;

import java.util.Map;

/**
 * Shows the mission list from the shared object cache and rebuilds it when a MISSION_CHANGE event
 * arrives. Pull-to-refresh reloads the list through GiftSender.
 */
public class MissionFragment extends BaseFragment implements DataListener, MissionListListener, com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.listener.RefreshListener {
	/**
	 * These constants are mission ids. ActionClickListener compares the clicked mission's id
	 * against them, and MONEY also selects a fixed award text in getView.
	 */
	private static final String ADD_FOLLOWING = "add_following";
    public static final String INTENT_SEND_GIFT = "intent_send_gift";
    private static final String EDIT_NICK = "edit_nick";
	public static final String TAG = "MissionFragment";
	private static final String SEND_GIFT = "send_gift";
    private static final String MONEY = "money";

	private RefreshLoadLayout mRefreshView;

	/**
	 * Stays null until the first accepted MISSION_CHANGE, so getCount reports 0 rows before then.
	 */
	private MissionListResult mResultList;

	private MissionAdapter mAdapter;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are looked up here rather than in onCreateView, so mRefreshView and mAdapter are
		// null until onActivityCreated has run.
		mRefreshView = (RefreshLoadLayout) getView().findViewById(R.id.id_mission_list);
		mRefreshView.setLoadingText(getResources().getString(R.string.loading_mission_info));
        mRefreshView.setFailedHint(getResources().getString(R.string.request_mission_info_fail));
		mRefreshView.setRefreshListener(this);
		ListView listView = mRefreshView.getListView();
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);
		mAdapter = new MissionAdapter();
		listView.setAdapter(mAdapter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Both subscriptions are dropped together by the single unregister(this) in onDestroy.
        EventCenter.getInstance().register(EventType.REQUEST_MISSION_FAIL,this);
        EventCenter.getInstance().register(EventType.MISSION_CHANGE,this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.mission,null);
	}

	@Override
    public void onDataChanged(EventType type, Object data) {
        // A MISSION_CHANGE is only applied when CoinMissionActivity is the current activity and
        // this fragment is visible; the cached list is then reread and the refresh is ended as
        // successful.
        if(ActivityStack.getInstance().getCurrentActivity() instanceof CoinMissionActivity && this.isVisible()
                && type.equals(EventType.MISSION_CHANGE)) {
            mResultList = (MissionListResult) CacheUtils.getObjectCache().get("MissionList");
            mAdapter.notifyDataSetChanged();
            mRefreshView.onRefreshComplete(true);
        } else {
            // Reached for REQUEST_MISSION_FAIL and also for a MISSION_CHANGE that arrives while
            // the fragment is hidden, so both end the refresh indicator as failed.
            mRefreshView.onRefreshComplete(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventCenter.getInstance().unregister(this);
    }

    @Override
	public void onDrawBonusSuccess() {
        // Reloading after a claim lets the next MISSION_CHANGE bring the claimed mission back with
        // its new status.
        GiftSender.loadMissionList(getActivity());
        ToastUtil.show(R.string.get_reward_succeed, 0);
	}

	@Override
	public void onMissionListChanged() {
		// Only redraws from the existing mResultList; it does not reread the cache.
		mAdapter.notifyDataSetChanged();
		ToastUtil.dismissLoading();
	}

	@Override
	public void onRefreshStarted(View view) {
        GiftSender.loadMissionList(getActivity());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// When logged out the list is left as it was and no reload starts.
		if (LoginHelper.isLoggedIn()) {
			mRefreshView.startRefreshing();
		}
	}

	/**
	 * The row count comes from the missions list of mResultList; each row shows title, coin text
	 * and one action button.
	 */
	final class MissionAdapter extends BaseListAdapter {

		@Override
		public final int getCount() {
			return mResultList != null ?
					mResultList.getData().getMissions().size() : 0;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.layout_mission_page_item, null);
				// The three child views are stored in the tag in a fixed order (name, coin,
				// button), which items[0..2] below rely on.
				convertView.setTag(new View[] {
						convertView.findViewById(R.id.id_task_name),
						convertView.findViewById(R.id.id_coin_number),
						convertView.findViewById(R.id.id_task_item_img)
				});
			}
			View[] items = (View[]) convertView.getTag();
			Map<String,Integer> completedMission = mResultList.getData().getCompletedMission();
			// 1: reward can be claimed, 2: not done yet, 3: reward already claimed
			int status = 2;
			MissionListResult.Data.Mission currentMission = (MissionListResult.Data.Mission) mResultList.getData().getMissions().get(position);
			// Statuses follow the comment above. A mission missing from the map stays at 2. For
			// example, an entry mapped to 0 gives 1 and one mapped to 5 gives 3.
			for (String id : completedMission.keySet()) {
				if (id.equals(currentMission.getId())) {
					status = completedMission.get(id) == 0 ? 1 : 3;
					break;
				}
			}
			((TextView) items[0]).setText(currentMission.getTitle());
            // The MONEY mission gets a fixed text with no coin count and therefore no coloured
            // span.
            if(currentMission.getId().equals(MONEY)) {
                String award = getString(R.string.award_lots_of_coin2);
                ((TextView) items[1]).setText(award);
            } else {
                String award = getString(R.string.award_lots_of_coin, currentMission.getCoin());
                // The coin number is located in the formatted text so only those digits are
                // coloured. A coin value of 120 gives a span from its index to index plus 3.
                int index = award.indexOf(String.valueOf(currentMission.getCoin()));
                int end = index + String.valueOf(currentMission.getCoin()).length();
                SpannableString spannable = new SpannableString(award);
                spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.award_coin_str_color)), index, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((TextView) items[1]).setText(spannable);
            }
			Button button = (Button) items[2];
            final String missionId = currentMission.getId();
            // Recycled rows keep the previous row's listener, so it is cleared before the status
            // branch assigns a new one.
            button.setOnClickListener(null);
			if (status == 1) {
				button.setText(R.string.available);
				button.setTextColor(getResources().getColor(R.color.mission_available));
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public final void onClick(View v) {
						// The claimed mission id is stored before the dialog opens so it is
						// available once the dialog reports back to this fragment.
						mCurMissionId = missionId;
						new AuthCodeInputDialog(getActivity(), MissionFragment.this).show();
					}
				});
			} else if (status == 2){
				button.setText(R.string.do_task);
				button.setTextColor(getResources().getColor(R.color.do_mission));
				// Unfinished missions route their id to ActionClickListener, which decides which
				// screen to open.
				button.setOnClickListener(new ActionClickListener(missionId));
			} else {
				button.setText(R.string.invalid);
				button.setTextColor(getResources().getColor(R.color.mission_invalid));
                button.setOnClickListener(null);
			}
			return convertView;
		}
	}
	
	/**
	 * Maps a mission id to a screen. Ids other than the four constants leave the click without
	 * effect.
	 */
	private final class ActionClickListener implements View.OnClickListener {
		private String action;
		
		private ActionClickListener(String action) {
			this.action = action;
		}

		@Override
		public final void onClick(View view) {
            if(EDIT_NICK.equals(action)) {
                startActivity(new Intent(getActivity(), SetNickNameActivity.class));
            } else if(ADD_FOLLOWING.equals(action)) {
                startActivity(new Intent(getActivity(), StarFollowingActivity.class));
            } else if(SEND_GIFT.equals(action)) {
                // CLEAR_TOP with SINGLE_TOP brings back an existing MainActivity instead of
                // stacking a new one, and the INTENT_SEND_GIFT extra tells it to start the gift
                // flow.
                Intent intent = new Intent(getActivity(), MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra(INTENT_SEND_GIFT, true);
                startActivity(intent);
            } else if(MONEY.equals(action)) {
                AppHelper.startPayActivity(getActivity());
            }
		}
	}
}
