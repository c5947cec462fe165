/*
 * Shows the user's owned mounts as a pull-to-refresh list and lets them renew a mount, make it
 * current, clear the current one or delete it. On create it asks the server for the time, and once
 * the screen is prepared it starts a refresh that fetches the owned-mount map. That map is joined
 * with the mount catalog held in the object cache to fill mMyMountList. Rows compare each expiry
 * with the server time in mCurMillis, so day counts and state buttons appear only after the time
 * request succeeds. Each action opens a confirm dialog first, then sends a request whose success
 * handler updates local state and fetches the list again.
 */
package com.brirovio.android.beauty.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lansabex.android.sdk.lib.util.SdkInitializer;
import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.lansabex.android.sdk.lib.request.RequestBuilder;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.ActivityStack;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.model.Finance;
import com.brirovio.android.beauty.lib.model.MountListResult;
import com.brirovio.android.beauty.lib.model.MountListResult.MountItem;
import com.brirovio.android.beauty.lib.model.MyMountResult;
import com.brirovio.android.beauty.lib.model.TimeStampResult;
import com.brirovio.android.beauty.lib.request.MountRequest;
import com.brirovio.android.beauty.lib.request.PublicInformRequest;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.brirovio.android.beauty.lib.ui.BaseSlideClosableActivity;
import com.brirovio.android.beauty.lib.util.AppHelper;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.GiftSender;
import com.brirovio.android.beauty.lib.util.ImageHelper;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.lib.util.ToastUtil;
import com.brirovio.android.beauty.lib.util.UserInfoHelper;
import com.brirovio.android.beauty.lib.widget.BaseListAdapter;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.listener.RefreshListener;
import com.brirovio.android.beauty.widget.UpgradeVipDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyMountActivity extends BaseSlideClosableActivity implements RefreshListener {
    /**
     * Radix used to parse the server time string, which arrives as hexadecimal.
     */
    private static final int HEX = 16;
    private static final int INVALID_MOUNT_ID = -1;
    private RefreshLoadLayout mRefreshView;
    private static final String CUR_MOUNT = "curr";
    /**
     * Owned mounts in display order, backing the adapter; rebuilt from the cached catalog after
     * each successful fetch.
     */
    List<MountItem> mMyMountList = new ArrayList<MountItem>();
    /**
     * Id of the mount in use, or -1 when none is set; the row whose id matches gets the unset
     * button instead of set-default.
     */
    long mCurMountId = -1;
    /**
     * Server time in milliseconds; 0 means the time request has not succeeded yet, and rows then
     * skip the expiry text and both state buttons.
     */
    long mCurMillis = 0;
    private BaseListAdapter mMountListAdapter = new BaseListAdapter() {
        @Override
        public int getCount() {
            return mMyMountList.size();
        }

        @Override
        public View getView(int nPosition, View convertView, ViewGroup parent) {
            // A new row inflates its layout once and keeps its looked-up child views in the tag,
            // so recycled rows skip the lookups.
            if (null == convertView) {
                convertView = View.inflate(MyMountActivity.this, R.layout.layout_my_mount_item, null);
                MountItemHolder holder = new MountItemHolder();
                holder.bindViews(convertView);
                convertView.setTag(holder);
            }
            final MountItem item = mMyMountList.get(nPosition);
            MountItemHolder holder = (MountItemHolder) convertView.getTag();
            ImageHelper.loadImage(holder.pic, item.getPicUrl(), Integer.MAX_VALUE, Integer.MAX_VALUE,
                    R.drawable.img_room_def);
            holder.name.setText(item.getName());
            // Deleting is reached only through a long press on the picture, because the delete
            // button is hidden below.
            holder.pic.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showMountDeleteDialog(item);
                    return true;
                }
            });
            holder.renewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The balance is checked before the renew dialog; without enough coins the
                    // user gets a toast and is sent to the pay screen instead.
                    if(!UserInfoHelper.hasEnoughCoins(item.getPrice())){
                        ToastUtil.show(getString(R.string.money_not_enough), Toast.LENGTH_SHORT);
                        AppHelper.startPayActivity(MyMountActivity.this);
                    }else{
                        showMountRenewDialog(item);
                    }
                }
            });
            // Recycled rows keep the visibility an earlier item gave them, so all three buttons
            // are hidden first and only the one that applies is shown again.
            holder.unsetButton.setVisibility(View.GONE);
            holder.setDefaultButton.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.GONE);
            if (mCurMillis != 0) {
                if (item.getEffectiveTime() > mCurMillis) {
                    // Days left are counted as whole days plus one: 36 hours left is 129,600,000
                    // ms, which divided by 86,400,000 gives 1, so 2 days are shown.
                    int effectiveDate = (int) ((item.getEffectiveTime() - mCurMillis) / (24 * 3600 * 1000)) + 1;
                    holder.effectiveDate.setText(String.format(getString(R.string.effective_time), effectiveDate));
                    // Only an unexpired mount can be set or unset; the current one offers unset
                    // and every other one offers set-default.
                    if (item.getId()== mCurMountId) {
                        holder.unsetButton.setVisibility(View.VISIBLE);
                        holder.unsetButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showUnSetDialog(item);
                            }
                        });
                    } else {
                        holder.setDefaultButton.setVisibility(View.VISIBLE);
                        holder.setDefaultButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showSetDefaultDialog(item);
                            }
                        });
                    }
                } else {
                    // An expired mount shows the out-of-date text and no state button.
                    setOutOfDateSpan(holder.effectiveDate);
                }
            }
            return convertView;
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refresh_load_layout);
        initViews();
        // The time request and the list fetch started in onPrepared are independent, so they may
        // finish in either order; each one redraws the list when it lands.
        requestServerTimeStamp();
    }

    @Override
    protected void onPrepared() {
        // The first load goes through the pull-to-refresh view rather than calling requestMyMount
        // directly.
        mRefreshView.startRefreshing();
    }

    private void initViews() {
        mRefreshView = (RefreshLoadLayout) findViewById(R.id.refresh_load_layout);
        mRefreshView.setRefreshListener(this);
        ListView listView = mRefreshView.getListView();
        View headerView = View.inflate(this, R.layout.layout_my_mount_header_view, null);
        View footerView = View.inflate(this, R.layout.layout_my_mount_foot_view, null);
        // Header and footer are added before the adapter is set, and their dividers are turned off
        // so only item rows get separators.
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);
        listView.setDividerHeight(1);
        listView.setDivider(getResources().getDrawable(R.drawable.my_mount_list_divider));
        listView.setAdapter(mMountListAdapter);
        findViewById(R.id.id_buy_new_mount_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyMountActivity.this, MountMallActivity.class);
                startActivity(intent);
                // This screen is closed rather than kept on the back stack behind the mall.
                finish();
            }
        });
    }

    @Override
    public void onRefreshStarted(View view) {
        requestMyMount();
    }

    private void requestMyMount() {
        // The token comes from the object cache under the AccessToken key; this fetch also runs
        // after each successful action below.
        String accessToken = (String) CacheUtils.getObjectCache().get("AccessToken");
        MountRequest.getMyMount(accessToken).execute(new RequestCallback() {
            @Override
            public void onSuccess(BaseResult result) {
                MyMountResult myMountResult = (MyMountResult) result;
                // The refresh indicator is stopped even when the screen is no longer current; only
                // the list processing is skipped then.
                mRefreshView.onRefreshComplete(true);
                if (ActivityStack.getInstance().isCurrentActivity(MyMountActivity.this)) {
                    processMyMountResult(myMountResult);
                }
            }

            @Override
            public void onFailure(BaseResult result) {
                mRefreshView.onRefreshComplete(false);
            }
        });
    }

    private void requestServerTimeStamp() {
        PublicInformRequest.getTimeStamp().execute(new RequestCallback() {
            @Override
            public void onSuccess(BaseResult result) {
                TimeStampResult mountResult = (TimeStampResult) result;
                if (ActivityStack.getInstance().isCurrentActivity(MyMountActivity.this)) {
                    // The parsed value is scaled by 1000 and one second is added: "a" parses to
                    // 10, which gives 11,000 ms. The adapter is then redrawn so rows can show
                    // their expiry.
                    mCurMillis = Long.parseLong(mountResult.getData(), HEX)*1000+1000;
                    mMountListAdapter.notifyDataSetChanged();
                }
            }

            // A failed time request leaves mCurMillis at 0, so rows go on showing no expiry and no
            // state buttons.
            @Override
            public void onFailure(BaseResult result) {

            }
        });
    }

    /**
     * Joins the owned-mount map with the catalog cached under MountMall. The map is keyed by mount
     * id as a string, with the expiry time as the value, plus a curr key that holds the current
     * mount id. Catalog order decides display order. Nothing changes when the catalog is not
     * cached, and a null map leaves the list cleared without a redraw.
     */
    private void processMyMountResult(MyMountResult result) {
        if (CacheUtils.getObjectCache().contains("MountMall")) {
            mMyMountList.clear();

            List<MountItem> mountLists = ((MountListResult) CacheUtils.getObjectCache().get("MountMall"))
                    .getDataList();
            HashMap<String, Long> myMountLists = result.getData().getCars();
            if (null != myMountLists) {
                for (MountItem mountItem : mountLists) {
                    if (myMountLists.containsKey(String.valueOf(mountItem.getId()))) {
                        // The expiry is written into the catalog item itself, which is then added
                        // to the displayed list.
                        mountItem.setEffectiveTime(myMountLists.get(String.valueOf(mountItem.getId())));
                        mMyMountList.add(mountItem);
                    }
                }
                // The curr key is read apart from the id keys; when it is absent, mCurMountId
                // keeps its previous value.
                if (myMountLists.containsKey(CUR_MOUNT)) {
                    mCurMountId = myMountLists.get(CUR_MOUNT);
                }
                mMountListAdapter.notifyDataSetChanged();
            }

        }
    }

    final void setOutOfDateSpan(TextView effectiveDate) {
        String already = getString(R.string.already_out_of_date);
        effectiveDate.setText(already);
    }

    private void requestBuyMount(final MountItem item) {
        String accessToken = (String) CacheUtils.getObjectCache().get("AccessToken");
        MountRequest.buyMount(accessToken, item.getId()).execute(new RequestCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult baseResult) {
                // The local balance is adjusted at once, without waiting for the user info refresh
                // below.
                setUserFinance(item);
                if (isConnected()) {
                    GiftSender.refreshUserInfo(MyMountActivity.this, false, false, false, false, false, false);
                }
                // The list is fetched again only while this screen is current and a connection
                // exists.
                if (ActivityStack.getInstance().isCurrentActivity(MyMountActivity.this) && isConnected()) {
                    requestMyMount();
                }
            }

            @Override
            public void onFailure(BaseResult baseResult) {
                // Only this one result code triggers a user info refresh on failure; other
                // failures are ignored.
                if (baseResult.getCode() == 30412 && isConnected()) {
                    GiftSender.refreshUserInfo(MyMountActivity.this, false, false, false, false, false, false);
                }
            }
        });
    }

    private void requestDelMount(final MountItem item) {
        String accessToken = UserInfoHelper.getAccessToken();
        long mountId = item.getId();
        // The token and mount id are passed as positional arguments, and qd is taken from the SDK
        // config entry f.
        RequestBuilder<BaseResult> builder = new RequestBuilder<BaseResult>(BaseResult.class, ApiUrls.getBaseUrl(), "shop/del_car");
        builder.addArgument(accessToken).addArgument(mountId).addParam("qd", SdkInitializer.Config.getParams().get("f"))
                .execute(new RequestCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult baseResult) {
                if (ActivityStack.getInstance().isCurrentActivity(MyMountActivity.this)) {
                    // The row is removed locally so the list updates at once, then the full list
                    // is fetched again.
                    removeMountFromMyMountList(item.getId());
                    requestMyMount();
                }
            }

            @Override
            public void onFailure(BaseResult baseResult) {
            }
        });
    }

    private void requestSetDefaultMount(final MountItem item) {
        String accessToken = UserInfoHelper.getAccessToken();
        long mountId = item.getId();
        RequestBuilder<BaseResult> builder = new RequestBuilder<BaseResult>(BaseResult.class, ApiUrls.getBaseUrl(), "shop/set_curr_car");
        builder.addArgument(accessToken).addArgument(mountId).addParam("qd", SdkInitializer.Config.getParams().get("f"))
                .execute(new RequestCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult baseResult) {
                if (ActivityStack.getInstance().isCurrentActivity(MyMountActivity.this)) {
                    // The new current id is applied locally so rows swap buttons at once, before
                    // the fetch returns.
                    mCurMountId = item.getId();
                    mMountListAdapter.notifyDataSetChanged();
                    requestMyMount();
                }
            }

            @Override
            public void onFailure(BaseResult baseResult) {
            }
        });
    }

    private void requestUnSetMount() {
        String accessToken = UserInfoHelper.getAccessToken();
        RequestBuilder<BaseResult> builder = new RequestBuilder<BaseResult>(BaseResult.class, ApiUrls.getBaseUrl(), "shop/unset_curr_car");
        builder.addArgument(accessToken).addParam("qd", SdkInitializer.Config.getParams().get("f"))
                .execute(new RequestCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult baseResult) {
                if (ActivityStack.getInstance().isCurrentActivity(MyMountActivity.this)) {
                    // -1 means no current mount, so every unexpired row then offers set-default.
                    mCurMountId = -1;
                    mMountListAdapter.notifyDataSetChanged();
                    requestMyMount();
                }
            }

            @Override
            public void onFailure(BaseResult baseResult) {
            }
        });
    }

    /**
     * Runs only for a logged-in user. It subtracts the price from the coin count and adds it to
     * the spend total, so 500 coins and a price of 120 leave 380.
     */
    private void setUserFinance(MountItem item) {
        if (LoginHelper.isLoggedIn()) {
            Finance finance = UserInfoHelper.getUserInfo().getData().getFinance();
            finance.setCoinCount(finance.getCoinCount() - item.getPrice());
            finance.setCoinSpendTotal(finance.getCoinSpendTotal() + item.getPrice(), true);
        }
    }

    private void removeMountFromMyMountList(long id) {
        // Removes only the first row with that id and redraws; nothing happens when the id is
        // absent.
        for (int index = 0; index < mMyMountList.size(); index++) {
            if (mMyMountList.get(index).getId() == id) {
                mMyMountList.remove(index);
                mMountListAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Formats the set-default message with the mount name and colours the first place the name
     * appears in pink.
     */
    private SpannableString getSelectDefaultDialogSpan(MountItem item) {
        String defaultMountSpan = String.format(getString(R.string.set_default_mount), item.getName());
        SpannableString spanString = new SpannableString(defaultMountSpan);
        int pinkStart = defaultMountSpan.indexOf(item.getName());
        int pinkEnd = pinkStart + item.getName().length();
        ForegroundColorSpan pinkSpan = new ForegroundColorSpan(getResources().getColor(R.color.pink));
        spanString.setSpan(pinkSpan, pinkStart, pinkEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString;
    }
    /**
     * Built the same way as the set-default text, but from the unset message.
     */
    private SpannableString getUnsetDialogSpan(MountItem item) {
        String defaultMountSpan = String.format(getString(R.string.unset_mount), item.getName());
        SpannableString spanString = new SpannableString(defaultMountSpan);
        int pinkStart = defaultMountSpan.indexOf(item.getName());
        int pinkEnd = pinkStart + item.getName().length();
        ForegroundColorSpan pinkSpan = new ForegroundColorSpan(getResources().getColor(R.color.pink));
        spanString.setSpan(pinkSpan, pinkStart, pinkEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString;
    }

    /**
     * The price text is the number followed by the currency label, for example 120 and then the
     * label. The name is coloured pink, and the first match of the price text is coloured orange.
     */
    private SpannableString getRenewSpan(MountItem item) {
        String price = item.getPrice() + getString(R.string.star_money);
        String text = String.format(getString(R.string.renew_message), item.getName(),
                price);
        SpannableString spanString = new SpannableString(text);
        int pinkStart = text.indexOf(item.getName());
        int pinkEnd = pinkStart + item.getName().length();
        ForegroundColorSpan pinkSpan = new ForegroundColorSpan(getResources().getColor(R.color.pink));
        spanString.setSpan(pinkSpan, pinkStart, pinkEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int orangeStart = text.indexOf(price);
        int orangeEnd = orangeStart + price.length();
        ForegroundColorSpan orangeSan = new ForegroundColorSpan(getResources().getColor(R.color.orange));
        spanString.setSpan(orangeSan, orangeStart, orangeEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString;
    }

    /**
     * Built the same way, from the delete message, with the mount name in pink.
     */
    private SpannableString getDeleteMountSpan(MountItem item) {
        String deleteMountSpan = String.format(getString(R.string.delete_mount), item.getName());
        int pinkStart = deleteMountSpan.indexOf(item.getName());
        int pinkEnd = pinkStart + item.getName().length();
        SpannableString spanString = new SpannableString(deleteMountSpan);
        ForegroundColorSpan pinkSpan = new ForegroundColorSpan(getResources().getColor(R.color.pink));
        spanString.setSpan(pinkSpan, pinkStart, pinkEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString;
    }

    /**
     * UpgradeVipDialog serves here as a confirm dialog. It holds the item and hands it back as
     * extraObject when the user confirms, and the message span replaces its coin text.
     */
    final void showMountRenewDialog(final MountItem item) {
        UpgradeVipDialog renewDialog = new UpgradeVipDialog(this, item, new UpgradeVipDialog.OnUpgradeListener() {
            @Override
            public void onUpgrade(Object extraObject) {
                MountItem item = (MountItem) extraObject;
                requestBuyMount(item);
            }
        });
        renewDialog.setCoinText(getRenewSpan(item));
        renewDialog.show();
    }
    final void showSetDefaultDialog(final MountItem item) {
        UpgradeVipDialog renewDialog = new UpgradeVipDialog(this, item, new UpgradeVipDialog.OnUpgradeListener() {
            @Override
            public void onUpgrade(Object extraObject) {
                MountItem item = (MountItem) extraObject;
                requestSetDefaultMount(item);
            }
        });
        renewDialog.setCoinText(getSelectDefaultDialogSpan(item));
        renewDialog.show();
    }
    /**
     * The item is used only for the message; the unset request sends just the token and no mount
     * id.
     */
    final void showUnSetDialog(final MountItem item) {
        UpgradeVipDialog renewDialog = new UpgradeVipDialog(this, item, new UpgradeVipDialog.OnUpgradeListener() {
            @Override
            public void onUpgrade(Object extraObject) {
                requestUnSetMount();
            }
        });
        renewDialog.setCoinText(getUnsetDialogSpan(item));
        renewDialog.show();
    }
    final void showMountDeleteDialog(final MountItem item) {
        UpgradeVipDialog deleteDialog = new UpgradeVipDialog(this, item, new UpgradeVipDialog.OnUpgradeListener() {
            @Override
            public void onUpgrade(Object extraObject) {
                MountItem mountItem = (MountItem) extraObject;
                requestDelMount(mountItem);
            }
        });
        deleteDialog.setCoinText(getDeleteMountSpan(item));
        deleteDialog.show();
    }

    /**
     * Child views of one row, filled once by bindViews and reused whenever the row is recycled.
     */
    final class MountItemHolder{
        private ImageView pic;
        private TextView name;
        private TextView deleteButton;
        private TextView setDefaultButton;
        private TextView renewButton;
        private TextView effectiveDate;
        private TextView unsetButton;

        public final void bindViews(View view) {
            pic = (ImageView) view.findViewById(R.id.id_mount_pic);
            name = (TextView) view.findViewById(R.id.id_mount_name);
            deleteButton = (TextView) view.findViewById(R.id.id_delete);
            setDefaultButton = (TextView) view.findViewById(R.id.id_set_default);
            renewButton = (TextView) view.findViewById(R.id.id_renew);
            effectiveDate = (TextView) view.findViewById(R.id.id_effective_date);
            unsetButton = (TextView) view.findViewById(R.id.id_unset_mount);

        }
    }
}
