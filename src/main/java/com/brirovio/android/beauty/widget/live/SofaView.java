/*
 * Four-seat sofa panel for the live room. Seat data is kept per room id in a map shared through
 * the object cache under "SofaData". It is filled by the room_sofa request or by sofa-notify
 * events, and every update redraws the seats. Tapping a seat opens a GrabSofaDialog priced for
 * that seat; confirming calls back onGrabSofaRequest. That method deducts coins locally and sends
 * the grab request, then re-fetches the seat list on success or restores the coins on failure. The
 * panel also exposes helpers that read, animate and reset its bottom margin.
 */
package com.brirovio.android.beauty.widget.live;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansabex.android.sdk.lib.util.SdkInitializer;
import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.lansabex.android.sdk.lib.request.RequestBuilder;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.activity.LiveActivity;
import com.brirovio.android.beauty.lib.ActivityStack;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.config.StatKeys;
import com.brirovio.android.beauty.lib.event.DataListener;
import com.brirovio.android.beauty.lib.event.EventCenter;
import com.brirovio.android.beauty.lib.event.EventData;
import com.brirovio.android.beauty.lib.event.EventType;
import com.brirovio.android.beauty.lib.model.Finance;
import com.brirovio.android.beauty.lib.model.SofaListResult;
import com.brirovio.android.beauty.lib.model.SofaListResult.Data;
import com.brirovio.android.beauty.lib.model.UserInfoResult;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.brirovio.android.beauty.lib.ui.LiveRoomState;
import com.brirovio.android.beauty.lib.util.GiftSender;
import com.brirovio.android.beauty.lib.util.AppHelper;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.ImageHelper;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.lib.util.SlideAnimations;
import com.brirovio.android.beauty.lib.util.ToastUtil;
import com.brirovio.android.beauty.lib.util.VipLevelUtil;
import com.brirovio.android.beauty.lib.widget.RoundImageView;
import com.brirovio.android.beauty.lib.widget.strings.CommonStrings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 抢座布局
 */
public class SofaView extends RelativeLayout implements View.OnClickListener, DataListener, GrabSofaDialog.OnGrabSofaRequestListener {
    // 4个座位的整体布局
    private LinearLayout seatsLayout;
    /**
     * Maps a room id to that room's seat data; it is taken from the object cache in
     * onFinishInflate, or created empty, and written back to the cache after each update.
     */
    private Map<Long, Data> sofaDataMap;

    /**
     * The open grab dialog, kept so that a seat refresh closes any dialog opened against older
     * seat data.
     */
    private GrabSofaDialog grabDialog;

