/*
 * Hosts a live room screen: it loads the chosen star and room into the shared LiveRoomState,
 * records them in a cached recently-viewed list, and builds the video, title, sofa, center and
 * bottom areas. It listens to EventCenter events, a close broadcast and phone state, and routes
 * each to the matching area or to StarRoomService. A Handler runs two delayed jobs: a repeating
 * foreground check started in onStop that shows a notification once the app is in the background,
 * and a timer queued by SHUT_UP. Back, clicks on the video and center clicks share one order of
 * dismissal: keyboard or expression panel first, then the collapsed sofa, and only then leaving.
 */
package com.brirovio.android.beauty.activity;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lansabex.android.sdk.lib.util.StringUtils;
import com.brirovio.android.beauty.LiveNotificationHelper;
import com.brirovio.android.beauty.LiveViewUtils;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.guide.LiveGuide;
import com.brirovio.android.beauty.lib.ActivityStack;
import com.brirovio.android.beauty.lib.TTShowBaseApplication;
import com.brirovio.android.beauty.lib.event.DataListener;
import com.brirovio.android.beauty.lib.event.EventCenter;
import com.brirovio.android.beauty.lib.event.EventData;
import com.brirovio.android.beauty.lib.event.EventType;
import com.brirovio.android.beauty.lib.phone.listener.PhoneStateListener;
import com.brirovio.android.beauty.lib.util.AppHelper;
import com.brirovio.android.beauty.lib.util.AudienceHelper;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.GiftSender;
import com.brirovio.android.beauty.lib.util.GiftUtils;
import com.brirovio.android.beauty.lib.util.KeyboardUtil;
import com.brirovio.android.beauty.lib.util.LevelConfig;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.lib.util.PrefsHelper;
import com.brirovio.android.beauty.lib.util.StarRoomService;
import com.brirovio.android.beauty.lib.util.StatisticsHelper;
import com.brirovio.android.beauty.lib.util.UpdateChecker;
import com.brirovio.android.beauty.lib.util.WebSocketClient;
import com.brirovio.android.beauty.lib.util.WebSocketManager;
import com.brirovio.android.beauty.lib.model.ChatUserInfo;
import com.brirovio.android.beauty.lib.model.Message.SendGiftModel;
import com.brirovio.android.beauty.lib.model.Message.To;
import com.brirovio.android.beauty.lib.model.RecentlyViewStarListResult;
import com.brirovio.android.beauty.lib.ui.BaseActivity;
import com.brirovio.android.beauty.lib.ui.LiveRoomState;
import com.brirovio.android.beauty.lib.widget.FixedAspectRatioView;
import com.brirovio.android.beauty.lib.widget.RelativeLayoutWithRelativeScreenRatio;
import com.brirovio.android.beauty.widget.live.JigsawGameController;
import com.brirovio.android.beauty.widget.live.SofaView;
import com.brirovio.android.beauty.widget.live.bottom.LiveBottomArea;
import com.brirovio.android.beauty.widget.live.center.LiveCenterArea;
import com.brirovio.android.beauty.widget.live.title.LiveTitleView;
import com.brirovio.android.beauty.widget.live.top.VideoArea;

import java.util.List;

