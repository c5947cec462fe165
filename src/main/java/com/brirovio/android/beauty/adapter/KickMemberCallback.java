/*
 * Updates data on the device after the server accepts a kick of one family member. The row at the
 * captured position is removed, and the member is dropped from the cached leaders if it was a
 * leader. The member list is then re-cached per family id. Inside FamilyDetailsActivity the cached
 * member count is lowered by one and the tab titles refreshed before the list is redrawn. A failed
 * kick only shows a toast.
 */
package com.brirovio.android.beauty.adapter;

import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.activity.FamilyDetailsActivity;
import com.brirovio.android.beauty.lib.model.FamilyInfoResult;
import com.brirovio.android.beauty.lib.model.FamilyMemberData;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.ToastUtil;

final class KickMemberCallback implements RequestCallback<BaseResult> {

    final FamilyMemberAdapter adapter;
    final int position;
    final boolean isLeader;
    final FamilyMemberData member;

    KickMemberCallback(FamilyMemberAdapter adapter, final int position, boolean isLeader, FamilyMemberData memberData) {
        this.adapter = adapter;
        this.position = position;
        this.isLeader = isLeader;
        member = memberData;
    }

    @Override
    public void onSuccess(BaseResult result) {
        // The row is removed by index before any cache check, so it goes even when no "my_family"
        // entry is cached.
        adapter.memberList.getDataList().remove(position);
        FamilyInfoResult familyInfoResult = (FamilyInfoResult) (CacheUtils.getObjectCache().get("my_family"));
        if (isLeader && familyInfoResult != null) {
            familyInfoResult.getData().getLeaders().remove(member);
            CacheUtils.getObjectCache().put("my_family", familyInfoResult);
        }
        CacheUtils.getObjectCache().put("family_memeber_list_by_family_id" + adapter.familyId, adapter.memberList);
        if (adapter.context instanceof FamilyDetailsActivity && familyInfoResult != null) {
            // Example: a cached count of 12 becomes 11. The new count is passed to
            // updateTabItemTitle along with the unchanged topic and star counts.
            familyInfoResult.getData().setMemberCount(familyInfoResult.getData().getMemberCount() - 1);
            ((FamilyDetailsActivity)(adapter.context)).updateTabItemTitle(familyInfoResult.getData().getTopicCount(),familyInfoResult.getData().getStarCount(),familyInfoResult.getData().getMemberCount());
            CacheUtils.getObjectCache().put("my_family", familyInfoResult);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFailure(BaseResult result) {
        ToastUtil.show(R.string.fail_to_kick_family_member, 0);
    }
}
