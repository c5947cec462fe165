/*
 * Shows a list of purchasable mounts held in the shared object cache under "MountMall", and lets a
 * logged-in user buy one after VIP and coin checks. onCreate builds the list and shows any cached
 * data, and onPrepared starts a refresh. The refresh either reuses the cache or fetches the list,
 * stores it, and notifies the top activity through MountMallListener, whose updateMountMall
 * rebinds the adapter from mMountMallList. A buy click passes the checks, opens a confirm dialog
 * whose mListener calls requestBuyMount, and on server success the cached user's finance is
 * adjusted locally and a success prompt appears.
 */
package com.brirovio.android.beauty.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.lansabex.android.sdk.lib.util.StringUtils;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.ActivityStack;
import com.brirovio.android.beauty.lib.config.StatKeys.VipType;
import com.brirovio.android.beauty.lib.model.Finance;
import com.brirovio.android.beauty.lib.model.MountListResult;
import com.brirovio.android.beauty.lib.request.MountRequest;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.brirovio.android.beauty.lib.ui.BaseSlideClosableActivity;
import com.brirovio.android.beauty.lib.ui.MountMallListener;
import com.brirovio.android.beauty.lib.util.GiftSender;
import com.brirovio.android.beauty.lib.util.AppHelper;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.DisplayUtils;
import com.brirovio.android.beauty.lib.util.ImageHelper;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.lib.util.StatisticsHelper;
import com.brirovio.android.beauty.lib.util.ToastUtil;
import com.brirovio.android.beauty.lib.util.UserInfoHelper;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.listener.RefreshListener;
import com.brirovio.android.beauty.lib.widget.BaseListAdapter;
import com.brirovio.android.beauty.widget.BuyVipPromptDialog;
import com.brirovio.android.beauty.widget.UpgradeVipDialog;

import java.util.List;

public class MountMallActivity extends BaseSlideClosableActivity implements MountMallListener, RefreshListener {

    /**
     * Adapter backing data, replaced on each updateMountMall with the cached result's list; while
     * null, getCount reports zero rows.
     */
    private List<MountListResult.MountItem> mMountMallList;
    private MountItemAdapter mMountListAdapter;
    private RefreshLoadLayout mRefreshLayout;

    /**
     * Confirm callback for UpgradeVipDialog; the cast holds because showMountBuyDialog builds the
     * dialog with the same MountItem, which the dialog hands back here.
     */
    UpgradeVipDialog.OnUpgradeListener mListener = new UpgradeVipDialog.OnUpgradeListener() {
        @Override
        public void onUpgrade(Object object) {
            requestBuyMount((MountListResult.MountItem) object);
        }
    };

