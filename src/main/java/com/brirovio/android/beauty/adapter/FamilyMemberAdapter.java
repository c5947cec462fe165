/*
 * Shows the members of one family as list rows grouped under headers, and lets a logged-in big
 * leader or leader manage other members by long-pressing a row. The rows come from the
 * FamilyMemberListResult handed in through setListResult. The package-level fields memberList,
 * context and familyId are read and changed directly by the option listeners and callbacks, which
 * remove, move and re-cache rows after server requests. A long press opens a ListDialog whose
 * listener sends kick or leader-change requests. A tap opens the member's user zone. The header
 * logic expects the list ordered as big leader, then leaders, then ordinary members.
 */
package com.brirovio.android.beauty.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.activity.OtherUserZoneActivity;
import com.brirovio.android.beauty.lib.model.BaseListResult;
import com.brirovio.android.beauty.lib.model.FamilyInfoResult;
import com.brirovio.android.beauty.lib.model.FamilyMemberData;
import com.brirovio.android.beauty.lib.model.FamilyMemberListResult;
import com.brirovio.android.beauty.lib.model.UserInfoResult;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.DisplayUtils;
import com.brirovio.android.beauty.lib.util.ImageHelper;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.lib.util.UserInfoHelper;
import com.brirovio.android.beauty.lib.util.VipLevelUtil;
import com.brirovio.android.beauty.lib.widget.popup.ListDialog;

public final class FamilyMemberAdapter extends BaseListAdapter {

    /**
     * Cast from the result passed to setListResult. It is null until then, and getCount reports 0
     * while it is null.
     */
    FamilyMemberListResult memberList;
    Context context;
    long familyId;
    /**
     * Set once a leaders header has been bound. It is kept across getView calls and decides
     * whether the members header also shows the action prompt.
     */
    private boolean leaderTitleShown = false;

    public FamilyMemberAdapter(Context context, ListView listView, long familyId) {
        super(listView);
        this.context = context;
        this.familyId = familyId;
    }

    @Override
    public final void setListResult(BaseListResult listResult) {
        memberList = (FamilyMemberListResult) listResult;
    }

    @Override
    public final BaseListResult getListResult() {
        return memberList;
    }

