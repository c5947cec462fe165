/*
 * Applies the result of a promote or demote request for one family member to the data held on the
 * device. On success it acts only when the adapter sits in a FamilyDetailsActivity and a
 * "my_family" cache entry exists. It then moves the member between the leaders section and the
 * members section of the adapter's list, updates the cached leaders, and redraws the list. Finally
 * it writes both the family info and the member list back to the object cache. On failure it shows
 * a toast, or a notice dialog when a promotion fails with code 30413.
 */
package com.brirovio.android.beauty.adapter;

import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.lansabex.android.sdk.lib.util.StringUtils;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.activity.FamilyDetailsActivity;
import com.brirovio.android.beauty.lib.model.FamilyInfoResult;
import com.brirovio.android.beauty.lib.model.FamilyMemberData;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.ToastUtil;
import com.brirovio.android.beauty.lib.widget.dialog.NoticeDialog;

final class ChooseLeaderCallback implements RequestCallback<BaseResult> {

    final FamilyMemberAdapter adapter;
    final FamilyMemberData member;
    final boolean isLeader;
    /**
     * Row index of the member when the request was sent. Rows are removed by this index, so the
     * list must still hold this member there when the response arrives.
     */
    final int position;

    ChooseLeaderCallback(FamilyMemberAdapter adapter, FamilyMemberData memberData, boolean isLeader, int position) {
        this.adapter = adapter;
        member = memberData;
        this.isLeader = isLeader;
        this.position = position;
    }

    @Override
    public void onSuccess(BaseResult result) {
        FamilyInfoResult familyInfoResult = (FamilyInfoResult) (CacheUtils.getObjectCache().get("my_family"));
        if (adapter.context instanceof FamilyDetailsActivity && familyInfoResult != null && member != null) {
            if (!isLeader) {
                // Promotion removes the row first and then inserts it at index 1, right after the
                // big leader at index 0, so it lands in the leaders section. Example: tags [BL, L,
                // M1, M2] promoting M2 at position 3 gives [BL, M2, L, M1].
                adapter.memberList.getDataList().remove(position);
                member.setLeaderTag(2);
                familyInfoResult.getData().getLeaders().add(member);
                adapter.memberList.getDataList().add(1, member);
                ToastUtil.show(R.string.success_to_choose_leader, 0);
            } else {
                // Demotion drops the entry from the cached leaders with List.remove(Object), which
                // matches by equals. The row is then appended, e.g. [BL, L, M1] demoting L at
                // position 1 gives [BL, M1, L]. Tag -1 matches neither 1 nor 2 in the adapter's
                // header checks.
                familyInfoResult.getData().getLeaders().remove(member);
                adapter.memberList.getDataList().remove(position);
                member.setLeaderTag(-1);
                adapter.memberList.getDataList().add(member);
                ToastUtil.show(R.string.success_to_choose_member, 0);
            }
            adapter.notifyDataSetChanged();
            CacheUtils.getObjectCache().put("my_family", familyInfoResult);
            // The member list is cached under a key that ends with the family id, so each family's
            // list is stored separately.
            CacheUtils.getObjectCache().put("family_memeber_list_by_family_id" + adapter.familyId, adapter.memberList);
        }
    }

    @Override
    public void onFailure(BaseResult result) {
        // Only a failed promotion with code 30413 gets the dialog showing
        // family_bigleader_prompt_leader_notice. Every other failure shows a toast chosen by the
        // direction of the change.
        if (!isLeader && result.getCode() == 30413) {
            String tips = adapter.context.getResources().getString(R.string.family_bigleader_prompt_leader_notice);
            NoticeDialog noticeDialog = new NoticeDialog(adapter.context);
            noticeDialog.setButtonText(R.string.just_know_about_text);
            noticeDialog.setTitleText(StringUtils.isEmpty(tips) ? "" : tips);
            if (!noticeDialog.isShowing()) {
                noticeDialog.dismiss();
            }
            noticeDialog.show();
        } else {
            if (!isLeader) {
                ToastUtil.show(R.string.fail_to_choose_leader, 0);
            } else {
                ToastUtil.show(R.string.fail_to_choose_member, 0);
            }
        }
    }
}