    /**
     * 购买的坐骑名
     */
    private SpannableString getBuyMountSpan(final int strRes, MountListResult.MountItem mountItem) {
        // Only the first occurrence of the name is coloured. Example: a template "Buy %s?" with
        // name "Comet" gives "Buy Comet?", headPos 4 and trailPos 9, so the span covers exactly
        // "Comet".
        final String str = String.format(getString(strRes), mountItem.getName());
        SpannableString spanStr = new SpannableString(str);
        int headPos = str.indexOf(mountItem.getName());
        int trailPos = headPos + mountItem.getName().length();
        spanStr.setSpan(new ForegroundColorSpan(Color.parseColor("#ffff8800")), headPos, trailPos,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanStr;
    }

    private void initViews() {
        mRefreshLayout = (RefreshLoadLayout) findViewById(R.id.refresh_load_layout);
        // 12dp of horizontal padding on each side of the list.
        mRefreshLayout.setPadding(DisplayUtils.dpToPx(12), 0, DisplayUtils.dpToPx(12), 0);
        mRefreshLayout.setRefreshListener(this);
        mRefreshLayout.setLoadingText(this.getResources().getString(R.string.loading_mount_info));
        mRefreshLayout.setFailedHint(this.getResources().getString(R.string.request_my_mount_info_fail));

        ListView listView = mRefreshLayout.getListView();
        final View headerView = View.inflate(this, R.layout.layout_mount_mall_list_header_view, null);
        // Header is added before setAdapter, which older ListView versions require.
        listView.addHeaderView(headerView);
        listView.setHeaderDividersEnabled(false);
        mMountListAdapter = new MountItemAdapter();
        listView.setAdapter(mMountListAdapter);

        // Adapter must exist first, because updateMountMall skips rebinding while it is null; with
        // an empty cache the list stays empty until the refresh started in onPrepared.
        updateMountMall();
    }

    /**
     * 购买坐骑
     *
     * @param mountItem
     */
    private void requestBuyMount(final MountListResult.MountItem mountItem) {
        // Loading indicator is shown before the login check runs.
        ToastUtil.showLoading(this, getResources().getString(R.string.buying_mount_prompt_txt));
        final String token = (String) CacheUtils.getObjectCache().get("AccessToken");
        // Purchase needs both a logged-in state and a non-empty access token from the object
        // cache; otherwise the login screen opens instead.
        if (!LoginHelper.isLoggedIn() || StringUtils.isEmpty(token)) {
            AppHelper.startLoginActivity(this);
            return;
        }
        MountRequest.buyMount(token, mountItem.getId()).execute(new RequestCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult listener) {
                // Local coin balance is adjusted first, so the success prompt and later coin
                // checks see the new balance even if no refresh follows.
                updateUserFinance(mountItem);
                if (isConnected()) {
                    GiftSender.refreshUserInfo(MountMallActivity.this, true, false, false, false, true, false);
                }
                ToastUtil.dismissLoading();
                // The callback can arrive after the user left this screen, so the prompt is shown
                // only while this activity is on top.
                if (ActivityStack.getInstance().isCurrentActivity(MountMallActivity.this)) {
                    SpannableString spanString = getBuyMountSpan(R.string.success_to_buy_mount, mountItem);
                    showPromptDialog(spanString, R.string.confirm, null);
                }
                // The numeric argument tells the buy events apart: 0 for the click, 1 for success,
                // 2 for failure.
                StatisticsHelper.recordEventWithLabel("livemenu", "issue", "store-page-vehicles-buy", 1L, mountItem.getName());
            }

            @Override
            public void onFailure(BaseResult listener) {
                // Only failure code 30412 triggers a user-info refresh; any other failure just
                // hides the loading indicator.
                if (30412 == listener.getCode() && isConnected()) {
                    GiftSender.refreshUserInfo(MountMallActivity.this, true, false, false, false, true, false);
                }
                ToastUtil.dismissLoading();
                StatisticsHelper.recordEventWithLabel("livemenu", "issue", "store-page-vehicles-buy", 2L, mountItem.getName());
            }
        });
    }

    /**
     * 显示坐骑购买对话框
     *
     * @param buttonTxt
     * @param listener
     * @param mountItem
     */
    final void showMountBuyDialog(final int buttonTxt, UpgradeVipDialog.OnUpgradeListener listener,
            MountListResult.MountItem mountItem) {
        // Same on-top guard as showPromptDialog, so no dialog is attached to a screen the user has
        // left.
        if (ActivityStack.getInstance().isCurrentActivity(this)) {
            UpgradeVipDialog dialog = new UpgradeVipDialog(this, mountItem, listener);
            // Body text is the confirmation template with the mount name highlighted; the button
            // label comes from the buttonTxt resource.
            dialog.setCoinText(getBuyMountSpan(R.string.sure_to_buy_mount, mountItem));
            dialog.setSureText(getResources().getString(buttonTxt));
            dialog.show();
        }
    }

    /**
     * 显示指令提示窗口
     *
     * @param str
     * @param buttonTxt
     * @param listener
     */
    final void showPromptDialog(final CharSequence str, final int buttonTxt,
            final BuyVipPromptDialog.OnSureListener listener) {
        // Dialogs appear only while this activity is current; listener may be null for a prompt
        // that only needs dismissing.
        if (ActivityStack.getInstance().isCurrentActivity(this)) {
            BuyVipPromptDialog buyVipPromptDailog = new BuyVipPromptDialog(this, listener);
            buyVipPromptDailog.showSureButton();
            buyVipPromptDailog.setPromptText(str);
            buyVipPromptDailog.setSureText(getResources().getString(buttonTxt));
            buyVipPromptDailog.show();
        }
    }

    /**
     * 同步用户FINACIAL
     *
     * @param mountItem
     */
    private void updateUserFinance(final MountListResult.MountItem mountItem) {
        if (!LoginHelper.isLoggedIn()) {
            return;
        }
        Finance finance = UserInfoHelper.getUserInfo().getData().getFinance();
        // Deducts the price and adds it to the spend total. Example: 500 coins and price 120 give
        // a balance of 380, and the total spent grows by 120.
        finance.setCoinCount(finance.getCoinCount() - mountItem.getPrice());
        finance.setCoinSpendTotal(finance.getCoinSpendTotal() + mountItem.getPrice(), true);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide refresh_load_layout before initViews looks it up.
        setContentView(R.layout.refresh_load_layout);
        initViews();
    }

    @Override
    public void onMountMallChanged() {
        // Invoked by requestMountMall on whichever activity is on top, so a fresh fetch redraws
        // this list when it is showing.
        updateMountMall();
    }

    @Override
    protected void onPrepared() {
        // Begins a refresh on the layout, which has this activity registered as its
        // RefreshListener.
        mRefreshLayout.startRefreshing();
    }

    @Override
    public void onRefreshStarted(View arg0) {
        // With a cached list, pulling to refresh only rebinds from the cache and makes no network
        // call.
        if (CacheUtils.getObjectCache().contains("MountMall")) {
            updateMountMall();
        } else {
            requestMountMall();
        }
    }

    /**
     * 坐驾商城列表
     */
    public void requestMountMall() {
        MountRequest.getMountMall().execute(new RequestCallback() {
            @Override
            public void onSuccess(final BaseResult listener) {
                // Raw RequestCallback, so the cast relies on getMountMall delivering a
                // MountListResult.
                MountListResult result = (MountListResult) listener;
                mRefreshLayout.onRefreshComplete(true);
                // Cached before notifying, so updateMountMall can find the new entry.
                CacheUtils.getObjectCache().put("MountMall", result);
                // Only the top activity is notified; if that is another screen, this list changes
                // only when onRefreshStarted or onMountMallChanged next runs.
                if (ActivityStack.getInstance().getCurrentActivity() instanceof MountMallListener) {
                    ((MountMallListener) ActivityStack.getInstance().getCurrentActivity()).onMountMallChanged();
                }
            }

            @Override
            public void onFailure(final BaseResult listener) {
                // A failed fetch completes the refresh as failed and leaves the cache and the
                // current list untouched.
                mRefreshLayout.onRefreshComplete(false);
            }
        });
    }

    public void updateMountMall() {
        // Refresh is always completed as successful here, even when nothing is cached.
        mRefreshLayout.onRefreshComplete(true);
        if (CacheUtils.getObjectCache().contains("MountMall") && null != mMountListAdapter) {
            mMountMallList = ((MountListResult) CacheUtils.getObjectCache().get("MountMall")).getDataList();
            mMountListAdapter.notifyDataSetChanged();
        }
    }

    final class MountItemAdapter extends BaseListAdapter {

        @Override
        public int getCount() {
            return mMountMallList == null ? 0 : mMountMallList.size();
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            // Position is an adapter position; the ListView handles the header row itself.
            final MountListResult.MountItem mountItem = mMountMallList.get(position);
            ItemViewHolder viewHolder;
            // New rows are inflated once and their child views are kept in a holder stored as the
            // tag; recycled rows reuse that holder.
            if (null == convertView) {
                convertView = View.inflate(MountMallActivity.this, R.layout.layout_mount_item, null);

                viewHolder = new ItemViewHolder();
                viewHolder.picView = (ImageView) convertView.findViewById(R.id.id_mount_pic);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.id_mount_name);
                viewHolder.priceView = (TextView) convertView.findViewById(R.id.id_mount_price);
                viewHolder.buyButton = (Button) convertView.findViewById(R.id.id_button_buy);
                viewHolder.vipTabView = convertView.findViewById(R.id.id_vip_mount_tab);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ItemViewHolder) convertView.getTag();
            }

            // img_room_def is the placeholder image for the mount picture.
            ImageHelper.loadImage(viewHolder.picView, mountItem.getPicUrl(), Integer.MAX_VALUE, Integer.MAX_VALUE,
                    R.drawable.img_room_def);
            viewHolder.nameView.setText(mountItem.getName());
            viewHolder.priceView.setText(String.format(MountMallActivity.this.getString(R.string.mount_price_format),
                    mountItem.getPrice()));
            // INVISIBLE rather than GONE keeps the tag's space, so rows keep the same layout with
            // or without it.
            viewHolder.vipTabView.setVisibility(mountItem.isVipMount() ? View.VISIBLE : View.INVISIBLE);
            // The listener is set on every bind, so a recycled row always acts on the item it
            // currently shows.
            viewHolder.buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    StatisticsHelper.recordEventWithLabel("livemenu", "click", "store-page-vehicles-buy", 0L, mountItem.getName());
                    // Checks run in order: login, then the VIP requirement, then coins, and only
                    // then the confirm dialog.
                    if (!LoginHelper.isLoggedIn()) {
                        AppHelper.startLoginActivity(MountMallActivity.this);
                        return;
                    }
                    // Missing user info is treated as no VIP.
                    VipType vipType = UserInfoHelper.getUserInfo() == null ?
                            VipType.NONE : UserInfoHelper.getUserInfo().getData().getVipType();
                    if (mountItem.isVipMount() && vipType == VipType.NONE) {
                        showPromptDialog(getResources().getString(R.string.only_vip_can_by_mount), R.string.confirm, null);
                        return;
                    }
                    if (!UserInfoHelper.hasEnoughCoins(mountItem.getPrice())) {
                        // Sure button opens the payment screen instead of buying.
                        showPromptDialog(getResources().getString(R.string.money_not_enough, mountItem.getName()),
                                R.string.recharge_now, new BuyVipPromptDialog.OnSureListener() {
                                    @Override
                                    public void onSure() {
                                        AppHelper.startPayActivity(MountMallActivity.this);
                                    }
                                });
                        return;
                    }
                    showMountBuyDialog(R.string.buy, mListener, mountItem);
                }
            });

            return convertView;
        }

        /**
         * Holds a row's child views so binding avoids repeated findViewById lookups.
         */
        private final class ItemViewHolder {
            private ImageView picView;
            private TextView nameView;
            private TextView priceView;
            private Button buyButton;
            private View vipTabView;
        }
    }
}
