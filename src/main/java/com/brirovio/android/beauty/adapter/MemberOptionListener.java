/*
 * Handles the big leader's member-management dialog. Item 0 kicks the member at the captured row,
 * and item 1 promotes or demotes it. Each is a server request whose response goes to
 * KickMemberCallback or ChooseLeaderCallback. The isLeader flag decides both the request argument
 * and how the callbacks update the list. Nothing is sent without an access token.
 */
package com.brirovio.android.beauty.adapter;

import android.app.Dialog;
import android.widget.PopupWindow;

import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.lansabex.android.sdk.lib.request.RequestBuilder;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.model.FamilyMemberData;
import com.brirovio.android.beauty.lib.util.UserInfoHelper;
import com.brirovio.android.beauty.lib.widget.popup.SelectionListener;

final class MemberOptionListener implements SelectionListener<Object> {

    final FamilyMemberAdapter adapter;
    final int position;
    /**
     * True when the target's tag was 2 as the dialog opened. It decides whether item 1 promotes or
     * demotes.
     */
    final boolean isLeader;

    MemberOptionListener(FamilyMemberAdapter adapter, final int position, boolean isLeader) {
        this.adapter = adapter;
        this.position = position;
        this.isLeader = isLeader;
    }

    @Override
    public void onValueSelected(Dialog parent, PopupWindow popupWindow, int value, String text, String selectImg,
                                long textId, Object object) {
        if (value == 0) {
            String accessToken = UserInfoHelper.getAccessToken();
            if (accessToken != null) {
                FamilyMemberData memberData = adapter.memberList.getDataList().get(position);
                long memberId = memberData.getId();
                // The flag is passed on so a successful kick of a leader also removes it from the
                // cached leaders list.
                new RequestBuilder<>(BaseResult.class, ApiUrls.getServerUrl(), "family/kick")
                        .addArgument(accessToken).addArgument(memberId).execute(new KickMemberCallback(adapter, position, isLeader, memberData));
            }
        } else if (value == 1) {
            String accessToken = UserInfoHelper.getAccessToken();
            if (accessToken != null) {
                final FamilyMemberData memberData = adapter.memberList.getDataList().get(position);
                long memberId = memberData.getId();
                int displayTag = 2; // 2 = leader, 3 = member
                // A leader target is sent 3 and any other target 2. ChooseLeaderCallback gets the
                // same flag, so it moves the row in the matching direction.
                if (isLeader) displayTag = 3;
                new RequestBuilder<>(BaseResult.class, ApiUrls.getServerUrl(), "member/choose_leader")
                        .addArgument(accessToken).addArgument(memberId).addArgument(displayTag).execute(new ChooseLeaderCallback(adapter, memberData, isLeader, position));
            }
        }
    }
}
