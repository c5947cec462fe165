/*
 * Shows a bottom sheet grid of six share platforms and drives the share flow for the one the user
 * taps. A tap creates an AuthHandler for that platform and checks the network, then branches.
 * SINA_WEIBO and QQ_WEIBO either open ShareContentDialog or, when the token is expired, start a
 * ShareAction. QQ and QZONE share directly. The WeChat targets share only after install,
 * friend-support and thumbnail checks. Results from background auth callbacks are posted to
 * messageHandler, which shows toasts or opens the content dialog on the dialog's thread. The host
 * activity must forward onActivityResult and onNewIntent so pending ShareAction and WeChat
 * handlers get their results.
 */
package com.brirovio.android.beauty.share.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.lansabex.android.sdk.lib.util.SdkInitializer;
import com.lansabex.android.sdk.lib.util.LogUtils;
import com.lansabex.android.sdk.lib.util.StringUtils;
import com.lansabex.android.sdk.lib.util.SdkInitializer;
import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.lansabex.android.sdk.lib.request.RequestBuilder;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.config.StatKeys;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.lib.util.ToastUtil;
import com.brirovio.android.beauty.lib.util.UserInfoHelper;
import com.brirovio.android.beauty.lib.widget.dialog.StyledDialog;
import com.brirovio.android.beauty.share.ShareHandlerFactory;
import com.brirovio.android.beauty.share.ShareInfo;
import com.brirovio.android.beauty.share.SharePlatform;
import com.brirovio.android.beauty.share.auth.AuthCallback;
import com.brirovio.android.beauty.share.auth.AuthHandler;
import com.brirovio.android.beauty.share.auth.AuthResult;
import com.brirovio.android.beauty.share.auth.WeChatAuthHandler;
import com.brirovio.android.beauty.share.action.ShareAction;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享SELECT
 */
public final class ShareSelectDialog extends StyledDialog {
    private Activity activity;

    /**
     * This is the platform from the last tap. The callbacks read it to pick toasts, statistics and
     * the dialog title.
     */
    private SharePlatform selectedPlatform = SharePlatform.NONE;
    private AuthHandler shareHandler;
    /**
     * This holds the pending ShareAction, which is kept only until onActivityResult passes one
     * result to it.
     */
    private ShareAction authHandler;

    private ShareAdapter adapter;
    private List<ShareItem> shareItems;

    private ShareInfo shareInfo;

    /**
     * This is the final share outcome for every platform. A toast uses the result's message, or
     * the default success or failure string when that message is empty.
     */
    private AuthCallback shareCallback = new AuthCallback() {
        @Override
        public void onResult(AuthResult result) {
            if (result.isSuccess()) {
                ToastUtil.show(StringUtils.isEmpty(result.getMessage()) ? getContext().getResources().getString(R.string.share_success) : result.getMessage(), Toast.LENGTH_SHORT);
                StatKeys.Platform platform = null;
                switch (selectedPlatform) {
                    case SINA_WEIBO:
                        platform = StatKeys.Platform.SINA_WEIBO;
                        break;
                    case QQ_WEIBO:
                        platform = StatKeys.Platform.QQ_WEIBO;
                        break;
                }
                // A statistics request is sent only for SINA_WEIBO and QQ_WEIBO shares by a
                // logged-in user. Its outcome is only logged.
                if (platform != null) {
                    if(LoginHelper.isLoggedIn()) {
                        final String accessToken = UserInfoHelper.getAccessToken();
                        final long duration = shareInfo.getDuration();
                        // The request passes the access token, the ShareInfo duration and the
                        // platform value as arguments, plus the "qd" parameter read from the SDK
                        // config.
                        new RequestBuilder<BaseResult>(BaseResult.class,
                                ApiUrls.getApiHost(), "user/m_share")
                                .addArgument(accessToken).addArgument(duration).addArgument(platform.getValue())
                                .addParam("qd", SdkInitializer.Config.getParams().get("f")).execute(new RequestCallback<BaseResult>() {

                            @Override
                            public void onSuccess(BaseResult baseResult) {
                                LogUtils.d("ShareSelectDialog", "Load Share Statistic Success!");
                            }

                            @Override
                            public void onFailure(BaseResult baseResult) {
                                LogUtils.d("ShareSelectDialog", "Load Share Statistic Fail!");
                            }
                        });
                    }
                }
            } else {
                ToastUtil.show(StringUtils.isEmpty(result.getMessage()) ? getContext().getResources().getString(R.string.share_failed) : result.getMessage(), Toast.LENGTH_SHORT);
            }
        }
    };

