/*
 * Plays the current live room's stream in a Vitamio VideoView, with a VideoStatePromptView cover
 * and a button that switches between video and audio-only. startPlayback first initializes Vitamio
 * if it has to, then requestStreamUrl fetches the room's pull URL and hands it to the VideoView.
 * onBufferingUpdate starts the picture and hides the cover once buffering passes 1. Delayed starts
 * and retries go through the handler's PLAYER_START message, 150 ms later. LiveRoomState and the
 * activity recorded by attachActivity gate every start, and EventCenter events mute, open, close
 * or stop the stream.
 */
package com.brirovio.android.beauty.widget.live.top;

import static com.brirovio.android.beauty.lib.event.EventType.BELL_CLOCK_START;
import static com.brirovio.android.beauty.lib.event.EventType.BELL_CLOCK_STOP;
import static com.brirovio.android.beauty.lib.event.EventType.END_RECORD;
import static com.brirovio.android.beauty.lib.event.EventType.MESSAGE_PARSE_CLOSE_ROOM_LIVE;
import static com.brirovio.android.beauty.lib.event.EventType.MESSAGE_PARSE_OPEN_ROOM_LIVE;
import static com.brirovio.android.beauty.lib.event.EventType.REQUEST_LIVE_STAR_INFO_SUCCESS;
import static com.brirovio.android.beauty.lib.event.EventType.START_RECORD;
import static com.brirovio.android.beauty.lib.event.EventType.SWITCH_STAR_IN_LIVE;
import static com.brirovio.android.beauty.lib.event.EventType.VIDEO_ASPECT_RATIO;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.lansabex.android.sdk.lib.request.RequestBuilder;
import com.lansabex.android.sdk.lib.util.SdkInitializer;
import com.lansabex.android.sdk.lib.util.StringUtils;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.ActivityStack;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.event.DataListener;
import com.brirovio.android.beauty.lib.event.EventCenter;
import com.brirovio.android.beauty.lib.event.EventData;
import com.brirovio.android.beauty.lib.event.EventType;
import com.brirovio.android.beauty.lib.model.VideoStreamUrlResult;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.brirovio.android.beauty.lib.ui.LiveRoomState;
import com.brirovio.android.beauty.lib.util.LiveStateUtils;
import com.brirovio.android.beauty.lib.util.PrefsHelper;
import com.brirovio.android.beauty.lib.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import io.vov.vitamio.InitializeAsyncTask;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.VideoView;

