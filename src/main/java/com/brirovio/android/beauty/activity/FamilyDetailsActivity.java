package com.brirovio.android.beauty.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.config.StatKeys;
import com.brirovio.android.beauty.lib.event.EventCenter;
import com.brirovio.android.beauty.lib.event.EventType;
import com.brirovio.android.beauty.lib.model.FamilyInfoResult;
import com.brirovio.android.beauty.lib.model.FamilyMemberData;
import com.brirovio.android.beauty.lib.model.UserInfoResult;
import com.brirovio.android.beauty.lib.request.FamilyRequests;
import com.brirovio.android.beauty.lib.ui.BaseSlideClosableActivity;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.lib.util.ToastUtil;
import com.brirovio.android.beauty.lib.util.UserInfoHelper;
import com.brirovio.android.beauty.lib.widget.dialog.CustomDialog;
import com.brirovio.android.beauty.lib.widget.popup.SelectionListener;
import com.brirovio.android.beauty.widget.family.FamilyListLayout;
import com.brirovio.android.beauty.widget.family.FamilyMenuAction;
import com.brirovio.android.beauty.widget.family.FamilyMenuPopup;
import com.brirovio.android.beauty.widget.family.TabBarScrollListener;
import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.lansabex.android.sdk.lib.request.RequestBuilder;
import com.lansabex.android.sdk.lib.request.RequestCallback;

/**
 * 家族详情：家族信息头部，话题、明星、成员三个列表，成员可用的家族菜单
 */
