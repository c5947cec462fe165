/*
 * Side menu shown while no user is signed in: it offers QQ login, the sina_login authorize flow,
 * account login and registration, and sends navigation taps to an OpenPageListener or to other
 * activities. It also shows an online-visitor count fetched from the server. onFinishInflate wires
 * every row to onClick, highlights the plaza row and the count together, and calls reload. onClick
 * keeps one selectedView highlighted, and plaza and the count share a highlight. The host must
 * call attachActivity and setPageListener before taps arrive, and must forward its
 * onActivityResult here so auth results are handled and login statistics recorded.
 */
package com.brirovio.android.beauty.widget.main.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lansabex.android.sdk.core.usersystem.AuthorizeActivity;
import com.lansabex.android.sdk.core.usersystem.AuthorizeResult;
import com.lansabex.android.sdk.lib.util.LogUtils;
import com.lansabex.android.sdk.lib.util.EncryptUtils;
import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.activity.LoginActivity;
import com.brirovio.android.beauty.activity.RecommendAppActivity;
import com.brirovio.android.beauty.activity.RegisterActivity;
import com.brirovio.android.beauty.activity.Reloadable;
import com.brirovio.android.beauty.activity.SettingsActivity;
import com.brirovio.android.beauty.lib.config.StatKeys.PageType;
import com.brirovio.android.beauty.lib.request.PublicInformRequest;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.brirovio.android.beauty.lib.request.UserRequests;
import com.brirovio.android.beauty.lib.ui.OpenPageListener;
import com.brirovio.android.beauty.lib.util.GiftSender;
import com.brirovio.android.beauty.lib.util.AppConfig;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.lib.util.PrefsHelper;
import com.brirovio.android.beauty.lib.util.RoomListHelper;
import com.brirovio.android.beauty.lib.util.StatisticsHelper;
import com.brirovio.android.beauty.lib.util.ToastUtil;
import com.brirovio.android.beauty.lib.model.OnlineVisitorCountResult;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class LeftMenuUnloginPage extends LinearLayout implements View.OnClickListener,
        Reloadable {

    /**
     * Count label, assigned in onFinishInflate; it is also a tappable row that is highlighted
     * together with the plaza row.
     */
    TextView onlineCountView;
    /**
     * Host activity from attachActivity; the QQ and sina_login taps start their flows with it, so
     * it must be set before those taps.
     */
    Activity activity;

    /**
     * Currently highlighted row; it starts as the plaza row and onClick moves the highlight to the
     * tapped row.
     */
    private View selectedView;

    private OpenPageListener pageListener;

    /**
     * QQ SDK client, created each time attachActivity is called, for the given activity.
     */
    private Tencent tencent;

    public LeftMenuUnloginPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Clears the highlight on every selectable row, including the count label, before onClick
     * marks the new one.
     */
    private void deselectAll() {
        findViewById(R.id.plaza_unlogin).setSelected(false);
        findViewById(R.id.rank_top_unlogin).setSelected(false);
        findViewById(R.id.setting_unlogin).setSelected(false);
        findViewById(R.id.app_recommend).setSelected(false);
        onlineCountView.setSelected(false);
    }

    /**
     * Sets plaza as selected and then simulates a tap, so onClick opens the star-recommend page
     * and highlights plaza and the count together.
     */
    public final void selectPlazaTab() {
        selectedView = findViewById(R.id.plaza_unlogin);
        selectedView.performClick();
    }

    /**
     * The host forwards results for the requests started from this menu here. Request code 60 only
     * reloads the count, and only on RESULT_OK. Any other code goes to
     * LoginHelper.handleAuthorizeResult, and a failure toast is shown when that returns false. A
     * login statistic is then recorded for every code, including 60.
     */
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 60) {
            if (resultCode == Activity.RESULT_OK) {
                reload();
            }
        } else {
            if (!LoginHelper.handleAuthorizeResult(data, getContext())) {
                // 显示第三方登录失败
                ToastUtil.show(R.string.login_fail, Toast.LENGTH_SHORT);
            }
        }
        // Success here only means the intent carried extras; a null intent or one without extras
        // counts as cancelled.
        boolean loginSuccess = (data != null && data.getExtras() != null) ? true
                : false;// loginSuccess表示登录完成后是成功还是取消

        long loginType = 1l;
        // Example: the sina_login tap starts AuthorizeActivity with request code 1, so a result
        // with extras records value 1 with loginType 3. Code 0 gives loginType 2, and any other
        // code, including 60, gives 1.
        switch (requestCode) {
            case 0: {
                loginType = 2l; // loginType:2代表qq登录;3代表微博登录;其他为1
                break;
            }
            case 1: {
                loginType = 3l;
                break;
            }
            default:
                loginType = 1l;
                break;
        }

        // Event value 1 marks a completed login and 2 a cancel or failure, with loginType as the
        // extra value.
        if (loginSuccess) {
            StatisticsHelper.recordEventWithValue("user", "issue", "login", 1l, loginType);
        } else {
            StatisticsHelper.recordEventWithValue("user", "issue", "login", 2l, loginType);
        }
    }

    public final void attachActivity(Activity activity) {
        this.activity = activity;
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.activity);
    }

    public final void setPageListener(OpenPageListener listener) {
        pageListener = listener;
    }

    /**
     * Fetches the visitor count asynchronously. On success the count is cast to int, replaced by
     * what RoomListHelper.randomizeVisitorCount returns, and the whole result is cached under
     * "OnlineVisitorCount". The label then shows the online_count string with a trailing space. On
     * failure only a toast appears and the old text stays.
     */
    @Override
    public final void reload() {
        PublicInformRequest.getOnlineVisitorCount().execute(new RequestCallback() {
            @Override
            public void onSuccess(BaseResult result) {
                OnlineVisitorCountResult countResult = (OnlineVisitorCountResult) result;

                OnlineVisitorCountResult.Data data = countResult.getData();
                // The data object is changed in place before it is cached, so the cache holds the
                // adjusted count, not the server value.
                data.setOnlineVisitorCount(RoomListHelper.randomizeVisitorCount((int) data.getOnlineVisitorCount()));
                CacheUtils.getObjectCache().put("OnlineVisitorCount", countResult);

                // 刷新UI
                if (countResult != null) {
                    onlineCountView.setText(getResources().getString(R.string.online_count,
                            countResult.getData().getOnlineVisitorCount()) + " ");
                }

            };

            @Override
            public void onFailure(BaseResult result) {
                ToastUtil.show("加载失败，请检查网络后重试！", Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Actions that open another screen or start a login set v to null, so the highlight does not
     * move. Only plaza, rank and the count reach the selection logic at the end with v still set.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.qq_login:
                StatisticsHelper.recordEventWithValue("user", "click", "login", 0l, 2l);
                // Logging out before login makes each tap start a fresh QQ authorization.
                tencent.logout(activity);
                // On completion, the access_token and openid from the QQ response are exchanged
                // with the server through loginByOpenId. QqLoginListener ignores cancel and error.
                tencent.login(activity, "all", new QqLoginListener() {
                    protected void onLoginSuccess(JSONObject response) {
                        String token = response.optString("access_token");
                        String openId = response.optString("openid");
                        ToastUtil.show(activity, "登录中");
                        UserRequests.loginByOpenId(openId, token, "YOUR_QQ_APP_ID").execute(
                                new RequestCallback() {

                                    @Override
                                    public void onSuccess(BaseResult result) {
                                        AuthorizeResult loginResult = (AuthorizeResult) result;
                                        // The token is kept in the in-memory cache and, encrypted
                                        // with EncryptUtils.cipher, in preferences; user data is
                                        // refreshed afterwards.
                                        CacheUtils.getObjectCache().put("AccessToken",
                                                loginResult.getData().getAccessToken());
                                        PrefsHelper.getPreferences()
                                                .edit()
                                                .putString("encrypted_access_token",
                                                        EncryptUtils.cipher.encrypt(loginResult.getData().getAccessToken()))
                                                .apply();
                                        // Runs after the token is stored in both the cache and
                                        // preferences.
                                        GiftSender.refreshAllUserData(activity);
                                    }

                                    @Override
                                    public void onFailure(BaseResult result) {
                                        // Assumes the failure result is an AuthorizeResult.
                                        LogUtils.d(
                                                "cg",
                                                "login fail : code = "
                                                        + ((AuthorizeResult) result).getCode());
                                        ToastUtil.show(R.string.login_fail,
                                                Toast.LENGTH_SHORT);
                                        ToastUtil.dismissLoading();
                                    }
                                });

                    }
                });
                v = null;
                break;
            case R.id.sina_login:
                StatisticsHelper.recordEventWithValue("user", "click", "login", 0l, 3l);
                StatisticsHelper.recordEventWithValue("user", "click", "login", 0l, 3l);
                Intent intent = new Intent(activity, AuthorizeActivity.class);
                intent.putExtra("Authorize_Key", 2);
                // Request code 1 is the code onActivityResult maps to loginType 3; the host must
                // forward the result there.
                activity.startActivityForResult(intent, 1);
                v = null;
                break;
            case R.id.ttpod_login:
                getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                v = null;
                break;
            case R.id.fast_register:
                getContext().startActivity(new Intent(getContext(), RegisterActivity.class));
                v = null;
                break;
            case R.id.plaza_unlogin:
                // Plaza and the count open the same page type, and the block below highlights both
                // of them.
                pageListener.onOpenPageRequested(PageType.PAGE_TYPE_COMMEND_STAR);
                break;
            case R.id.rank_top_unlogin:
                pageListener.onOpenPageRequested(PageType.PAGE_TYPE_RANK);
                break;
            case R.id.online_count:
                pageListener.onOpenPageRequested(PageType.PAGE_TYPE_COMMEND_STAR);
                break;
            case R.id.setting_unlogin:
                getContext().startActivity(new Intent(getContext(), SettingsActivity.class));
                v = null;
                break;
            // This case has no break, so it continues into default, which clears v; tapping
            // recommend therefore never moves the highlight.
            case R.id.app_recommend:
                getContext().startActivity(new Intent(getContext(), RecommendAppActivity.class));
            default:
                v = null;
                break;
        }

        // Example: tapping the count clears every highlight and then marks both plaza and the
        // count. Tapping rank highlights only rank. A tap on the row that is already selected
        // skips the second branch.
        if (v != null && (v.getId() == R.id.online_count || v.getId() == R.id.plaza_unlogin)) {
            deselectAll();
            selectedView.setSelected(false);
            selectedView = findViewById(R.id.plaza_unlogin);
            selectedView.setSelected(true);
            onlineCountView.setSelected(true);
        } else if (v != null && v != selectedView) {
            deselectAll();
            selectedView.setSelected(false);
            selectedView = v;
            selectedView.setSelected(true);
        }
    }

    /**
     * Every tappable row, including the count label, is routed to onClick. The recommend row is
     * hidden unless AppConfig.isRecommendEnabled() is true.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        findViewById(R.id.qq_login).setOnClickListener(this);
        findViewById(R.id.sina_login).setOnClickListener(this);
        findViewById(R.id.ttpod_login).setOnClickListener(this);
        findViewById(R.id.fast_register).setOnClickListener(this);
        findViewById(R.id.plaza_unlogin).setOnClickListener(this);
        findViewById(R.id.rank_top_unlogin).setOnClickListener(this);
        findViewById(R.id.setting_unlogin).setOnClickListener(this);
        findViewById(R.id.app_recommend).setOnClickListener(this);
        findViewById(R.id.app_recommend).setVisibility(
                AppConfig.isRecommendEnabled() ? View.VISIBLE : View.GONE);

        // init online count textview
        onlineCountView = (TextView) findViewById(R.id.online_count);
        onlineCountView.setOnClickListener(this);

        selectedView = findViewById(R.id.plaza_unlogin);
        selectedView.setSelected(true);
        onlineCountView.setSelected(true);

        // Must run after onlineCountView is assigned, because the success callback writes to it.
        reload();
    }

    /**
     * Passes the QQ SDK completion callback to onLoginSuccess, whose default does nothing; the QQ
     * tap overrides it. Cancel and error are ignored.
     */
    class QqLoginListener implements IUiListener {

        @Override
        public void onComplete(JSONObject response) {
            onLoginSuccess(response);
        }

        @Override
        public void onCancel() {

        }

        protected void onLoginSuccess(JSONObject response) {

        };

        @Override
        public void onError(UiError error) {
        }

    }
}