public class VideoArea extends FrameLayout implements
        DataListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener,
        VideoView.OnVideoAspectRatioChangedListener {

    VideoView videoView;
    VideoStatePromptView statePromptView;
    /**
     * Runs startPlayback on the thread that created the view when a PLAYER_START message arrives;
     * other message codes are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case PLAYER_START:
                    startPlayback();
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Recorded by attachActivity and compared by identity in isActivityActive. Until it is set,
     * that check passes only if the stack's current activity is also null.
     */
    private Activity activity;

    /**
     * Set when a stream path is handed to the VideoView. onBufferingUpdate ignores updates while
     * it is 0 and sets it back to 0 after the first start, so buffering time is reported once per
     * request.
     */
    long bufferStartTime;
    /**
     * Flipped by the switch button. When true, "&only-audio=1" is appended to the stream URL, the
     * cover stays in audio mode and the posted aspect ratio is fixed at 1.333.
     */
    boolean audioOnly;
    private ImageView switchButton;


    public VideoArea(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Message code that the handler maps to startPlayback.
     */
    private static final int PLAYER_START = 3;

    /**
     * Proceeds only while the room is live and the attached activity is in front. If Vitamio is
     * not initialized, the stream request waits for the init task's onSuccess; an init error
     * leaves playback unstarted. Any throwable is printed and swallowed.
     */
    private void startPlayback() {
        try {
            if (isActivityActive() && LiveRoomState.isLive()) {
                if (!Vitamio.isInitialized(getContext())) {
                    new InitializeAsyncTask(getContext(), new InitializeAsyncTask.Callback() {
                        @Override
                        public void onError() {

                        }

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess() {
                            requestStreamUrl();
                        }
                    }).execute();
                } else {
                    requestStreamUrl();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    final boolean isActivityActive() {
        return ActivityStack.getInstance().getCurrentActivity() == activity;
    }

    /**
     * Registers this view for buffering and error callbacks, then asks public/http_pull_url for
     * the room id read now. The success path sets the video only if that room is still current,
     * still live and its activity still in front, so a late reply for a room already left is
     * dropped. Both outcomes post VIDEO_STREAM_REQUEST_FINISH.
     */
    private void requestStreamUrl() {
        if (videoView == null) {
            return;
        }

        try {
            videoView.setOnBufferingUpdateListener(this);
            videoView.setOnErrorListener(this);

            final long roomId = LiveRoomState.getRoomId();
            new RequestBuilder<VideoStreamUrlResult>(VideoStreamUrlResult.class, ApiUrls.getBaseUrl(),
                    "public/http_pull_url").addArgument(roomId).execute(
                    new RequestCallback() {
                        @Override
                        public final void onSuccess(BaseResult messageResult) {
                            VideoStreamUrlResult streamUrlResult = (VideoStreamUrlResult) messageResult;

                            if (videoView != null && roomId == LiveRoomState.getRoomId()
                                    && LiveRoomState.isLive() && isActivityActive()) {
                                try {
                                    // The audio-only flag is joined to the returned URL with "&"
                                    // rather than "?".
                                    videoView.setVideoPath(streamUrlResult.getVideoStreamUrl()
                                            + (audioOnly ? "&only-audio=1" : ""));
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                } finally {
                                    // If no MediaPlayer exists after the first attempt, the plain
                                    // URL without the audio flag is set once more.
                                    if (videoView.getMediaPlayer() == null) {
                                        videoView.setVideoPath(streamUrlResult.getVideoStreamUrl());
                                    }
                                }
                                // Starts the buffering clock that onBufferingUpdate reads and
                                // reports.
                                bufferStartTime = System.currentTimeMillis();
                            }
                            EventCenter.getInstance().post(EventType.VIDEO_STREAM_REQUEST_FINISH);
                        }

                        @Override
                        public final void onFailure(BaseResult messageResult) {
                            // With no network the cover switches to its no-network layout; the
                            // failure toast is shown either way.
                            if (!SdkInitializer.Network.isAvailable()) {
                                statePromptView.showLoading();
                            }
                            ToastUtil.show(R.string.load_video_failed, Toast.LENGTH_SHORT);
                            EventCenter.getInstance().post(EventType.VIDEO_STREAM_REQUEST_FINISH);
                        }
                    });
        } catch (Throwable e) {
            // A failure while building or sending the request schedules another startPlayback in
            // 150 ms, replacing any start already queued.
            e.printStackTrace();
            handler.removeMessages(PLAYER_START);
            handler.sendEmptyMessageDelayed(PLAYER_START, 150);
        }
    }

    // Video Refresh.
    public final void refresh() {
        // Starts at once, dropping any queued start, only when the room is live and nothing is
        // playing. Otherwise it posts VIDEO_STREAM_REQUEST_FINISH straight away, so listeners
        // waiting for a request still get one.
        if (LiveRoomState.isLive() && !isVideoPlaying()) {
            statePromptView.setAudioMode(audioOnly);
            handler.removeMessages(PLAYER_START);
            startPlayback();
        } else {
            EventCenter.getInstance().post(EventType.VIDEO_STREAM_REQUEST_FINISH);
        }
        // The tip shows once, when the network is available and its type is not 2. The stored flag
        // keeps it from appearing again.
        if (!PrefsHelper.getPreferences().getBoolean("wifi_tip_done", false)
                && SdkInitializer.Network.isAvailable()
                && SdkInitializer.Network.getType() != 2) {
            PrefsHelper.getPreferences().edit().putBoolean("wifi_tip_done", true)
                    .apply();
            ToastUtil.show(R.string.wifi_prompt, Toast.LENGTH_LONG);
        }
    }

    /**
     * Must be paired with detachActivity on the same activity, since that call unregisters the
     * receiver registered here.
     */
    public final void attachActivity(Activity activity1) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        activity1.registerReceiver(connectivityReceiver, filter);
        activity = activity1;
    }

    /**
     * Stops the stream and drops queued starts; the recorded activity field is left as it is.
     */
    public final void detachActivity(Activity activity2) {
        activity2.unregisterReceiver(connectivityReceiver);
        stopPlayback();
        handler.removeMessages(PLAYER_START);
    }

    public final boolean isVideoPlaying() {
        return videoView != null && videoView.isPlaying();
    }

    /**
     * Only acts while live: it stops the stream, queues a new start 150 ms later and puts the
     * cover in loading or audio mode meanwhile.
     */
    public final void restartPlayback() {
        if (LiveRoomState.isLive()) {
            stopPlayback();
            handler.removeMessages(PLAYER_START);
            handler.sendEmptyMessageDelayed(PLAYER_START, 150);
            statePromptView.setAudioMode(audioOnly);
        }
    }

    public final void stopPlayback() {
        if (videoView != null) {
            videoView.stop();
        }
    }


    /**
     * Stays false until the first connectivity broadcast, which arrives right after registration
     * because this action is sticky. Only later broadcasts restart playback or show the no-network
     * cover.
     */
    private boolean networkChanged = false;
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // 首次收到的广播不处理
                if (networkChanged) {
                    if (SdkInitializer.Network.isAvailable()) {
                        // The network came back, so the stream is re-requested instead of waiting
                        // on the dead connection.
                        restartPlayback();
                    } else {
                        statePromptView.showLoading();
                    }
                }
                networkChanged = true;
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // When live but not playing, the cover shows loading or audio mode. Otherwise
        // showRoomClosed(true) shows the room_not_play text.
        if (LiveRoomState.isLive()) {
            if (!isVideoPlaying()) {
                statePromptView.setAudioMode(audioOnly);
            }
        } else {
            statePromptView.showRoomClosed(true);
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int per) {
        if (videoView == null) {
            return;
        }
        if (bufferStartTime == 0L) {
            return;
        }
        if (per > 1) {
            if (isActivityActive()) {
                videoView.start();
                statePromptView.hideAudioState(audioOnly);
                // The switch is disabled on each click and at inflation, and is only enabled again
                // here. This keeps a toggle from landing before the restarted stream has buffered.
                switchButton.setClickable(true);
                handler.removeMessages(PLAYER_START);
                MobclickAgent.onEventDuration(getContext(), "key_video_buff_time_consuming",
                        System.currentTimeMillis() - bufferStartTime);
                bufferStartTime = 0L;
            } else {
                videoView.stop();
                handler.removeMessages(PLAYER_START);
            }
        }
    }

    @Override
    public void onDataChanged(EventType eventType, Object data) {
        if (START_RECORD.equals(eventType)) {
            videoView.setVolume(0F, 0F);
        } else if (END_RECORD.equals(eventType)) {
            videoView.setVolume(1F, 1F);
        } else if (BELL_CLOCK_START.equals(eventType)) {
            videoView.setVolume(0F, 0F);
        } else if (BELL_CLOCK_STOP.equals(eventType)) {
            videoView.setVolume(1F, 1F);
        } else if (MESSAGE_PARSE_OPEN_ROOM_LIVE.equals(eventType)) {
            // 开播
            LiveRoomState.setLive(true);
            if (!isVideoPlaying()) {
                handler.sendEmptyMessageDelayed(PLAYER_START, 150);
                statePromptView.setAudioMode(audioOnly);
            }
            LiveStateUtils.updateLiveStatus(LiveRoomState.getStarId(), true);
        } else if (MESSAGE_PARSE_CLOSE_ROOM_LIVE.equals(eventType)) {
            // 结束直播
            LiveRoomState.setLive(false);
            stopPlayback();
            ToastUtil.show(getContext().getString(R.string.live_is_closed), Toast.LENGTH_SHORT);
            statePromptView.showRoomClosed(false);
            LiveStateUtils.updateLiveStatus(LiveRoomState.getStarId(), false);
        } else if (REQUEST_LIVE_STAR_INFO_SUCCESS.equals(eventType)) {
            if (LiveRoomState.isLive()) {
                String liveId = LiveRoomState.getStarInfo().getData().getRoom().getLiveId();
                // A live room whose star info carries no live id is handled exactly like a close
                // event.
                if (StringUtils.isEmpty(liveId)) {
                    // 没有直播 ID
                    LiveRoomState.setLive(false);
                    stopPlayback();
                    statePromptView.showRoomClosed(false);
                    LiveStateUtils.updateLiveStatus(LiveRoomState.getStarId(), false);
                }
            }

            // Any room that is not live after the check above ends on the room's left message,
            // which replaces the closed text shown a moment earlier.
            if (!LiveRoomState.isLive()) {
                statePromptView.showRoomMessage();
            }
        } else if (SWITCH_STAR_IN_LIVE.equals(eventType)) {
            stopPlayback();
        }
    }


    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        MobclickAgent.onEvent(getContext(), "key_play_video_error");
        return false;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        videoView = (VideoView) findViewById(R.id.id_video_view);
        videoView.setOnVideoAspectRatioChangedListener(this);
        statePromptView = (VideoStatePromptView) findViewById(R.id.id_video_cover);

        switchButton = (ImageView) findViewById(R.id.video_switch);
        switchButton.setImageResource(R.drawable.xml_video_state);
        switchButton.setClickable(false);
        switchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disables itself first so that repeated taps cannot queue overlapping restarts,
                // then flips the mode and restarts the stream with the new URL.
                view.setClickable(false);
                audioOnly = !audioOnly;
                switchButton
                        .setImageResource(audioOnly ? R.drawable.xml_audio_state : R.drawable.xml_video_state);
                restartPlayback();
            }
        });
        EventCenter.getInstance().register(START_RECORD, this, EventData.getDefault());
        EventCenter.getInstance().register(END_RECORD, this, EventData.getDefault());
        EventCenter.getInstance().register(BELL_CLOCK_START, this, EventData.getDefault());
        EventCenter.getInstance().register(BELL_CLOCK_STOP, this, EventData.getDefault());
        EventCenter.getInstance().register(MESSAGE_PARSE_OPEN_ROOM_LIVE, this, EventData.getDefault());
        EventCenter.getInstance().register(MESSAGE_PARSE_CLOSE_ROOM_LIVE, this, EventData.getDefault());
        EventCenter.getInstance().register(REQUEST_LIVE_STAR_INFO_SUCCESS, this, EventData.getDefault());
        EventCenter.getInstance().register(SWITCH_STAR_IN_LIVE, this, EventData.getDefault());
    }

    @Override
    public void onVideoAspectRatioChanged(float video_aspect_ratio) {
        // In audio-only mode the stream's own ratio is ignored and 1.333 is posted instead.
        float ratio = audioOnly ? 1.333F : video_aspect_ratio;
        EventCenter.getInstance().post(VIDEO_ASPECT_RATIO, ratio);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventCenter.getInstance().unregister(this);
        super.onDetachedFromWindow();
    }
}