public class LiveActivity extends BaseActivity
        implements View.OnClickListener, LiveGuide.OnLiveCloseRequestedListener, LiveGuide.OnCloseLiveTitleListener,
        DataListener, PhoneStateListener {

    private LiveBottomArea mLiveBottomArea;
    private LiveTitleView mLiveTitleView;
    private VideoArea mVideoArea;
    /**
     * Created in onCreate, connected on every onResume through WebSocketManager and closed in
     * finish.
     */
    private WebSocketClient mSocketManager;
    private LiveCenterArea mCenterArea;
    private SofaView mSofaView;
    private JigsawGameController mJigsawManager;

    private static final int MSG_CHECK_FOREGROUND = 5;
    private static final int MSG_CHECK_FOREGROUND_INTERVAL = 500;
    /**
     * Message id for the timer queued by a SHUT_UP event; it is removed before each new SHUT_UP
     * and in onDestroy.
     */
    private static final int CHECK_RECOVER = 6;

    private LiveGuide mGuideHelper;
    /**
     * Runs on the thread that creates the activity; pending messages are cleared in onStart and
     * onDestroy so no message reaches a stopped or destroyed screen.
     */
    private Handler mMessageHandler = new Handler() {
        @Override public final void handleMessage(final Message msg) {
            switch (msg.what) {
                case CHECK_RECOVER:
                    // Reached once the SHUT_UP delay runs out, calling shutUpUser with true,
                    // against the false sent when the video stream request finishes.
                    StarRoomService.shutUpUser(LiveRoomState.getRoomId(), true);
                    break;
                case MSG_CHECK_FOREGROUND:
                    TTShowBaseApplication app = TTShowBaseApplication.getInstance();
                    String packageName = app.getPackageName();
                    ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
                    List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
                    // Starts as true, so if the process list is null or holds no process named
                    // after the package, a notification is shown at once.
                    boolean isBackGround = true;
                    if (appProcesses != null) {
                        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                            if (StringUtils.isEqual(appProcess.processName, packageName)) {
                                isBackGround = appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                                break;
                            }
                        }
                    }
                    // In the background the notification is shown and polling stops; in the
                    // foreground the check repeats every 500 ms until onStart removes it or the
                    // app leaves the foreground.
                    if (isBackGround) {
                        LiveNotificationHelper.showLiveNotification(LiveActivity.this, LiveActivity.class);
                    } else {
                        mMessageHandler.sendEmptyMessageDelayed(MSG_CHECK_FOREGROUND, MSG_CHECK_FOREGROUND_INTERVAL);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Registered in onCreate for this action only, so the same check matches every intent
            // that reaches the receiver.
            if (intent.getAction().equals("action_close_live_from_notify")) {
                finish();
            }
        }
    };

    /**
     * Shows the update dialog at most once per 24 hours, with the time of each check kept in
     * preferences.
     */
    private void checkUpdate() {
        long previous = PrefsHelper.getPreferences().getLong("previous_check_update_time", 0);
        long current = System.currentTimeMillis();

        // The limit is 24 × 60 × 60 × 1000 = 86,400,000 ms; a missing entry reads as 0, so the
        // first run always shows the dialog.
        if (current - previous > 24 * 60 * 60 * 1000) {
            UpdateChecker.showUpdateDialog(this, false);
            // The timestamp is written only when the dialog is shown, so a later call within the
            // window does nothing.
            PrefsHelper.getPreferences().edit().putLong("previous_check_update_time", current).commit();
        }
    }

    /**
     * Loads the new room into LiveRoomState and moves the current star to the front of the cached
     * recently-viewed list, which holds at most ten entries.
     */
    private void resetData(Intent intent) {
        // Clearing first keeps a value from the previous room from staying behind when the new
        // intent lacks it.
        LiveRoomState.resetState();
        LiveRoomState.loadFromIntent(intent);

        RecentlyViewStarListResult recentlyViewStarListResult;
        if (CacheUtils.getObjectCache().contains("RecentlyViewStarList")) {
            recentlyViewStarListResult = (RecentlyViewStarListResult) CacheUtils.getObjectCache().get("RecentlyViewStarList");
        } else {
            recentlyViewStarListResult = new RecentlyViewStarListResult();
        }

        List<RecentlyViewStarListResult.User> recentlyViewUsers = recentlyViewStarListResult.getUsers();
        // Any earlier entry for this star is dropped so it appears only once, at the front.
        for (RecentlyViewStarListResult.User user : recentlyViewUsers) {
            if (user.getStarId() == LiveRoomState.getStarId()) {
                recentlyViewUsers.remove(user);
                // The break ends the loop at once after the removal; taking another step of a
                // for-each after removing from the list would throw
                // ConcurrentModificationException.
                break;
            }
        }

        // With ten entries the last is dropped before the new one goes in at index 0, so a full
        // list of 10 stays at 10; a star already in the list was removed above, leaving 9, and the
        // list grows back to 10.
        if (recentlyViewUsers.size() == 10) {
            recentlyViewUsers.remove(9);
        }

        RecentlyViewStarListResult.User user = new RecentlyViewStarListResult.User();
        user.setStarId(LiveRoomState.getStarId());
        user.setRoomId(LiveRoomState.getRoomId());
        user.setNickName(LiveRoomState.getStarNickName());
        user.setIsLive(LiveRoomState.isLive());
        user.setLevel(LiveRoomState.getStarBeanCount());
        user.setVisitorCount(LiveRoomState.getRoomMode());
        user.setPicUrl(LiveRoomState.getStarAvatarUrl());
        user.setCoverUrl(LiveRoomState.getRoomPicUrl());
        user.setFollowers(LiveRoomState.getStarFollowers());

        recentlyViewUsers.add(0, user);
        recentlyViewStarListResult.setUsers(recentlyViewUsers);
        // The list is written back to the cache under the same key it was read from, so the next
        // room visit sees this order.
        CacheUtils.getObjectCache().put("RecentlyViewStarList", recentlyViewStarListResult);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mObserverGroup = EventData.createObserverGroup();
        //对于LiveActivity来说，下面设置了EventCenter中的数据就不会自动onClear掉
        mAutoRemoveGroup = false;
        // Runs before setContentView so LiveRoomState is filled before any view reads it.
        resetData(this.getIntent());
        setContentView(R.layout.layout_live);
        this.findViewById(R.id.id_video_layout).setOnClickListener(this);

        mVideoArea = (VideoArea) findViewById(R.id.video_area);
        mVideoArea.attachActivity(this);

        mCenterArea = (LiveCenterArea) findViewById(R.id.live_center_area);
        mLiveBottomArea = (LiveBottomArea) findViewById(R.id.live_bottom_area);
        mLiveTitleView = (LiveTitleView) findViewById(R.id.id_live_title);
        mLiveTitleView.setListener(this);
        mSofaView = (SofaView) findViewById(R.id.id_live_sofa);
        mJigsawManager = new JigsawGameController(this);

        // Only created here; the connection opens in onResume.
        mSocketManager = new WebSocketClient(this);

        checkUpdate();

        mGuideHelper = new LiveGuide(this);
        mGuideHelper.setCloseLiveTitleListener(this);
        // When the guide is shown, the title and sofa margins are reset to fit it.
        if (mGuideHelper.showLiveGuideIfNeeded()) {
            mLiveTitleView.resetTopMargin();
            mSofaView.resetMargins();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("action_close_live_from_notify");
        registerReceiver(mReceiver, filter);

        // Each registration uses mObserverGroup, which removeObserverGroup clears in onDestroy,
        // since automatic removal was turned off above.
        EventCenter.getInstance().register(EventType.NOTIFY_LIVE_ACTIVITY_FINISH, this, mObserverGroup);
        EventCenter.getInstance().register(EventType.SELECT_SEND_GIFT, this, mObserverGroup);
        EventCenter.getInstance().register(EventType.SEND_GIFT_COMPLETED, this, mObserverGroup);
        EventCenter.getInstance().register(EventType.SHUT_UP, this, mObserverGroup);
        EventCenter.getInstance().register(EventType.LIVE_CENTER_CLICK, this, mObserverGroup);
        EventCenter.getInstance().register(EventType.DOWNLOAD_COMPLETED, this, mObserverGroup);
        EventCenter.getInstance().register(EventType.VIDEO_ASPECT_RATIO, this, mObserverGroup);
        EventCenter.getInstance().register(EventType.VIDEO_STREAM_REQUEST_FINISH, this, mObserverGroup);
    }

    @Override protected void onStart() {
        super.onStart();
        // Stops the foreground polling that onStop may have started, because the screen is visible
        // again.
        mMessageHandler.removeMessages(MSG_CHECK_FOREGROUND);
    }

    @Override protected void onResume() {
        super.onResume();
        // Keeps the display awake only between onResume and onPause.
        getWindow().getDecorView().setKeepScreenOn(true);
        mVideoArea.refresh();
        mCenterArea.showWelcomeMessage();
        mLiveBottomArea.hideExpressionPanel();
        mLiveBottomArea.refreshSecretTarget();

        GiftSender.refreshUserInfo(this, false, false, true, false, false, false);
        // Reconnects on every resume, so a socket dropped while paused is opened again.
        WebSocketManager.connect(mSocketManager);
        LevelConfig.start(this);
        EventCenter.getInstance().post(EventType.LIVE_ACTIVITY_RESUME);
        // A notification posted while in the background is removed once the screen comes back.
        LiveNotificationHelper.cancelLiveNotification(this);
    }

    @Override protected void onPause() {
        super.onPause();
        getWindow().getDecorView().setKeepScreenOn(false);
        EventCenter.getInstance().post(EventType.LIVE_ACTIVITY_PAUSE);
        LevelConfig.stop();
    }

    /**
     * Hides the video switch view while the sofa is collapsed and shows it otherwise.
     */
    private void switchVideo() {
        View space = findViewById(R.id.video_switch);
        space.setVisibility(mSofaView.isCollapsed() ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Each event type carries a differently typed payload, cast in its own branch: an ImageView, a
     * ChatUserInfo, a Long count of seconds, an Object array, or a Float ratio.
     */
    @Override public void onDataChanged(final EventType eventType, final Object data) {
        if (EventType.NOTIFY_LIVE_ACTIVITY_FINISH.equals(eventType)) {
            onLiveCloseRequested();
        } else if (EventType.SEND_GIFT_COMPLETED.equals(eventType)) {
            ImageView imageView = (ImageView) data;
            GiftUtils.flyGiftAnimation(imageView, this);
        } else if (EventType.SELECT_SEND_GIFT.equals(eventType)) {
            ChatUserInfo chatUserInfo = (ChatUserInfo) data;
            // A logged-out user is sent to the login dialog instead of the gift dialog.
            if (LoginHelper.isLoggedIn()) {
                To to = AudienceHelper.findChatUser(chatUserInfo, LiveRoomState.getGiftMessages());
                // The dialog opens only when a chat user is found and this activity is on top of
                // ActivityStack.
                if (to != null && ActivityStack.getInstance().isCurrentActivity(this)) {
                    LiveViewUtils.showGiftDialog(this, to);
                }
            } else {
                AppHelper.showLoginDialog(this);
            }
        } else if (EventType.SHUT_UP.equals(eventType)) {
            // The Long is read as seconds; for example 30 queues CHECK_RECOVER 30 × 1000 = 30,000
            // ms later, and an earlier pending timer is dropped so only the latest one fires.
            Long second = (Long) data;
            mMessageHandler.removeMessages(CHECK_RECOVER);
            mMessageHandler.sendEmptyMessageDelayed(CHECK_RECOVER, second * 1000);
        } else if (EventType.LIVE_CENTER_CLICK.equals(eventType)) {
            // Follows the same order as onClick: keyboard, then expression panel, then a collapsed
            // sofa; nothing happens when none of these applies.
            if (KeyboardUtil.isKeyboardShown()) {
                KeyboardUtil.hideKeyboard(this.findViewById(R.id.input_box));
            } else if (mLiveBottomArea.isExpressionPanelVisible()) {
                mLiveBottomArea.hideExpressionPanel();
            } else if (mSofaView.isCollapsed()) {
                mSofaView.restorePosition();
                mLiveTitleView.setTopOffset();
                switchVideo();
            }
        } else if (EventType.DOWNLOAD_COMPLETED.equals(eventType)) {
            // The payload must hold at least three elements; index 1 is the key and index 2 the
            // downloaded model, while index 0 is not read here.
            Object[] values = (Object[]) data;
            String key = (String) values[1];
            Object model = values[2];
            if (model instanceof SendGiftModel) {
                // Only gift models lead to a gift animation notice, keyed by the download key.
                EventCenter.getInstance().post(EventType.MESSAGE_PARSE_GIFT_ANIMATION_NOTIFY, key);
            }
        } else if (EventType.VIDEO_ASPECT_RATIO.equals(eventType)) {
            // The same ratio is given to the full screen video layout and to the spacer view so
            // they keep matching sizes.
            float aspectRatio = (Float) data;
            RelativeLayoutWithRelativeScreenRatio fullScreenLayout =
                    (RelativeLayoutWithRelativeScreenRatio) findViewById(R.id.id_video_layout);
            fullScreenLayout.setAspectRatio(aspectRatio);
            fullScreenLayout.getParent().requestLayout();

            FixedAspectRatioView spaceLayout = (FixedAspectRatioView) findViewById(R.id.video_space_view);
            spaceLayout.setAspectRatio(aspectRatio);
            spaceLayout.requestLayout();

            ViewGroup containerLayout = (ViewGroup) spaceLayout.getParent();
            // forceLayout marks the spacer's container so the next layout pass measures it again
            // with the new ratio.
            containerLayout.forceLayout();

        } else if (EventType.VIDEO_STREAM_REQUEST_FINISH.equals(eventType)) {
            // The stream request may finish after finish() was called; the room reload is then
            // skipped.
            if (!isFinishing()) {
                StarRoomService.loadStarInfo();
                // Once the stream is ready the room is marked as not paused, and the kick and mute
                // checks, sofa list and mission list are loaded.
                LiveRoomState.setRoomPaused(false);
                StarRoomService.kickUserWithTtl(LiveRoomState.getRoomId());
                StarRoomService.shutUpUser(LiveRoomState.getRoomId(), false);
                mSofaView.requestSofaList();
                GiftSender.loadMissionList(this);
            }
        }
    }

    @Override public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.id_video_layout:
                // The statistic below is recorded on every click, whichever of the three branches
                // runs.
                if (KeyboardUtil.isKeyboardShown()) {
                    KeyboardUtil.hideKeyboard(this.findViewById(R.id.input_box));
                } else if (mLiveBottomArea.isExpressionPanelVisible()) {
                    mLiveBottomArea.hideExpressionPanel();
                } else {
                    mLiveTitleView.setTopOffset();
                    mSofaView.restorePosition();
                    switchVideo();
                }
                StatisticsHelper.recordEvent("live", "click", "video", 0L);
                break;
            default:
                break;
        }
    }

    @Override protected void onDestroy() {
        // The destroy event is posted before the observer group is removed and LiveRoomState is
        // cleared, so listeners can still read the room state.
        super.onDestroy();
        EventCenter.getInstance().post(EventType.ON_LIVE_ACTIVITY_DESTROY);
        mJigsawManager.release();
        mMessageHandler.removeMessages(CHECK_RECOVER);
        mMessageHandler.removeMessages(MSG_CHECK_FOREGROUND);
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(mReceiver);
        mVideoArea.detachActivity(this);
        removeObserverGroup();
        LiveRoomState.resetState();
        LiveNotificationHelper.cancelLiveNotification(this);
    }

    /**
     * The menu key opens the gift dialog with no chosen recipient.
     */
    @Override public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (KeyEvent.KEYCODE_MENU == keyCode) {
            LiveViewUtils.showGiftDialog(this, null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        // The menu key release is consumed as well, so the default menu handling never runs after
        // the dialog opens.
        if (KeyEvent.KEYCODE_MENU == keyCode) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override protected void onActivityResult(final int requestCode,
                                              final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is passed on only to the title view.
        mLiveTitleView.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent rather than the one that
        // started the activity.
        this.setIntent(intent);
        mLiveTitleView.handleIntent(intent);
        if (intent.getBooleanExtra("close_from_notify", false)) {
            finish();
        } else {
            // A missing id reads as 0; the room is reloaded and SWITCH_STAR_IN_LIVE posted only
            // when the star or room id differs from the current state.
            long starID = intent.getLongExtra("star_id", 0);
            long roomID = intent.getLongExtra("room_id", 0);
            if (starID != LiveRoomState.getStarId() || roomID != LiveRoomState.getRoomId()) {
                resetData(intent);
                EventCenter.getInstance().post(EventType.SWITCH_STAR_IN_LIVE);
            }
        }
    }

    @Override protected void onStop() {
        super.onStop();
        // Polling is started only if video is playing; onStart cancels it when the screen returns.
        if (mVideoArea.isVideoPlaying()) {
            mMessageHandler.sendEmptyMessage(MSG_CHECK_FOREGROUND);
        }
    }

    /**
     * Closing the guide title restores the normal layout, then shows the guide again after 350 ms
     * through showLiveGuideOnce.
     */
    @Override public void onCloseLiveTitleRequestEvent() {
        mLiveTitleView.setTopOffset();
        mSofaView.restorePosition();
        switchVideo();
        new Handler().postDelayed(new Runnable() {
            @Override public final void run() {
                mGuideHelper.showLiveGuideOnce();
            }
        }, 350);
    }

    /**
     * Back first closes the expression panel, then expands a collapsed sofa, and leaves only when
     * neither applies, stopping playback before the screen closes.
     */
    @Override public void onBackPressed() {
        if (mLiveBottomArea.isExpressionPanelVisible()) {
            mLiveBottomArea.hideExpressionPanel();
        } else if (mSofaView.isCollapsed()) {
            mSofaView.restorePosition();
            mLiveTitleView.setTopOffset();
            switchVideo();
        } else {
            mVideoArea.stopPlayback();
            super.onBackPressed();
        }
    }

    @Override public void onPhoneStateChanged(int state) {
        // Playback restarts only in the idle state; ringing and off-hook both stop it.
        if (state == TelephonyManager.CALL_STATE_IDLE) {
            mVideoArea.restartPlayback();
        } else {
            mVideoArea.stopPlayback();
        }
    }

    /**
     * Also reached through the NOTIFY_LIVE_ACTIVITY_FINISH event.
     */
    @Override public void onLiveCloseRequested() {
        mVideoArea.stopPlayback();
        finish();
    }

    /**
     * Every path that closes the screen passes here, so the socket is always closed before the
     * activity finishes.
     */
    @Override public void finish() {
        mSocketManager.close();
        super.finish();
        // When ActivityStack holds at most this activity, MainActivity is started so another
        // screen opens once this one finishes.
        if (ActivityStack.getInstance().getActivities().size() <= 1) {
            startActivity(new Intent(this, MainActivity.class));
        }
    }
}
