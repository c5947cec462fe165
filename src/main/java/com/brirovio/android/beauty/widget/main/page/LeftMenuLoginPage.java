/*
 * Side menu for logged-in users. onFinishInflate() wires each item to onClick(), highlights the
 * plaza item together with the online-count text, and calls reload(). reload() fills the avatar
 * and nickname and fetches the online visitor count, which is randomized and cached before it is
 * shown. It then sets the mission counter from the cached MissionList. onClick() either starts an
 * activity or asks the OpenPageListener for a page, then moves the highlight. selectedView tracks
 * the single highlighted item.
 */
package com.brirovio.android.beauty.widget.main.page;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.activity.OfficialTopicListActivity;
import com.brirovio.android.beauty.activity.Reloadable;
import com.brirovio.android.beauty.activity.SettingsActivity;
import com.brirovio.android.beauty.activity.StarCoinCenterActivity;
import com.brirovio.android.beauty.activity.UserZoneActivity;
import com.brirovio.android.beauty.lib.config.StatKeys;
import com.brirovio.android.beauty.lib.config.StatKeys;
import com.brirovio.android.beauty.lib.model.MissionListResult;
import com.brirovio.android.beauty.lib.model.OnlineVisitorCountResult;
import com.brirovio.android.beauty.lib.model.UserInfoResult;
import com.brirovio.android.beauty.lib.request.PublicInformRequest;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.brirovio.android.beauty.lib.ui.OpenPageListener;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.ImageHelper;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.lib.util.RoomListHelper;
import com.brirovio.android.beauty.lib.util.ToastUtil;
import com.brirovio.android.beauty.lib.util.UserInfoHelper;
import com.umeng.a.a_2;

public class LeftMenuLoginPage extends LinearLayout implements View.OnClickListener, Reloadable {
    private OpenPageListener listener;
    /**
     * Shares the plaza item's click handling and highlight; the request callback in reload()
     * writes its text.
     */
    TextView onlineCountText;
    private TextView nameText;
    /**
     * The highlighted item; onFinishInflate() sets it, so it is non-null once inflation has
     * finished.
     */
    private View selectedView;

    public LeftMenuLoginPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Clears the highlight on every page item and on the online-count text; onClick() calls it
     * before marking the new selection.
     */
    private void clearSelection() {
        findViewById(R.id.head_portrait).setSelected(false);
        findViewById(R.id.name).setSelected(false);
        findViewById(R.id.star_coin_center).setSelected(false);
        findViewById(R.id.plaza_login).setSelected(false);
        findViewById(R.id.rank_top_login).setSelected(false);
        findViewById(R.id.btn_family).setSelected(false);
        findViewById(R.id.btn_official_topic).setSelected(false);
        findViewById(R.id.setting_login).setSelected(false);
        this.onlineCountText.setSelected(false);
    }

    /**
     * Goes through performClick(), so onClick() runs the plaza branch: it asks the listener for
     * the plaza page and re-highlights plaza. A listener must therefore be set first.
     */
    public final void selectPlaza() {
        this.selectedView = findViewById(R.id.plaza_login);
        this.selectedView.performClick();
    }

    /**
     * Must be set before any page item is clicked, because those branches call it without a null
     * check.
     */
    public final void setListener(OpenPageListener listener) {
        this.listener = listener;
    }

    @Override
    public final void reload() {
        // The profile fields are only filled when logged in; otherwise the name and avatar views
        // keep whatever they showed.
        if (LoginHelper.isLoggedIn()) {
            UserInfoResult userInfoResult = UserInfoHelper.getUserInfo();
            String avatar = userInfoResult.getData().getPicUrl();
            String name = userInfoResult.getData().getNickName();
            if (avatar != null) {
                ImageView avatarView = (ImageView) findViewById(R.id.head_portrait);
                // Passes the view's current size, which is 0 if this runs before the first layout
                // pass.
                ImageHelper.loadImage(avatarView, avatar, avatarView.getWidth(), avatarView.getHeight(), R.drawable.default_user_bg);
            }
            if (name != null) {
                this.nameText.setText(name);
            }
        }
        // The count request runs whether or not the user is logged in.
        PublicInformRequest.getOnlineVisitorCount().execute(new RequestCallback() {
            @Override
            public final void onSuccess(BaseResult result) {
                OnlineVisitorCountResult onlineInfo = (OnlineVisitorCountResult) result;
                OnlineVisitorCountResult.Data data = onlineInfo.getData();
                // The long count is narrowed to int and randomized before caching, so both the
                // cache and the text hold the randomized number rather than the server's.
                data.setOnlineVisitorCount(RoomListHelper.randomizeVisitorCount((int) data.getOnlineVisitorCount()));
                // Other code can read the randomized result under this key.
                CacheUtils.getObjectCache().put("OnlineVisitorCount", onlineInfo);
                if (onlineInfo != null) {
                    // The count is the single format argument of R.string.online_count.
                    LeftMenuLoginPage.this.onlineCountText.setText(LeftMenuLoginPage.this.getResources().getString(R.string.online_count, new Object[]{Long.valueOf(onlineInfo.getData().getOnlineVisitorCount())}));
                }
            }

            @Override
            public final void onFailure(BaseResult result) {
                // A failure only shows a toast asking the user to check the network, and the
                // earlier count text stays.
                ToastUtil.show("加载失败，请检查网络后重试！", 0);
            }
        });
        // Only reads the cache; no mission request is made here, so the counter is only as fresh
        // as the last stored MissionList.
        MissionListResult result = (MissionListResult) CacheUtils.getObjectCache().get("MissionList");
        if (result != null) {
            ((TextView) findViewById(R.id.mission_count)).setText("" + result.getData().getUncompletedCount());
            return;
        }
        ((TextView) findViewById(R.id.mission_count)).setText("");
    }