    /**
     * This receives the ShareAction auth result, which may arrive off the UI thread. Success is
     * posted as code 0 with the bundle, and failure as code 1 with the error text.
     */
    private com.brirovio.android.beauty.share.core.AuthCallback authCallback = new  com.brirovio.android.beauty.share.core.AuthCallback() {

        @Override
        public void onSuccess(Bundle values) {
            Message msg = Message.obtain();
            msg.what = 0;
            msg.obj = values;
            messageHandler.sendMessage(msg);
        }

        @Override
        public void onError(String error) {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = error;
            messageHandler.sendMessage(msg);
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that builds the dialog, so every
     * case below runs there.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    LogUtils.d("ShareSelectDialog", "auth success");
                    Bundle values = (Bundle) msg.obj;
                    // The token is saved before the content dialog opens, so the platform handler
                    // can use it when sending. All platform branches open the same dialog.
                    shareHandler.saveToken(activity, values);
                    switch (selectedPlatform) {
                        case QQ:
                        case QZONE:
                        case WECHAT:
                        case WECHAT_FRIENDS:
                            showSelectedDialog();
                            break;
                        default:
                            showSelectedDialog();
                            break;
                    }
                    break;
                case 1:
                    LogUtils.d("ShareSelectDialog", "auth failed");
                    // Only SINA_WEIBO, QQ_WEIBO and QZONE have a failure message. The other
                    // platforms keep 0, so no toast appears.
                    int errorId = 0;
                    switch (selectedPlatform) {
                        case SINA_WEIBO:
                            errorId = R.string.sina_weibo_accredit_fail;
                            break;
                        case QQ_WEIBO:
                            errorId = R.string.qq_weibo_accredit_fail;
                            break;
                        case QZONE:
                            errorId = R.string.qzone_accredit_fail;
                            break;
                        case QQ:
                        case WECHAT:
                        case WECHAT_FRIENDS:
                            break;
                    }
                    if (errorId > 0) {
                        ToastUtil.show(errorId, Toast.LENGTH_SHORT);
                    }
                    break;
                case 2: //no network
                    ToastUtil.show(R.string.share_no_network, Toast.LENGTH_SHORT);
                    break;
                case 3: // no wechat
                    ToastUtil.show(R.string.no_wechat, Toast.LENGTH_SHORT);
                    break;
                case 4: // wechat not support friend
                    ToastUtil.show(R.string.wechat_not_support_friend, Toast.LENGTH_SHORT);
                    break;
                // Codes 5 and 6 share one message. Code 5 is posted when a WeChat share has no
                // thumbnail URL.
                case 5:
                case 6: // local song, no url
                    ToastUtil.show(R.string.local_song_no_share, Toast.LENGTH_SHORT);
                    break;
            }
        }
    };

    /**
     * 构造函数
     *
     * @param activity activity
     */
    public ShareSelectDialog(Activity activity, ShareInfo shareInfo) {
        super(activity, R.layout.layout_share_view);

        final WindowManager windowManager = activity.getWindowManager();
        final Window window = getWindow();
        final WindowManager.LayoutParams lp = window.getAttributes();
        final Display display = windowManager.getDefaultDisplay();

        lp.width = display.getWidth();
        // The sheet spans the full width and half the display height, anchored to the bottom.
        lp.height = display.getHeight() / 2;

        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.Share_Theme_Dialog);

        // set content view data.
        this.adapter = new ShareAdapter();
        final GridView gridView = (GridView) findViewById(R.id.id_share_select);

        gridView.setAdapter(adapter);
        // Tapping the empty area outside the grid closes the dialog.
        findViewById(R.id.id_empty_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareSelectDialog.this.dismiss();
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPlatform = shareItems.get(position).platform;

                // A new handler is made on every tap, replacing the previous one. onNewIntent and
                // the callbacks use the latest handler.
                shareHandler = ShareHandlerFactory.createAuthHandler(selectedPlatform,
                        ShareSelectDialog.this.activity);

                // Without a network connection, only code 2 is posted and no handler method is
                // called.
                if (!SdkInitializer.Network.isAvailable()) {
                    messageHandler.sendEmptyMessage(2);
                } else {
                    // The target URL is rebuilt on each tap, with the ShareInfo timeout appended
                    // as the room value.
                    shareInfo.setTargetUrl("http://www.share-site.example/mobile/share.html?room=" + shareInfo.getTimeout());
                    switch (selectedPlatform) {
                        case SINA_WEIBO:
                        case QQ_WEIBO:
                            shareHandler.authorize(activity);
                            // authorize(activity) runs first. If isExpired then reports true, a
                            // ShareAction wired to authCallback is stored so its result returns
                            // through messageHandler. Otherwise the content dialog opens at once.
                            boolean flag = shareHandler.isExpired();
                            if (flag) {
                                authHandler = ShareHandlerFactory.createShareAction(selectedPlatform, activity);
                                authHandler.setAuthCallback(authCallback);
                            } else {
                                showSelectedDialog();
                            }
                            break;
                        case QZONE:
                        case QQ:
                            // These platforms share without the content dialog, so the selection
                            // sheet closes right away.
                            shareHandler.authorize(ShareSelectDialog.this.shareInfo, shareCallback);
                            dismiss();
                            break;
                        case WECHAT:
                        case WECHAT_FRIENDS:
                            // A handler that is not a WeChatAuthHandler falls through with nothing
                            // done.
                            if (shareHandler instanceof WeChatAuthHandler) {
                                WeChatAuthHandler wechatHandler = (WeChatAuthHandler) shareHandler;
                                if (wechatHandler.isInstalled()) {
                                    if (wechatHandler.isFriendSupported()) {
                                        // Checks run in order: install, then friend support, then
                                        // thumbnail. The first failing check posts code 3, 4 or 5
                                        // respectively.
                                        if (shareInfo.getThumbUrl() != null) {
                                            shareHandler.authorize(ShareSelectDialog.this.shareInfo, shareCallback);
                                        } else {
                                            messageHandler.sendEmptyMessage(5);
                                        }
                                    } else {
                                        messageHandler.sendEmptyMessage(4);
                                    }
                                } else {
                                    messageHandler.sendEmptyMessage(3);
                                }
                            }
                        break;
                    }
                }
            }
        });

        // These are set after the listeners are registered, but before any tap can reach them.
        this.activity = activity;
        this.shareInfo = shareInfo;

        final List<ShareItem> dataItems = new ArrayList<ShareItem>(8);

        dataItems.add(new ShareItem(R.string.qq, R.drawable.ico_qq, SharePlatform.QQ));
        dataItems.add(new ShareItem(R.string.qq_zone, R.drawable.ico_qzone, SharePlatform.QZONE));
        dataItems.add(new ShareItem(R.string.qq_weibo, R.drawable.ico_qwb, SharePlatform.QQ_WEIBO));
        dataItems.add(new ShareItem(R.string.wechat, R.drawable.ico_wx, SharePlatform.WECHAT));
        dataItems.add(new ShareItem(R.string.wechat_friend, R.drawable.ico_wfc, SharePlatform.WECHAT_FRIENDS));
        dataItems.add(new ShareItem(R.string.sina_weibo, R.drawable.ico_wb, SharePlatform.SINA_WEIBO));
        this.shareItems = dataItems;
        // The adapter was created while the list was still null. getCount returns 0 in that case,
        // and this call refreshes the grid.
        this.adapter.notifyDataSetChanged();
    }

    /**
     * SINA_WEIBO, QQ_WEIBO and QZONE get their own titles. Every other platform uses the general
     * share title.
     */
    private static int getTitleResId(SharePlatform platform) {
        int titleResId = R.string.share_title;
        switch (platform) {
            case SINA_WEIBO:
                titleResId = R.string.share_to_sina_weibo;
                break;
            case QQ_WEIBO:
                titleResId = R.string.share_to_qq_weibo;
                break;
            case QZONE:
                titleResId = R.string.share_to_qqzone;
                break;
            default:
                break;
        }

        return titleResId;
    }

    /**
     * 显示对话框
     */
    private void showSelectedDialog() {
        showShareDialog(getTitleResId(selectedPlatform));
    }

    private void showShareDialog(int messageId) {
        // A new content dialog is created on each call and shares this dialog's current handler
        // and result callback.
        final ShareContentDialog contentDialog = new ShareContentDialog(activity, shareHandler, shareCallback);
        contentDialog.setTitle(messageId);
        contentDialog.bindData(selectedPlatform, shareInfo);
        // When the content dialog closes, for any reason, the selection sheet closes too.
        contentDialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ShareSelectDialog.this.dismiss();
            }
        });
        contentDialog.show();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (authHandler != null) {
            authHandler.onActivityResult(requestCode, resultCode, data);
            // The field is cleared after forwarding, so each ShareAction gets at most one result.
            authHandler = null;
        }
    }

    public void onNewIntent(Intent intent) {
        // Only the WeChat handler takes intents. Other handlers ignore them.
        if (shareHandler instanceof WeChatAuthHandler) {
            WeChatAuthHandler wechatHandler = (WeChatAuthHandler) shareHandler;
            wechatHandler.onNewIntent(intent);
        }
    }

    /**
     * This holds one grid cell: a label string resource, an icon drawable resource and the
     * platform a tap selects.
     */
    private final class ShareItem {
        private int textRes;
        private int iconRes;
        private SharePlatform platform;

        private ShareItem(int textRes, int iconRes, SharePlatform platform) {
            this.textRes = textRes;
            this.iconRes = iconRes;
            this.platform = platform;
        }
    }

    private final class ShareAdapter extends BaseAdapter {

        private ShareItem getShareItem(int position) {
            return shareItems.get(position);
        }

        @Override
        public int getCount() {
            return shareItems == null ? 0 : shareItems.size();
        }

        @Override
        public Object getItem(int position) {
            return getShareItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A recycled view is reused when available. A new one is inflated without a parent,
            // and the label and top icon are rebound on every call.
            if (view == null) {
                view = LayoutInflater.from(ShareSelectDialog.this.getContext()).inflate(R.layout.share_select_item, null);
            }

            TextView textView = ((TextView) view.findViewById(R.id.id_share_txt));
            ShareItem shareItem = getShareItem(position);
            textView.setText(shareItem.textRes);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, shareItem.iconRes, 0,0);

            return view;
        }
    }
}
