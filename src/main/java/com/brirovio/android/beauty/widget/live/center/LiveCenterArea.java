/*
 * Hosts the live room's four-page ViewPager (integrated chat, public chat, private chat and fans
 * list) and keeps a row of tabs in step with it. onFinishInflate builds the pages and the tab list
 * and registers for chat and room events. Tab clicks and onPageSelected both go through selectTab,
 * which moves the pager only when a tab was clicked. onDataChanged routes each event to one or
 * more of the three ChatWindow instances, reshaping gift, god-of-wealth and treasure-room payloads
 * first, and shows an animated tip when something lands in private chat while that tab is
 * unselected. Three flags limit welcome and greeting messages to once per star and are reset on
 * SWITCH_STAR_IN_LIVE.
 */
package com.brirovio.android.beauty.widget.live.center;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansabex.android.sdk.lib.util.JsonUtils;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.config.StatKeys;
import com.brirovio.android.beauty.lib.event.DataListener;
import com.brirovio.android.beauty.lib.event.EventCenter;
import com.brirovio.android.beauty.lib.event.EventData;
import com.brirovio.android.beauty.lib.event.EventType;
import com.brirovio.android.beauty.lib.model.AudienceResult;
import com.brirovio.android.beauty.lib.model.Finance;
import com.brirovio.android.beauty.lib.model.GodOfWealth;
import com.brirovio.android.beauty.lib.model.Message;
import com.brirovio.android.beauty.lib.model.StarInfoResult;
import com.brirovio.android.beauty.lib.model.UserInfoResult;
import com.brirovio.android.beauty.lib.ui.LiveRoomState;
import com.brirovio.android.beauty.lib.ui.pager.PagerListAdapter;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.GiftSender;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.lib.util.PrefsHelper;
import com.brirovio.android.beauty.lib.util.StarRoomService;
import com.brirovio.android.beauty.lib.util.StatisticsHelper;
import com.brirovio.android.beauty.lib.util.UserInfoHelper;
import com.brirovio.android.beauty.lib.util.VipLevelUtil;
import com.brirovio.android.beauty.lib.widget.chat.ChatEntry;
import com.brirovio.android.beauty.lib.widget.chat.ChatWindow;
import com.brirovio.android.beauty.widget.FansListViewPager;

import java.util.ArrayList;
import java.util.List;

public class LiveCenterArea extends LinearLayout implements ViewPager.OnPageChangeListener, View.OnClickListener, DataListener {
    private ViewPager viewPager;
    /**
     * Tabs in page order: integrated, public, private, fans. Index i here must match pager page i
     * for selectTab to mark the right tab; the capacity 3 is only an initial size, and the list
     * grows to hold the four tabs.
     */
    private ArrayList<View> tabViews = new ArrayList<View>(3);
    /**
     * Receives most events, including public messages, gifts, upgrades and system notices; the
     * public and private windows each get only their own subset.
     */
    private ChatWindow integratedChatWindow;
    private ChatWindow privateChatWindow;
    private ChatWindow publicChatWindow;
    /**
     * Guards the greeting sent after REQUEST_LIVE_STAR_INFO_SUCCESS so it goes out only once per
     * star.
     */
    private boolean liveStarInfoShown = false;
    /**
     * Kept separate from welcomeRechargeShown, so a viewer who saw the logged-out welcome and then
     * logs in still gets the logged-in welcome once.
     */
    private boolean welcomeLoginShown;
    private boolean welcomeRechargeShown;

    public LiveCenterArea(Context context) {
        super(context);
    }

