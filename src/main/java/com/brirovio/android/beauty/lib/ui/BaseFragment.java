/*
 * Gives fragments default handlers for the auth-code and draw-bonus callbacks. A confirmed auth
 * code is passed to GiftSender.awardMission together with mCurMissionId and the hosting activity,
 * and a failed draw shows a toast. Subclasses must set mCurMissionId before the auth code is
 * confirmed.
 */
package com.brirovio.android.beauty.lib.ui;

import android.support.v4.app.Fragment;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.util.GiftSender;
import com.brirovio.android.beauty.lib.util.ToastUtil;

/**
 * Base of the app's fragments, hosted by the support FragmentActivity screens (lib.ui.BaseActivity).
 * A confirmed auth code claims the reward of the mission held in mCurMissionId.
 */
public class BaseFragment extends Fragment implements AuthCodeListener, DrawBonusListener {

    protected String mCurMissionId;

    @Override
    public void onAuthCodeConfirmed(String authCode) {
        // Passes whatever mCurMissionId holds at the moment of confirmation, which is null if it
        // was never set. getActivity() is null once the fragment is detached.
        GiftSender.awardMission(mCurMissionId, authCode, getActivity());
    }

    @Override
    public void onDrawBonusSuccess() {
    }

    @Override
    public void onDrawBonusError(int errorCode) {
        // A duration of 0 equals Toast.LENGTH_SHORT, and the error code is not shown to the user.
        ToastUtil.show(R.string.get_reward_failed, 0);
    }
}