    @Override
    public final int getCount() {
        return memberList == null ? 0 : memberList.getDataList().size();
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows keep their old header visibility, so every branch below sets
        // id_leader_level explicitly.
        if (convertView == null) convertView = View.inflate(context, R.layout.family_member_list_item, null);
        final FamilyMemberData member = memberList.getDataList().get(position);
        // Each row's tag is compared with the previous row's tag. Tag 1 at position 0 gets the
        // big-leader header. A tag-2 row right after the tag-1 row gets the leaders header. A row
        // after a tag 1 or 2 row whose own tag is not 2 gets the members header. Example: tags [1,
        // 2, 2, -1] put headers on positions 0, 1 and 3, and position 2 gets none.
        if (position == 0 && member.getLeaderTag() == 1) {
            convertView.findViewById(R.id.id_leader_level).setVisibility(View.VISIBLE);
            ((TextView) (convertView.findViewById(R.id.id_leader_level_text))).setText(context.getString(R.string.family_big_leader));
        } else if (position > 0 && memberList.getDataList().get(position - 1).getLeaderTag() == 1 && memberList.getDataList().get(position).getLeaderTag() == 2) { //大长老下面是族长
            convertView.findViewById(R.id.id_leader_level).setVisibility(View.VISIBLE);
            (convertView.findViewById(R.id.id_action_prompt)).setVisibility(View.VISIBLE);
            leaderTitleShown = true;
            ((TextView) (convertView.findViewById(R.id.id_leader_level_text))).setText(context.getString(R.string.family_leaders));
        } else if (position > 0 && (memberList.getDataList().get(position - 1).getLeaderTag() == 2 || memberList.getDataList().get(position - 1).getLeaderTag() == 1) && memberList.getDataList().get(position).getLeaderTag() != 2) {
            // This branch is also reached when the big leader is followed directly by a member, as
            // with tags [1, -1]. The prompt then shows under the members header unless a leaders
            // header was bound earlier.
            convertView.findViewById(R.id.id_leader_level).setVisibility(View.VISIBLE);
            (convertView.findViewById(R.id.id_action_prompt)).setVisibility(leaderTitleShown ? View.INVISIBLE : View.VISIBLE);
            ((TextView) (convertView.findViewById(R.id.id_leader_level_text))).setText(context.getString(R.string.member));
        } else {
            convertView.findViewById(R.id.id_leader_level).setVisibility(View.GONE);
        }
        ImageHelper.loadImage(((ImageView) (convertView.findViewById(R.id.family_member_pic))),
                member.getPic(), DisplayUtils.dpToPx(48), DisplayUtils.dpToPx(48), R.drawable.default_user_bg);
        // The VIP level is derived from the member's total coin spend and narrowed to int to pick
        // the badge image.
        long rank = VipLevelUtil.getVipLevel(member.getFinance().getCoinSpendTotal()).getLevel();
        ((ImageView) (convertView.findViewById(R.id.family_member_level))).setImageResource(VipLevelUtil.getLevelByRank((int) rank));
        ((TextView) (convertView.findViewById(R.id.family_member_name))).setText(member.getNickName());
        convertView.findViewById(R.id.id_family_member_info).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The big leader row (tag 1) is never managed. The checks below also rule out the
                // viewer's own row, a missing cached family or user data, and any family other
                // than the viewer's own.
                if (LoginHelper.isLoggedIn() && member.getLeaderTag() != 1) {
                    final UserInfoResult.Data selfUserData = UserInfoHelper.getUserInfo().getData();
                    FamilyInfoResult familyInfoResult = (FamilyInfoResult) (CacheUtils.getObjectCache().get("my_family"));
                    if (familyInfoResult != null && familyInfoResult.getData() != null && selfUserData != null && selfUserData.getId() != member.getId() && selfUserData.getFamily().getFamilyId() == familyId) {
                        // The viewer is the cached big leader, so the dialog's listener handles
                        // item 0 as a kick and item 1 as a leader change. The listener's flag
                        // records whether the target is a leader (tag 2).
                        if (familyInfoResult.getData().getBigLeader() != null && selfUserData.getId() == familyInfoResult.getData().getBigLeader().getId()) {
                            ListDialog dialog = new ListDialog<>(context, new MemberOptionListener(FamilyMemberAdapter.this, position, member.getLeaderTag() == 2));
                            dialog.setTitle(R.string.family_member_manage_title);
                            dialog.getItems().setTextColor(context.getResources().getColor(R.color.sub_title_text));
                            // Leader targets get the leader item texts and other members get the
                            // member item texts. Both arrays feed the same listener, which acts by
                            // item index.
                            int array = R.array.family_bigleader_manage_member_array;
                            if (member.getLeaderTag() == 2)
                                array = R.array.family_bigleader_manage_leader_array;
                            dialog.getItems().setTexts(context.getResources().getStringArray(array));
                            dialog.show();
                            return true;
                        } else if (familyInfoResult.getData().getLeaders() != null && member.getLeaderTag() != 2) {
                            for (int i = 0; i < familyInfoResult.getData().getLeaders().size(); i++) {
                                if (selfUserData.getId() == familyInfoResult.getData().getLeaders().get(i).getId()) {
                                    ListDialog dialog = new ListDialog<>(context, new KickMemberOptionListener(FamilyMemberAdapter.this, position));
                                    dialog.setTitle(R.string.family_member_manage_title);
                                    dialog.getItems().setTextColor(context.getResources().getColor(R.color.sub_title_text));
                                    dialog.getItems().setTexts(context.getResources().getStringArray(R.array.family_leader_manage_member_array));
                                    dialog.show();
                                    return true;
                                }
                            }
                        }
                    }
                }
                // When no dialog opened, returning false leaves the long press unconsumed, so the
                // click listener below also runs when the finger lifts.
                return false;
            }
        });
        convertView.findViewById(R.id.id_family_member_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, OtherUserZoneActivity.class);
                intent.putExtra("other_user_id", member.getId());
                context.startActivity(intent);
            }
        });
        return convertView;
    }

}
