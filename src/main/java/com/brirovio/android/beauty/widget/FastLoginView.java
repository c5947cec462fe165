/*
 * Login prompt offering a QQ login and a button that opens LoginActivity. reload shows the view
 * only while LoginHelper reports no login. After registerListeners, USER_INFO_UPDATE events call
 * reload, and PLEASE_LOGIN events shake the view when it is on screen. onFinishInflate wires both
 * buttons to onClick, so the inflated layout must contain both ids.
 */
package com.brirovio.android.beauty.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.activity.LoginActivity;
import com.brirovio.android.beauty.activity.MainActivity;
import com.brirovio.android.beauty.activity.Reloadable;
import com.brirovio.android.beauty.lib.event.DataListener;
import com.brirovio.android.beauty.lib.event.EventCenter;
import com.brirovio.android.beauty.lib.event.EventData;
import com.brirovio.android.beauty.lib.event.EventType;
import com.brirovio.android.beauty.lib.util.GiftSender;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.lib.util.StatisticsHelper;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * 快速登录界面.
 */
public class FastLoginView extends LinearLayout implements
        View.OnClickListener, Reloadable, DataListener {

    /**
     * 快速登录页.
     * 
     * @param context
     *            Context对象
     * @param attrs
     *            AttributeSet对象
     */
    public FastLoginView(final Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 注册监听器.
     * 
     * @param eData
     *            事件
     */
    public final void registerListeners(final EventData eData) {
        // Both events are registered with the same EventData given by the caller.
        EventCenter.getInstance().register(EventType.USER_INFO_UPDATE, this, eData);
        EventCenter.getInstance().register(EventType.PLEASE_LOGIN, this, eData);
    }

    @Override
    public final void reload() {
        // When logged in the view is GONE, so it takes no layout space; when logged out it is
        // VISIBLE.
        setVisibility(LoginHelper.isLoggedIn() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
        // QQ登录按钮
        case R.id.id_qq_login_button:
            // The same app id string goes to createInstance and GiftSender.login, so keep the
            // two in step.
            Tencent mTencent = Tencent.createInstance(
                    "YOUR_QQ_APP_ID", getContext());
            // A new Tencent instance is created on every click, and logout runs on it before login
            // so each attempt starts from a logged-out session.
            mTencent.logout(getContext());
            IUiListener listener = new IUiListener() {
                @Override
                public void onComplete(final JSONObject values) {
                    // optString does not throw on a missing key, so a response without these
                    // fields still reaches GiftSender.login.
                    String token = values.optString("access_token");
                    String openId = values.optString("openid");
                    GiftSender.login(getContext(), openId, token,
                            "YOUR_QQ_APP_ID");
                }

                // Errors and cancellation get no handling here, so this view shows nothing when
                // the QQ login does not complete.
                @Override
                public void onError(final UiError e) {
                }

                @Override
                public void onCancel() {
                }
            };
            // The cast requires the view's context to be a MainActivity; in any other context the
            // click throws ClassCastException.
            mTencent.login((MainActivity) getContext(),
                    "all", listener);
            break;
        case R.id.id_login_btn:
            // Records a plaza_login click with value 1 before the login screen is opened.
            StatisticsHelper.recordEventWithValue("user", "click",
                    "plaza_login", 0L, 1L);
            getContext().startActivity(
                    new Intent(getContext(), LoginActivity.class));
            break;
        default:
            break;
        }

    }

    @Override
    public void onDataChanged(final EventType eventType, final Object object) {
        if (EventType.USER_INFO_UPDATE.equals(eventType)) {
            reload();
        } else if (eventType.equals(EventType.PLEASE_LOGIN)) {
            // isShown also requires every ancestor to be visible and the view to be attached, so a
            // prompt on a hidden page does not shake.
            if (isShown() && getVisibility() == View.VISIBLE) {
                startAnimation(AnimationUtils.loadAnimation(getContext(),
                        R.anim.shake));
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The buttons are children from the inflated layout, so findViewById can only find them
        // once inflation has finished.
        findViewById(R.id.id_qq_login_button).setOnClickListener(this);
        findViewById(R.id.id_login_btn).setOnClickListener(this);
    }
}
