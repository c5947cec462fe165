/*
 * Handles the leader's member-management dialog. Item 0 sends a "family/kick" request for the
 * member at the captured row and hands the response to KickMemberCallback. Any other item, or a
 * null access token, sends nothing.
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

final class KickMemberOptionListener implements SelectionListener<Object> {

    final FamilyMemberAdapter adapter;
    final int position;

    KickMemberOptionListener(FamilyMemberAdapter adapter, final int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onValueSelected(Dialog parent, PopupWindow popupWindow, int value, String text, String selectImg,
                                long textId, Object object) {
        if (value == 0) {
            String accessToken = UserInfoHelper.getAccessToken();
            if (accessToken != null) {
                FamilyMemberData memberData = adapter.memberList.getDataList().get(position);
                long memberId = memberData.getId();
                // isLeader is passed as false because the adapter opens this dialog only for rows
                // whose tag is not 2, so the cached leaders need no change on success.
                new RequestBuilder<>(BaseResult.class, ApiUrls.getServerUrl(), "family/kick")
                        .addArgument(accessToken).addArgument(memberId).execute(new KickMemberCallback(adapter, position, false, memberData));
            }
        }
    }
}