    public SofaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 刷新抢座状态
     */
    public final void refreshSeats() {

        // Does nothing before inflation has built the seat rows; the current room must already
        // have an entry in sofaDataMap, which every caller puts or checks first.
        if (seatsLayout != null) {
            if (grabDialog != null && grabDialog.isShowing()) {
                grabDialog.dismiss();
                grabDialog = null;
            }
            // One flag per seat: seats marked in the first pass get a user drawn, and the second
            // pass resets every unmarked seat to the empty look.
            boolean[] seatOccupied = new boolean[4];
            Data roomSofaData = sofaDataMap.get(LiveRoomState.getRoomId());
            List<Data.Sofa> sofaList = roomSofaData.getSofaList();
            List<Data.User> userList = roomSofaData.getUserList();
            if (sofaList != null) {
                for (Data.Sofa sofa : sofaList) {
                    // The code expects sofa ids 1 to 4, mapped to child index id minus one, e.g.
                    // id 3 is the third row.
                    SeatHolder seatHolder = (SeatHolder) seatsLayout.getChildAt(sofa.getId() - 1).getTag();
                    if (userList != null) {
                        // A listed seat counts as occupied only when the user list is present;
                        // with a null user list, every seat is drawn as empty. The user whose id
                        // equals the seat's user id supplies the nickname, avatar, level icon and
                        // VIP badge.
                        seatOccupied[sofa.getId() - 1] = true;
                        // 在userList中查找坐在该座位的用户
                        for (Data.User user : userList) {
                            if (user.getId() == sofa.getUserId()) {
                                seatHolder.statusText.setText(user.getNickName());
                                seatHolder.grabButton.setText(getResources().getString(R.string.grab_sofa));
                                seatHolder.grabButton.setBackgroundResource(R.drawable.img_grab_sofa_btn_bg);
                                //加载用户头像
                                ImageHelper.loadImage(seatHolder.headImage, user.getPic(), Integer.MAX_VALUE, Integer.MAX_VALUE, R.drawable.default_user_bg);
                                seatHolder.levelIcon.setVisibility(View.VISIBLE);
                                // The level icon is derived in steps: total coin spend gives a VIP
                                // level, that level's number gives a rank, and the rank picks the
                                // drawable.
                                seatHolder.levelIcon.setImageResource(VipLevelUtil.getLevelByRank((int) VipLevelUtil.getVipLevel(user.getFinance().getCoinSpendTotal()).getLevel()));
                                seatHolder.vipIcon.setVisibility(View.VISIBLE);
                                // VIP badge: hidden for NONE, the normal badge for COMMON_VIP, the
                                // trial badge for TRIAL_VIP, and the extreme badge for any other
                                // type.
                                if (user.getVipType() == StatKeys.VipType.NONE) {
                                    seatHolder.vipIcon.setVisibility(View.GONE);
                                } else if (user.getVipType() == StatKeys.VipType.COMMON_VIP) {
                                    seatHolder.vipIcon.setImageResource(R.drawable.img_vip_normal);
                                } else if (user.getVipType() == StatKeys.VipType.TRIAL_VIP) {
                                    seatHolder.vipIcon.setImageResource(R.drawable.img_trial_vip);
                                } else {
                                    seatHolder.vipIcon.setImageResource(R.drawable.img_vip_extreme);
                                }
                            }
                        }
                    }
                }
            }

            // 空位
            for (int i = 0; i < seatOccupied.length; i++) {
                if (!seatOccupied[i]) {
                    // Empty seats show the empty text, the occupy button style and the default
                    // seat image, and hide the level icon.
                    SeatHolder seatHolder = (SeatHolder) seatsLayout.getChildAt(i).getTag();
                    seatHolder.statusText.setText(getResources().getString(R.string.sofa_empty));
                    seatHolder.grabButton.setText(getResources().getString(R.string.occupy_sofa));
                    seatHolder.grabButton.setBackgroundResource(R.drawable.img_occupy_sofa_btn_bg);
                    seatHolder.headImage.setImageResource(R.drawable.img_seats_default);
                    seatHolder.levelIcon.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public final void onGrabSofaRequest(final int sofaId, final long costPerTime) {
        // Reads the cached user info; the balance is checked against the cost before anything is
        // deducted or sent.
        UserInfoResult userInfo = (UserInfoResult) CacheUtils.getObjectCache().get("UserInfo");
        long coinCount = userInfo.getData().getFinance().getCoinCount();
        if (coinCount >= costPerTime) {
            final Finance finance = ((UserInfoResult) CacheUtils.getObjectCache().get("UserInfo")).getData().getFinance();
            // Balance and total spend are updated before the request is sent, and onFailure
            // reverses both; e.g. 500 coins at cost 100 drops to 400 now and returns to 500 if the
            // request fails.
            finance.setCoinCount(coinCount - costPerTime);
            finance.setCoinSpendTotal(finance.getCoinSpendTotal() + costPerTime, true);
            String accessToken = (String) CacheUtils.getObjectCache().get("AccessToken");
            long roomId = LiveRoomState.getRoomId();
            // The ratio argument is the cost in hundreds, using integer division: 250 gives 2, and
            // 99 gives 0.
            long ratio = costPerTime / 100;

            // The seat id is appended straight onto the endpoint path, e.g. seat 2 gives
            // "live/grab_sofa2". The token, room id and ratio are passed as arguments, and the
            // header value is read from the SDK config params.
            new RequestBuilder<BaseResult>(BaseResult.class, ApiUrls.getBaseUrl(), "live/grab_sofa" + sofaId).
                    addArgument(accessToken).
                    addArgument(roomId).
                    addArgument(ratio).
                    addHeader("qd", SdkInitializer.Config.getParams().get("f")).
                    execute(new RequestCallback<BaseResult>() {
                        @Override
                        public void onSuccess(BaseResult result) {
                            ToastUtil.show(R.string.job_done, 0);
                            Activity topActivity = ActivityStack.getInstance().getCurrentActivity();
                            if (topActivity instanceof LiveActivity) {
                                // User info is refreshed only when the top activity is the live
                                // activity; the seat list is fetched again in either case so the
                                // seats show the new occupant.
                                GiftSender.refreshUserInfo(getContext(), true, false, false, false, false, false);
                            }
                            requestSofaList();
                        }

                        @Override
                        public void onFailure(BaseResult result) {
                            finance.setCoinCount(finance.getCoinCount() + costPerTime);
                            finance.setCoinSpendTotal(finance.getCoinSpendTotal() - costPerTime, true);
                            int code = result.getCode();
                            // A result code of 30415 selects the live-closed message; any other
                            // code shows the generic failure message.
                            ToastUtil.show(code == 30415 ? R.string.live_closed_grab_failed : R.string.job_failed, 0);
                        }
                    });
        } else {
            // With too few coins, nothing is deducted; a toast is shown and the pay screen opens.
            ToastUtil.show(R.string.money_not_enough, 0);
            AppHelper.startPayActivity(getContext());
        }
    }


    /**
     * On success, the returned data replaces the current room's entry, the map is written to the
     * cache and the seats are redrawn; failures are ignored.
     */
    public final void requestSofaList() {
        long roomId = LiveRoomState.getRoomId();
        new RequestBuilder<SofaListResult>(SofaListResult.class, ApiUrls.getBaseUrl(),
                "public/room_sofa").addArgument(roomId).
                execute(new RequestCallback() {
                    @Override
                    public void onSuccess(BaseResult result) {
                        SofaListResult sofaListResult = (SofaListResult) result;
                        //保存到内存中
                        sofaDataMap.put(LiveRoomState.getRoomId(), sofaListResult.getData());
                        CacheUtils.getObjectCache().put("SofaData", sofaDataMap);
                        refreshSeats();
                    }

                    @Override
                    public void onFailure(BaseResult result) {
                    }
                });
    }

    /**
     * @return 抢座是否折叠
     */
    public final boolean isCollapsed() {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        // Collapsed means the bottom margin is exactly 0, so resetMargins leaves the view in the
        // collapsed state.
        return layoutParams.bottomMargin == 0;
    }

    /**
     * 还原抢座位置
     */
    public final void restorePosition() {
        SlideAnimations.slideBottomMargin(this);
    }

    /**
     * 恢复底部间隙
     */
    public final void resetMargins() {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        layoutParams.setMargins(0, 0, 0, 0);
        // requestLayout is needed for the changed margins to take effect.
        requestLayout();
    }


    @Override
    public void onClick(View v) {

        if (LoginHelper.isLoggedIn()) {
            // Without seat data for this room, a tap only starts a fetch; the user must tap again
            // after the data arrives.
            if (sofaDataMap == null || sofaDataMap.get(LiveRoomState.getRoomId()) == null) {
                ToastUtil.show(R.string.loading_sofa_info, 0);
                requestSofaList();
                return;
            }
            List<Data.Sofa> sofaList = sofaDataMap.get(LiveRoomState.getRoomId()).getSofaList();

            // The tag is the 1-based seat number set in onFinishInflate; the cost stays at 100
            // unless that seat is in the list, in which case its base spend is used.
            int sofaId = (int) v.getTag();
            long costPerTime = 100;
            if (sofaList != null) {
                for (Data.Sofa sofa : sofaList) {
                    if (sofa.getId() == sofaId) {
                        costPerTime = sofa.getBaseCoinSpend();
                    }
                }
            }
            // This view is passed as the listener, so confirming in the dialog calls
            // onGrabSofaRequest.
            grabDialog = new GrabSofaDialog(getContext(), sofaId, costPerTime, this);
            grabDialog.show();

        } else {

            AppHelper.showDialog(getContext(), CommonStrings.getCancelText(), CommonStrings.getHintText(), CommonStrings.getMuteText());
        }
    }


    @Override
    public void onDataChanged(EventType type, Object data) {
        if (EventType.MESSAGE_PARSE_LIVE_SOFA_NOTIFY.equals(type)) {
            Data roomSofaInfo = (Data) data;
            // A pushed update replaces the current room's entry as a whole; the payload must be a
            // Data object.
            sofaDataMap.put(LiveRoomState.getRoomId(), roomSofaInfo);
            CacheUtils.getObjectCache().put("SofaData", sofaDataMap);
            refreshSeats();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        seatsLayout = (LinearLayout) findViewById(R.id.id_sofa_seats_layout);
        // Builds four equal-width rows (width 0, weight 1). Each row keeps its SeatHolder as its
        // tag, and its user area carries the seat number 1 to 4 as its tag and acts as the click
        // target.
        for (int i = 0; i < 4; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            View inflate = View.inflate(getContext(), R.layout.layout_sofa_item_view, null);
            inflate.setTag(new SeatHolder(inflate));
            View btn = inflate.findViewById(R.id.id_item_user);
            btn.setTag(i + 1);
            btn.setOnClickListener(this);
            seatsLayout.addView(inflate, params);
        }

        // The cached map is reused, so seat data survives re-inflation; if the current room
        // already has data, the seats are drawn at once, otherwise they wait for a fetch or a
        // push.
        sofaDataMap = (Map<Long, Data>) CacheUtils.getObjectCache().get("SofaData");
        if (sofaDataMap == null) {
            sofaDataMap = new HashMap<>();
        }

        if (sofaDataMap.get(LiveRoomState.getRoomId()) != null) {
            refreshSeats();
        }

        EventCenter.getInstance().register(EventType.MESSAGE_PARSE_LIVE_SOFA_NOTIFY, this, EventData.getDefault());
    }

    /**
     * Holds the child views of one seat row so refreshSeats can reach them through the row's tag
     * without looking them up each time.
     */
    private final class SeatHolder {
        private ImageView levelIcon;
        private ImageView vipIcon;
        private RoundImageView headImage;
        private TextView statusText;
        private TextView grabButton;

        public SeatHolder(View container) {
            levelIcon = (ImageView) container.findViewById(R.id.id_sofa_user_level_icon);
            vipIcon = (ImageView) container.findViewById(R.id.id_vip_img);
            headImage = (RoundImageView) container.findViewById(R.id.id_sofa_user_head);
            statusText = (TextView) container.findViewById(R.id.id_sofa_status_text);
            grabButton = (TextView) container.findViewById(R.id.id_grad_sofa);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops sofa notifications once the view is detached; registration happens once, in
        // onFinishInflate.
        EventCenter.getInstance().unregister(this);
        super.onDetachedFromWindow();
    }
}