public class FamilyDetailsActivity extends BaseSlideClosableActivity implements TabBarScrollListener,
        SelectionListener<FamilyMenuAction> {

    /**
     * The viewer's place in the shown family: the big leader (tag 1), a leader (tag 2), a member, or
     * someone outside it.
     */
    public enum FamilyRole {
        BIG_LEADER, LEADER, MEMBER, VISITOR
    }

    private long mFamilyId;
    private FamilyListLayout mListLayout;
    private FamilyMenuPopup mMenuPopup;
    private FamilyRole mRole = FamilyRole.VISITOR;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFamilyId = getIntent().getLongExtra("family_id", 0L);
        String familyName = getIntent().getStringExtra("family_name");
        if (familyName != null) {
            setTitle(familyName);
        }
        mListLayout = new FamilyListLayout(this, mFamilyId, StatKeys.FamilyListType.FAMILY_TOPIC);
        setContentView(mListLayout);
        mMenuPopup = new FamilyMenuPopup(this);
        mMenuPopup.setSelectionListener(this);
        showFamilyInfo();
        loadFamilyInfo();
        mListLayout.reload();
    }

    /**
     * The same key rule as FamilyListLoader.getCacheKey: the viewer's own family is "my_family".
     */
    private String getCacheKey() {
        UserInfoResult userInfo = UserInfoHelper.getUserInfo();
        if (userInfo != null && userInfo.getData() != null && userInfo.getData().getFamily() != null
                && userInfo.getData().getFamily().getFamilyId() == mFamilyId) {
            return "my_family";
        }
        return "family_info_result" + mFamilyId;
    }

    private void loadFamilyInfo() {
        FamilyRequests.getFamilyInfo(mFamilyId).execute(new RequestCallback<FamilyInfoResult>() {
            @Override
            public void onSuccess(FamilyInfoResult result) {
                if (isFinishing() || result.getData() == null) {
                    return;
                }
                CacheUtils.getObjectCache().put(getCacheKey(), result);
                showFamilyInfo();
            }

            @Override
            public void onFailure(FamilyInfoResult result) {
                ToastUtil.show(R.string.request_data_fail, Toast.LENGTH_SHORT);
            }
        });
    }

    private void showFamilyInfo() {
        FamilyInfoResult result = (FamilyInfoResult) CacheUtils.getObjectCache().get(getCacheKey());
        if (result == null || result.getData() == null) {
            return;
        }
        FamilyInfoResult.Data data = result.getData();
        if (data.getFamilyName() != null) {
            setTitle(data.getFamilyName());
        }
        mListLayout.setFamilyId(mFamilyId);
        updateTabItemTitle(data.getTopicCount(), data.getStarCount(), data.getMemberCount());
        mRole = getRole(data);
        mMenuPopup.bindRole(mRole);
        supportInvalidateOptionsMenu();
    }

    private FamilyRole getRole(FamilyInfoResult.Data data) {
        UserInfoResult userInfo = UserInfoHelper.getUserInfo();
        if (!LoginHelper.isLoggedIn() || userInfo == null || userInfo.getData() == null
                || userInfo.getData().getFamily() == null
                || userInfo.getData().getFamily().getFamilyId() != mFamilyId) {
            return FamilyRole.VISITOR;
        }
        long selfId = userInfo.getData().getId();
        if (data.getBigLeader() != null && data.getBigLeader().getId() == selfId) {
            return FamilyRole.BIG_LEADER;
        }
        if (data.getLeaders() != null) {
            for (FamilyMemberData leader : data.getLeaders()) {
                if (leader.getId() == selfId) {
                    return FamilyRole.LEADER;
                }
            }
        }
        return FamilyRole.MEMBER;
    }

    /**
     * Shows the three counts on the header's tabs.
     */
    public final void updateTabItemTitle(int topicCount, int starCount, int memberCount) {
        mListLayout.getHeaderView().showTabCounts(topicCount, starCount, memberCount);
    }

    @Override
    public void scrollTabBarUpdate(int tab) {
        mListLayout.getListView().setSelection(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only the family's own members get the menu and may add a topic.
        if (mRole != FamilyRole.VISITOR) {
            getMenuInflater().inflate(R.menu.family_details_actions, menu);
            getMenuInflater().inflate(R.menu.right_title_button_action, menu);
            menu.findItem(R.id.action_confirm).setTitle(R.string.menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_confirm) {
            View anchor = findViewById(R.id.action_confirm);
            mMenuPopup.showAsDropDown(anchor != null ? anchor : mListLayout);
            return true;
        }
        if (item.getItemId() == R.id.action_add_family_topic) {
            startActivity(new Intent(this, FamilyAddTopicActivity.class).putExtra("family_id", mFamilyId));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onValueSelected(Dialog dialog, PopupWindow popupWindow, int position, String text,
                                String description, long id, FamilyMenuAction action) {
        if (action == null) {
            return;
        }
        switch (action) {
            case EXIT_FAMILY:
                confirm(R.string.family_exit_confirm, "family/exit");
                break;
            case DISMISS_FAMILY:
                confirm(R.string.family_dismiss_confirm, "family/dismiss");
                break;
            case APPLY_MANAGER:
                sendFamilyAction("family/apply_manager", R.string.family_apply_manager_success);
                break;
            case MANAGER_FAMILY:
                // Members are managed (kick, choose leader) by a long press on the member tab; the
                // cover and notice on the settings screen.
                EventCenter.getInstance().post(EventType.FAMILY_DETAILS_TYPE_CHANGE, Integer.valueOf(2));
                startActivity(new Intent(this, FamilySettingsActivity.class));
                break;
            default:
                break;
        }
    }

    private void confirm(int messageId, final String path) {
        final CustomDialog dialog = new CustomDialog(this);
        dialog.setSubtitle(getString(messageId));
        dialog.setPrimaryText(R.string.commit);
        dialog.setSecondaryText(R.string.cancle_text);
        dialog.setPrimaryListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                sendFamilyAction(path, 0);
            }
        });
        dialog.show();
    }

    /**
     * Exit and dismiss leave the viewer without a family: the cached family is dropped and the
     * screen closes. successText 0 marks those two.
     */
    private void sendFamilyAction(String path, final int successText) {
        String accessToken = UserInfoHelper.getAccessToken();
        if (accessToken == null) {
            ToastUtil.show(R.string.please_login, Toast.LENGTH_SHORT);
            return;
        }
        new RequestBuilder<BaseResult>(BaseResult.class, ApiUrls.getServerUrl(), path)
                .addArgument(accessToken).addArgument(Long.valueOf(mFamilyId))
                .execute(new RequestCallback<BaseResult>() {
                    @Override
                    public void onSuccess(BaseResult result) {
                        if (successText != 0) {
                            ToastUtil.show(successText, Toast.LENGTH_SHORT);
                            return;
                        }
                        CacheUtils.getObjectCache().remove("my_family");
                        ToastUtil.show(R.string.commit_success, Toast.LENGTH_SHORT);
                        finish();
                    }

                    @Override
                    public void onFailure(BaseResult result) {
                        ToastUtil.show(result.getMessage() != null && result.getMessage().length() > 0
                                ? result.getMessage() : getString(R.string.internet_error), Toast.LENGTH_SHORT);
                    }
                });
    }
}