    @Override
    public void onClick(View view) {
        // items that open another activity leave the current selection unchanged
        switch (view.getId()) {
            case R.id.already_login_panel:
                getContext().startActivity(new Intent(getContext(), UserZoneActivity.class));
                a_2.a(getContext(), "key_sliding_drawer_item_click", StatKeys.SidebarItem.USER_SIMPLE_INFO.getValue());
                view = null;
                break;
            case R.id.star_coin_center:
                getContext().startActivity(new Intent(getContext(), StarCoinCenterActivity.class));
                a_2.a(getContext(), "key_sliding_drawer_item_click", StatKeys.SidebarItem.STAR_COIN_CENTER.getValue());
                view = null;
                break;
            case R.id.plaza_login:
            // The online-count text works as a second plaza button.
            case R.id.online_count:
                // The listener switches the main content; this page only updates its own highlight
                // below.
                this.listener.onOpenPageRequested(StatKeys.PageType.PAGE_TYPE_COMMEND_STAR);
                a_2.a(getContext(), "key_sliding_drawer_item_click", StatKeys.SidebarItem.LIVE_PLAZA.getValue());
                break;
            case R.id.rank_top_login:
                this.listener.onOpenPageRequested(StatKeys.PageType.PAGE_TYPE_RANK);
                a_2.a(getContext(), "key_sliding_drawer_item_click", StatKeys.SidebarItem.RANK_LIST.getValue());
                break;
            case R.id.btn_family:
                this.listener.onOpenPageRequested(StatKeys.PageType.PAGE_TYPE_FAMILY);
                a_2.a(getContext(), "key_sliding_drawer_item_click", StatKeys.SidebarItem.FAMILY_PAGE.getValue());
                break;
            case R.id.btn_official_topic:
                getContext().startActivity(new Intent(getContext(), OfficialTopicListActivity.class));
                a_2.a(getContext(), "key_sliding_drawer_item_click", StatKeys.SidebarItem.OFFICIAL_TOPIC.getValue());
                view = null;
                break;
            case R.id.setting_login:
                getContext().startActivity(new Intent(getContext(), SettingsActivity.class));
                a_2.a(getContext(), "key_sliding_drawer_item_click", StatKeys.SidebarItem.SETTINGS.getValue());
                // falls through
            default:
                // Unknown ids, and settings through the fall-through, clear view so that the
                // highlight is left alone.
                view = null;
                break;
        }
        // Plaza and online-count both land on the plaza item and highlight the two views together.
        // This branch runs even when plaza is already selected, which restores the pair after any
        // drift.
        if (view != null && (R.id.online_count == view.getId() || R.id.plaza_login == view.getId())) {
            clearSelection();
            this.selectedView.setSelected(false);
            this.selectedView = findViewById(R.id.plaza_login);
            this.selectedView.setSelected(true);
            this.onlineCountText.setSelected(true);
        } else if (view != null && view != this.selectedView) {
            clearSelection();
            this.selectedView = view;
            this.selectedView.setSelected(true);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // This panel has a click handler, but its branch clears view and clearSelection() never
        // touches it, so it is never highlighted.
        findViewById(R.id.already_login_panel).setOnClickListener(this);
        findViewById(R.id.star_coin_center).setOnClickListener(this);
        findViewById(R.id.plaza_login).setOnClickListener(this);
        findViewById(R.id.rank_top_login).setOnClickListener(this);
        findViewById(R.id.btn_family).setOnClickListener(this);
        findViewById(R.id.btn_official_topic).setOnClickListener(this);
        findViewById(R.id.setting_login).setOnClickListener(this);
        this.nameText = (TextView) findViewById(R.id.name);
        this.onlineCountText = (TextView) findViewById(R.id.online_count);
        this.onlineCountText.setOnClickListener(this);
        // Plaza starts highlighted, the same pair of views the plaza branch of onClick()
        // highlights.
        this.selectedView = findViewById(R.id.plaza_login);
        this.selectedView.setSelected(true);
        this.onlineCountText.setSelected(true);
        // Fills the menu as soon as inflation completes; the online count only appears later, in
        // the request callback.
        reload();
    }
}
