/*
 * A dialog for muting a chat user for one of three fixed durations, or lifting a mute. Each button
 * sends a request for the current room with the access token and the user's id, and then the
 * dialog closes at once. The request's callback, a MuteCallback that carries the chosen duration,
 * shows a MessageDialog with the user's name and the result on success.
 */
package com.brirovio.android.beauty.lib.widget.dialog;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.lansabex.android.sdk.lib.request.RequestBuilder;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.lansabex.android.sdk.lib.util.SdkInitializer;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.model.ChatUserInfo;
import com.brirovio.android.beauty.lib.request.ManageRequests;
import com.brirovio.android.beauty.lib.ui.LiveRoomState;
import com.brirovio.android.beauty.lib.util.UserInfoHelper;

public final class MuteDialog extends StyledDialog
        implements
            android.view.View.OnClickListener {

    /**
     * The target user: its id goes into each request and its name into the result text.
     */
    private ChatUserInfo user;

    public MuteDialog(Context context, ChatUserInfo user) {

        super(context, R.layout.dialog_mute);
        findViewById(R.id.mute_5_minutes).setOnClickListener(this);
        findViewById(R.id.mute_1_hour).setOnClickListener(this);
        findViewById(R.id.mute_12_hours).setOnClickListener(this);
        findViewById(R.id.unmute).setOnClickListener(this);
        this.user = user;
    }

    @Override
    public final void onClick(View view) {

        // Token and room id are read at click time, not when the dialog is built.
        String token = UserInfoHelper.getAccessToken();
        long roomId = LiveRoomState.getRoomId();
        int id = view.getId();
        // The number passed to muteUser is also given to MuteCallback, so the result text matches
        // the request: 5, 60 or 720.
        if (id == R.id.mute_5_minutes) {
            ManageRequests.muteUser(token, roomId, user.getId(), 5).execute(
                    new MuteCallback(5));
        } else if (id == R.id.mute_1_hour) {
            ManageRequests.muteUser(token, roomId, user.getId(), 60).execute(
                    new MuteCallback(60));
        } else if (id == R.id.mute_12_hours) {
            ManageRequests.muteUser(token, roomId, user.getId(), 720).execute(
                    new MuteCallback(720));
        } else if (id == R.id.unmute) {
            // Unmute uses its own manage/recover request, with token, room id and user id as
            // arguments and a qd parameter taken from the SDK config. Duration 0 tells the
            // callback to show the unmute text.
            long userId = user.getId();
            new RequestBuilder<>(BaseResult.class,
                    ApiUrls.getBaseUrl(), "manage/recover")
                    .addArgument(token).addArgument(Long.valueOf(roomId)).addArgument(Long.valueOf(userId))
                    .addParam("qd", SdkInitializer.Config.getParams().get("f"))
                    .execute(new MuteCallback(0));
        }
        // Dismisses right after the request starts, so the result dialog appears on its own later.
        dismiss();
    }

    private final class MuteCallback implements RequestCallback<BaseResult> {

        /**
         * 0 for an unmute, otherwise the value sent to muteUser.
         */
        private int duration;

        public MuteCallback(int duration) {

            this.duration = duration;
        }

        @Override
        public final void onSuccess(BaseResult result) {

            // Builds three lines: the prefix, the user's name, and a duration or unmute text. The
            // first two end in a newline.
            String muteText =
                    new StringBuilder(
                            getContext().getString(
                                    R.string.mute_result_prefix)).append("\n").toString();

            String userText = new StringBuilder(user.getName()).append("\n")
                    .toString();

            String suffixText;
            // Any positive value other than 5 or 60 gets the 12-hour text. Only 0 or less gets the
            // unmute text.
            if (duration > 0) {
                if (duration == 5) {
                    suffixText =
                            getContext().getString(R.string.mute_duration_5_minutes);
                } else if (duration == 60) {
                    suffixText =
                            getContext().getString(R.string.mute_duration_1_hour);
                } else {
                    suffixText =
                            getContext().getString(R.string.mute_duration_12_hours);
                }
            } else {
                suffixText =
                        getContext().getString(R.string.unmute_done);
            }
            SpannableString value =
                    new SpannableString(new StringBuilder(muteText).append(userText)
                            .append(suffixText).toString());
            ForegroundColorSpan span =
                    new ForegroundColorSpan(-16737844);
            // The span covers the name line. For a 6-character prefix line and a 4-character name
            // line, both counting their newline, the span runs from 6 to 10 and colors the name
            // and its newline.
            int i = muteText.length();
            int length = i + userText.length();
            value.setSpan(span, i, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            new MessageDialog(getContext(), value).show();
        }

        /**
         * A failed request shows nothing.
         */
        @Override
        public final void onFailure(BaseResult result) {
        }
    }
}
