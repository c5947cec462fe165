/*
 * Runs one slot-machine round per press of the start button. play disables the button, shows the
 * rolling text and sends the request with the access token and room id. The callback re-enables
 * the button and shows the reward, a no-reward text or, on failure, the hint plus an error toast.
 * The close button only dismisses the dialog.
 */
package com.brirovio.android.beauty.lib.widget.slotgame;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.config.StatKeys;
import com.brirovio.android.beauty.lib.model.SlotWinResult;
import com.brirovio.android.beauty.lib.ui.LiveRoomState;
import com.brirovio.android.beauty.lib.util.AppHelper;
import com.brirovio.android.beauty.lib.util.ToastUtil;
import com.brirovio.android.beauty.lib.util.UserInfoHelper;
import com.brirovio.android.beauty.lib.widget.dialog.StyledDialog;
import com.lansabex.android.sdk.lib.request.RequestBuilder;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.lansabex.android.sdk.lib.util.SdkInitializer;
import com.lansabex.android.sdk.lib.util.StringUtils;

/**
 * The slot machine of the live room, opened from the room's menu. Each start asks the server
 * (slot/play/{token}/{room}) for a slot result and shows the reward that its reward key names in
 * StatKeys.RewardTable; the room hears of the win over its socket ("slot.win").
 */
public final class SlotGameDialog extends StyledDialog implements View.OnClickListener {

    private final TextView rewardView;
    private final View startButton;

    public SlotGameDialog(Context context) {
        super(context, R.layout.layout_slot_game_dialog);
        // The layout must hold these ids, or findViewById returns null and setOnClickListener
        // throws a NullPointerException.
        rewardView = (TextView) findViewById(R.id.id_slot_reward);
        startButton = findViewById(R.id.id_slot_start_btn);
        startButton.setOnClickListener(this);
        findViewById(R.id.id_slot_close_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.id_slot_close_btn) {
            dismiss();
        } else if (view.getId() == R.id.id_slot_start_btn) {
            play();
        }
    }

    private void play() {
        // One request at a time: the start button waits for the result.
        startButton.setEnabled(false);
        rewardView.setText(R.string.slot_rolling);
        // The token and room id are passed as arguments in that order, and the "qd" parameter is
        // copied from the SDK config's "f" value.
        new RequestBuilder<SlotWinResult>(SlotWinResult.class, ApiUrls.getApiHost(), "slot/play")
                .addArgument(UserInfoHelper.getAccessToken())
                .addArgument(Long.valueOf(LiveRoomState.getRoomId()))
                .addParam("qd", SdkInitializer.Config.getParams().get("f"))
                .execute(new RequestCallback<SlotWinResult>() {
                    @Override
                    public void onSuccess(SlotWinResult result) {
                        // Re-enabled first, so a missing reward never leaves the button disabled.
                        startButton.setEnabled(true);
                        // A null data block, a reward key the table lacks and an empty reward text
                        // all end in the no-reward message.
                        String reward = result.getData() == null ? null
                                : StatKeys.RewardTable.getRewardMap().get(result.getData().getRewardKey());
                        if (StringUtils.isEmpty(reward)) {
                            rewardView.setText(R.string.slot_no_reward);
                        } else {
                            rewardView.setText(getContext().getString(R.string.slot_reward_format, reward));
                        }
                    }

                    @Override
                    public void onFailure(SlotWinResult result) {
                        startButton.setEnabled(true);
                        rewardView.setText(R.string.slot_hint);
                        // handleErrorCode reports whether it dealt with the code itself; only when
                        // it returns false is a toast shown, naming either a lost connection or a
                        // plain failure.
                        if (!AppHelper.handleErrorCode(getContext(), result.getCode())) {
                            ToastUtil.show(result.isUnableConnectServer() ? R.string.networkUnavailable
                                    : R.string.slot_failed, 0);
                        }
                    }
                });
    }
}