    public LiveCenterArea(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Marks only tab position as selected. When movePager is true it also moves the pager;
     * onPageSelected passes false because the pager is already on that page, which avoids a loop.
     */
    private void selectTab(int position, boolean movePager) {
        for (int i = 0; ; i++) {
            if (i >= this.tabViews.size()) {
                // The current-item check avoids setting again a page the pager already shows.
                if ((movePager) && (this.viewPager.getCurrentItem() != position)) {
                    this.viewPager.setCurrentItem(position);
                }
                // Opening the private tab clears the new-message tip: the running animation is
                // stopped and its drawable dropped before hiding, so showPrivateMessageTip can
                // start a fresh one later.
                if (position == 2) {
                    ImageView imageView = ((ImageView) findViewById(R.id.id_new_private_message));
                    Drawable anim = imageView.getDrawable();
                    if (anim != null) {
                        ((AnimationDrawable) anim).stop();
                        imageView.setImageDrawable(null);
                    }
                    imageView.setVisibility(View.GONE);
                }
                return;

            }
            if (i == position) {
                this.tabViews.get(i).setSelected(true);
            } else {
                this.tabViews.get(i).setSelected(false);
            }
        }
    }

    private void showPrivateMessageTip() {
        // The tip appears only while the private tab is unselected; when that tab is showing, the
        // new message is already in view.
        if (!findViewById(R.id.id_private_chat).isSelected()) {
            ImageView imageView = ((ImageView) findViewById(R.id.id_new_private_message));
            imageView.setVisibility(View.VISIBLE);
            // The resource is set again on every call and then started, because selectTab clears
            // the drawable when the tab is opened.
            imageView.setImageResource(R.drawable.xml_new_private_message_tip);
            ((AnimationDrawable) imageView.getDrawable()).start();
        }
    }

    /**
     * Each branch adds two lines to the integrated window: a welcome for the current login state,
     * with the cached recharge_award value appended when present, then the shared second line.
     * Each branch checks its own flag, so each variant appears at most once until a star switch
     * resets it.
     */
    public final void showWelcomeMessage() {
        if (LoginHelper.isLoggedIn()) {
            if (!this.welcomeRechargeShown) {
                // A missing cache entry gives the notice alone; otherwise the cached value is
                // appended to it by string concatenation.
                if (CacheUtils.getObjectCache().get("recharge_award") == null) {
                    this.integratedChatWindow.addMessage(getContext().getString(R.string.welcome_notice_recharge));
                } else {
                    this.integratedChatWindow.addMessage(getContext().getString(R.string.welcome_notice_recharge) + CacheUtils.getObjectCache().get("recharge_award"));
                }
                this.integratedChatWindow.addMessage(getContext().getString(R.string.welcome_message_line_two));
                this.welcomeRechargeShown = true;
            }
        } else if (!this.welcomeLoginShown) {
            if (CacheUtils.getObjectCache().get("recharge_award") == null) {
                this.integratedChatWindow.addMessage(getContext().getString(R.string.welcome_notice_login));
            } else {
                this.integratedChatWindow.addMessage(getContext().getString(R.string.welcome_notice_login) + CacheUtils.getObjectCache().get("recharge_award"));
            }
            this.integratedChatWindow.addMessage(getContext().getString(R.string.welcome_message_line_two));
            this.welcomeLoginShown = true;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Action 0 is MotionEvent.ACTION_DOWN, so each gesture posts LIVE_CENTER_CLICK once at its
        // start; the event still reaches child views afterwards.
        if (event.getAction() == 0) {
            EventCenter.getInstance().post(EventType.LIVE_CENTER_CLICK);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        // Each tab id maps to its page index; passing true moves the pager, which then calls
        // onPageSelected, and that runs selectTab again with false.
        switch (v.getId()) {
            case R.id.id_integrated_channels:
                selectTab(0, true);
                break;
            case R.id.id_public_chat:
                selectTab(1, true);
                break;
            case R.id.id_private_chat:
                selectTab(2, true);
                break;
            case R.id.id_fans_list:
                selectTab(3, true);
                break;
        }
    }

    @Override
    public void onDataChanged(EventType eventType, Object payload) {
        // The count is read from LiveRoomState rather than from the event and shown in
        // parentheses, e.g. 130 becomes (130); AudienceListView stores the result before posting
        // this event.
        if (EventType.AUDIENCE_COUNT_CHANGE.equals(eventType)) {
            AudienceResult audienceResult = LiveRoomState.getAudienceTopResult();
            ((TextView) findViewById(R.id.id_audience_count)).setText("(" + audienceResult.getData().getFakedCount() + ")");
        } else if (EventType.MESSAGE_PARSE_RECEIVE_PUBLIC_MESSAGE.equals(eventType)) {
            // Public messages go to both the integrated and public windows, while new private
            // messages go only to the private window and raise the tip.
            this.integratedChatWindow.addMessage((Message.ReceiveModel) payload);
            this.publicChatWindow.addMessage((Message.ReceiveModel) payload);
        } else if (EventType.MESSAGE_PARSE_RECEIVE_NEW_PRIVATE_MESSAGE.equals(eventType)) {
            this.privateChatWindow.addMessage((Message.ReceiveModel) payload);
            showPrivateMessageTip();
        } else if (EventType.CHAT_WINDOW_INTEGRATED_MESSAGE.equals(eventType)) {
            // Enter-room notices are dropped when the show_enter_message preference is false, and
            // the preference defaults to true; payloads of any other type are always added.
            if (!(payload instanceof Message.EnterRoomModel)
                    || PrefsHelper.getPreferences().getBoolean("show_enter_message", true)) {
                this.integratedChatWindow.addMessage(payload);
            }
        } else if (EventType.MESSAGE_PARSE_GIFT_NOTIFY.equals(eventType)) {
            // A gift payload of any other type is ignored for this event.
            if ((payload instanceof Message.SendGiftModel)) {
                Message.SendGiftModel giftModel = (Message.SendGiftModel) payload;
                int[] winCoins = giftModel.getData().getWinCoin();
                // Worked case: a winCoin of {10, 0, 25} sums to 35 and is replaced by {35}; an
                // empty or all-zero array keeps its original contents.
                int totalCoins = 0;
                for (int coin : winCoins) {
                    totalCoins += coin;
                }
                // Collapse all won coins into a single total.
                if (totalCoins > 0) {
                    giftModel.getData().setWinCoin(new int[]{totalCoins});
                }
                this.integratedChatWindow.addMessage(giftModel);
            }
        } else if (EventType.MESSAGE_PARSE_GOD_OF_WEALTH_MESSAGE.equals(eventType)) {
            // The payload arrives as a JSON string and is parsed here; a null parse result skips
            // the event entirely.
            GodOfWealth godOfWealth = JsonUtils.fromJson((String) payload, GodOfWealth.class);

            if (godOfWealth != null) {
                godOfWealth.getData().setCoinOrigin();

                boolean shown = false;
                // Every award user goes to the integrated window; an award to the logged-in user
                // is also copied to the private window, with the tip.
                for (GodOfWealth.AwardUser awardUser : godOfWealth.getData().getAwardUser()) {
                    if ((LoginHelper.isLoggedIn()) && (awardUser.getUser().getId() == UserInfoHelper.getUserInfo().getData().getId())) {
                        shown = true;
                        this.privateChatWindow.addMessage(awardUser);
                        showPrivateMessageTip();
                    }
                    this.integratedChatWindow.addMessage(awardUser);
                }
                // When the logged-in user is not among the award users, the private window gets
                // the other-award message instead, so it receives either the user's own awards or
                // that message.
                if ((LoginHelper.isLoggedIn()) && (!shown)) {
                    this.privateChatWindow.addMessage(godOfWealth.getData().getOtherAward());
                    showPrivateMessageTip();
                }
                // Runs once per parsed event, after the windows have been updated.
                GiftSender.refreshUserInfo(getContext(), false, false, false, false, false, false);
            }

        } else if (EventType.REQUEST_LIVE_STAR_INFO_SUCCESS.equals(eventType)) {
            // Sends the star greeting only on the first star-info success after each star switch.
            if (!this.liveStarInfoShown) {
                this.liveStarInfoShown = true;
                StarRoomService.sendGreetingMessage(getContext());
            }
        } else if (EventType.STAR_UPGRADE.equals(eventType)) {
            // Builds an upgrade line for the star from LiveRoomState; the level comes from the
            // star's total coin spend through VipLevelUtil and stays 0 when the star has no
            // finance record.
            StarInfoResult starInfoResult = LiveRoomState.getStarInfo();
            StatKeys.VipType vipType = starInfoResult.getData().getUser().getVipType();
            Finance finance = starInfoResult.getData().getUser().getFinance();
            long level = 0L;
            if (finance != null) {
                level = VipLevelUtil.getVipLevel(finance.getCoinSpendTotal()).getLevel();
            }
            // This star entry carries the star's bean count and true as its last argument, where
            // the user entry below passes 0 and false.
            ChatEntry chatEntry = new ChatEntry(LiveRoomState.getStarId(), LiveRoomState.getStarNickName(), vipType,
                    LiveRoomState.getStarBeanCount(), level, true);
            this.integratedChatWindow.addMessage(chatEntry);
        } else if (EventType.USER_UPGRADE.equals(eventType)) {
            // The user upgrade line is built from the logged-in user's own info and level.
            UserInfoResult.Data userInfo = UserInfoHelper.getUserInfo().getData();
            ChatEntry chatEntry = new ChatEntry(userInfo.getId(), userInfo.getNickName(), userInfo.getVipType(), 0L, VipLevelUtil.getVipLevel(userInfo.getFinance().getCoinSpendTotal())
                    .getLevel(), false);
            this.integratedChatWindow.addMessage(chatEntry);
        } else if (EventType.WEB_SOCKET_RECONNECT.equals(eventType)) {
            // Reconnect notices are shown as the payload's string form.
            this.integratedChatWindow.addMessage(payload.toString());
        } else if (EventType.SHUT_UP.equals(eventType)) {
            // The payload must be a Long; its value fills the duration slot of shut_up_prompt.
            long duration = (Long) payload;
            this.integratedChatWindow.addMessage(getContext().getString(R.string.shut_up_prompt, new Object[]{Long.valueOf(duration)}));
        } else if (EventType.RECOVER_SHUT_UP.equals(eventType)) {
            this.integratedChatWindow.addMessage(getContext().getString(R.string.recover_prompt));
        } else if (EventType.SLOT_WIN_ROOM.equals(eventType)) {
            // Slot wins are held back 6 seconds on this view's message queue before reaching the
            // integrated window.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    integratedChatWindow.addMessage(payload);
                }
            }, 6000L);
        } else if (EventType.MESSAGE_PARSE_FEATHER_NOTIFY.equals(eventType)) {
            this.integratedChatWindow.addMessage(payload);
        } else if (EventType.SWITCH_STAR_IN_LIVE.equals(eventType)) {
            // A star switch resets all three once-per-star flags so the next star gets its own
            // welcome and greeting.
            this.welcomeRechargeShown = false;
            this.welcomeLoginShown = false;
            this.liveStarInfoShown = false;
        } else if (EventType.MESSAGE_PARSE_TREASURE_ROOM.equals(eventType)) {
            Message.TreasureRoomModel treasureRoomModel = (Message.TreasureRoomModel) payload;
            List dataList = treasureRoomModel.getDataList();
            boolean bShowForMe = false;
            int count = dataList.size();
            // Entries at index 0 to 4 get one award user each, in order; later entries are not
            // assigned and are not shown in the integrated window, yet the last one can still be
            // sent to private chat.
            for (int i = 0; i < count; i++) {
                Message.TreasureRoomModel.Data data = (Message.TreasureRoomModel.Data) dataList.get(i);

                // The entry's position selects which award user it shows.
                if (i == 0) {
                    data.setCurrentAwardUser(data.getFirstAwardUser());
                } else if (i == 1) {
                    data.setCurrentAwardUser(data.getSecondAwardUser());
                } else if (i == 2) {
                    data.setCurrentAwardUser(data.getThirdAwardUser());
                } else if (i == 3) {
                    data.setCurrentAwardUser(data.getFourthAwardUser());
                } else if (i == 4) {
                    data.setCurrentAwardUser(data.getFifthAwardUser());
                }

                // Compared with the logged-in user's id; an entry with no current award user never
                // counts as the user's own.
                boolean bIsAwardUserMe = (data.getCurrentAwardUser() != null) && (data.getCurrentAwardUser().getUserId() == UserInfoHelper.getUserInfo().getData().getId());

                // At most one entry goes to private chat: the first one awarded to the logged-in
                // user, or else the last entry. With three entries and the user at index 1, index
                // 1 goes private and index 2 does not; logged-out viewers get none.
                if ((!bShowForMe) && (LoginHelper.isLoggedIn()) && ((i == count - 1) || (bIsAwardUserMe))) {

                    bShowForMe = true;

                    privateChatWindow.addMessage(data);

                    GiftSender.refreshUserInfo(getContext(), false, false, false, false, false, false);
                }
                if (i <= 4) {
                    this.integratedChatWindow.addMessage(data);
                }
            }
        }

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views exist only after inflation, so tabs and pages are wired here rather than in
        // the constructors; the integrated tab starts selected to match pager page 0.
        findViewById(R.id.id_integrated_channels).setOnClickListener(this);
        findViewById(R.id.id_integrated_channels).setSelected(true);
        findViewById(R.id.id_public_chat).setOnClickListener(this);
        findViewById(R.id.id_private_chat).setOnClickListener(this);
        findViewById(R.id.id_fans_list).setOnClickListener(this);
        // Added in the same order as the pages below so tab index and page index agree.
        this.tabViews.add(findViewById(R.id.id_integrated_channels));
        this.tabViews.add(findViewById(R.id.id_public_chat));
        this.tabViews.add(findViewById(R.id.id_private_chat));
        this.tabViews.add(findViewById(R.id.id_fans_list));
        this.viewPager = ((ViewPager) findViewById(R.id.live_viewPager));

        View view = View.inflate(getContext(), R.layout.integrated_channels_chat_window, null);
        this.integratedChatWindow = ((ChatWindow) view.findViewById(R.id.integrated_channels_chat_window));
        this.integratedChatWindow.setCompactMode(false);
        View publicView = View.inflate(getContext(), R.layout.public_chat_window, null);
        this.publicChatWindow = ((ChatWindow) publicView.findViewById(R.id.public_chat_window));
        this.publicChatWindow.setCompactMode(false);
        View privateView = View.inflate(getContext(), R.layout.private_chat_window, null);
        this.privateChatWindow = ((ChatWindow) privateView.findViewById(R.id.private_chat_window));
        this.privateChatWindow.setCompactMode(true);

        FansListViewPager fans;
        View fansView = View.inflate(getContext(), R.layout.live_fans, null);
        fans = (FansListViewPager) fansView.findViewById(R.id.live_fans);
        // The fans pages get the room id read at inflate time; this class does not pass them a new
        // id after a star switch.
        fans.setupPages(LiveRoomState.getRoomId());

        List<View> pagerList = new ArrayList<View>();
        pagerList.add(view);
        pagerList.add(publicView);
        pagerList.add(privateView);
        pagerList.add(fansView);
        // Page order must match tabViews and the indexes used in onClick and onPageSelected.
        this.viewPager.setAdapter(new PagerListAdapter<View>(pagerList));
        this.viewPager.setOnPageChangeListener(this);
        // Registered after the windows exist, since the handlers write to them directly.
        EventCenter.getInstance().register(EventType.CHAT_WINDOW_INTEGRATED_MESSAGE, this, EventData.getDefault());
        EventCenter.getInstance().register(EventType.MESSAGE_PARSE_PUZZLE_WIN, this, EventData.getDefault());
        EventCenter.getInstance().register(EventType.MESSAGE_PARSE_RECEIVE_NEW_PRIVATE_MESSAGE, this, EventData.getDefault());
        EventCenter.getInstance().register(EventType.MESSAGE_PARSE_RECEIVE_PUBLIC_MESSAGE, this, EventData.getDefault());
        EventCenter.getInstance().register(EventType.MESSAGE_PARSE_GOD_OF_WEALTH_MESSAGE, this, EventData.getDefault());
        EventCenter.getInstance().register(EventType.SLOT_WIN_ROOM, this, EventData.getDefault());
        EventCenter.getInstance().register(EventType.MESSAGE_PARSE_FEATHER_NOTIFY, this, EventData.getDefault());
        EventCenter.getInstance().register(EventType.MESSAGE_PARSE_GIFT_NOTIFY, this, EventData.getDefault());
        EventCenter.getInstance().register(EventType.MESSAGE_PARSE_TREASURE_ROOM, this, EventData.getDefault());
        EventCenter.getInstance().register(EventType.AUDIENCE_COUNT_CHANGE, this, EventData.getDefault());
        EventCenter.getInstance().register(EventType.REQUEST_LIVE_STAR_INFO_SUCCESS, this, EventData.getDefault());
        EventCenter.getInstance().register(EventType.USER_UPGRADE, this, EventData.getDefault());
        EventCenter.getInstance().register(EventType.STAR_UPGRADE, this, EventData.getDefault());
        EventCenter.getInstance().register(EventType.WEB_SOCKET_RECONNECT, this, EventData.getDefault());
        EventCenter.getInstance().register(EventType.SHUT_UP, this, EventData.getDefault());
        EventCenter.getInstance().register(EventType.RECOVER_SHUT_UP, this, EventData.getDefault());
        EventCenter.getInstance().register(EventType.SWITCH_STAR_IN_LIVE, this, EventData.getDefault());
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // False because the pager is already on this page; CHAT_PAGE_CHANGE then passes the index
        // to other listeners.
        selectTab(position, false);
        EventCenter.getInstance().post(EventType.CHAT_PAGE_CHANGE, Integer.valueOf(position));
        // Page 0, the integrated channel, records no statistic.
        switch (position) {
            case 1:
                StatisticsHelper.recordEvent("live", "click", "publicchat", 0L);
                break;
            case 2:
                StatisticsHelper.recordEvent("live", "click", "privatechat", 0L);
                break;
            case 3:
                StatisticsHelper.recordEvent("live", "click", "follower", 0L);
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The three chat windows are created and owned by this view, so their EventCenter
        // registrations are dropped here along with its own.
        EventCenter.getInstance().unregister(this);
        EventCenter.getInstance().unregister(integratedChatWindow);
        EventCenter.getInstance().unregister(publicChatWindow);
        EventCenter.getInstance().unregister(privateChatWindow);
        super.onDetachedFromWindow();
    }
}
