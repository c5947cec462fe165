/*
 * Runs the alarm screen for a clock: it shows the current time, finds the ringing alarm in the
 * cached clock list by the hour and minute in the intent, shows its picture and loops its sound
 * file. Once the player is prepared the music stream is raised to its maximum, with the old level
 * saved so stopPlay can put it back, and the player's own volume drops while a call is active. The
 * screen keeps itself awake and past the keyguard from onCreate until onDestroy, which also
 * cancels the clock updates and stops playback.
 */
package com.brirovio.android.beauty.activity;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansabex.android.sdk.lib.util.LogUtils;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.event.EventCenter;
import com.brirovio.android.beauty.lib.event.EventType;
import com.brirovio.android.beauty.lib.phone.listener.PhoneStateListener;
import com.brirovio.android.beauty.lib.model.BelleClock;
import com.brirovio.android.beauty.lib.ui.BaseSlideClosableActivity;
import com.brirovio.android.beauty.lib.util.AppHelper;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.ClockAlarms;
import com.brirovio.android.beauty.lib.util.ImageHelper;
import com.brirovio.android.beauty.lib.util.ScreenWakeHelper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BelleClockTriggerActivity extends BaseSlideClosableActivity implements MediaPlayer.OnPreparedListener,
        View.OnClickListener, PhoneStateListener
{
    private AudioManager mAudioManager;
    private MediaPlayer mMediaPlayer;
    /**
     * Music stream level from before the alarm raised it; only meaningful once onPrepared has run.
     */
    private int mSavePreVolume;
    private static final String TAG = "BelleClockTriggerActivity";
    private static final int UPDATE_CURRENT_TIME = 1;

    /**
     * Player volume factor, relative to the stream level, used while a call is ringing or active.
     */
    private static final float DECREASE_VOLUME = 0.1f;

    /**
     * Redraws the clock once a minute: each message reschedules itself for just after the next
     * minute boundary, and the 10 ms margin keeps the redraw from landing before the minute has
     * turned.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case UPDATE_CURRENT_TIME:
                    updateCurrentTime();
                    mHandler.sendEmptyMessageDelayed(UPDATE_CURRENT_TIME, AppHelper.getMillisToNextMinute() + 10);
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * Looks up the alarm for the intent's hour and minute (0 when absent) in the clock list cached
     * under "belle_clock" and returns it, or null when none matches. A one-shot alarm is closed
     * and the clock list saved, so it does not fire again.
     */
    private BelleClock.Data processBelleClockData(Intent intent)
    {
        int hour = intent.getIntExtra("belle_clock_hour", 0);
        int minute = intent.getIntExtra("belle_clock_minute", 0);
        BelleClock belleClock = (BelleClock) CacheUtils.getObjectCache().get("belle_clock");
        BelleClock.Data data = ClockAlarms.findAlarmIn(hour, minute, belleClock);
        if (data != null)
        {
            // Only an alarm with exactly one entry whose week day is 0 counts as one-shot; an
            // alarm with several entries stays open.
            if (data.getNotifyList().size() == 1)
            {
                // a clock without a repeat day rings only once, so switch it off
                BelleClock.Notify notify = (BelleClock.Notify) data.getNotifyList().get(0);
                if (0 == notify.getWeekDay())
                {
                    data.setIsOpen(false);
                    ClockAlarms.saveClock(belleClock);
                }
            }
        }

        return data;
    }

    /**
     * Can run more than once, as close or back is followed by onDestroy: after the first call the
     * player is null, so later calls only post the stop event again.
     */
    private void stopPlay()
    {
        EventCenter.getInstance().post(EventType.BELL_CLOCK_STOP);
        if (mMediaPlayer != null)
        {
            if (mMediaPlayer.isPlaying())
            {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
            // The volume is restored only when onPrepared has set the audio manager, so a player
            // that never prepared leaves the stream level untouched.
            if (mAudioManager != null)
            {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mSavePreVolume, 0);
                mAudioManager = null;
            }
        }
    }

    private void updateCurrentTime()
    {
        Date curDate = new Date();
        // Twelve-hour format without AM or PM, so 13:05 shows as 01:05.
        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm");
        TextView timeTextView = (TextView) findViewById(R.id.time);
        timeTextView.setText(dateFormat.format(curDate));
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        stopPlay();
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.close:
                finish();
                stopPlay();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.belle_clock_trigger);

        updateCurrentTime();
        // The first tick is timed to the next minute boundary rather than a fixed interval, so the
        // shown minute changes close to when the real one does.
        mHandler.sendEmptyMessageDelayed(UPDATE_CURRENT_TIME, AppHelper.getMillisToNextMinute() + 10);

        View closeButton = findViewById(R.id.close);
        closeButton.setOnClickListener(this);

        BelleClock.Data data = processBelleClockData(getIntent());
        if (data != null)
        {
            BelleClock.ClockInfo storedClockInfo = data.getClockInfo();
            // With no clock info there is no picture or sound, but the screen still wakes and
            // shows the time.
            if (storedClockInfo != null)
            {
                ImageHelper.loadImage((ImageView) findViewById(R.id.pic), storedClockInfo.getClockPic(),
                        Integer.MAX_VALUE, Integer.MAX_VALUE, 0);
                try
                {
                    mMediaPlayer = new MediaPlayer();
                    mMediaPlayer.setLooping(true);
                    mMediaPlayer.setOnPreparedListener(this);
                    mMediaPlayer.setDataSource(storedClockInfo.getFilePath());
                    // Synchronous prepare; on an IOException, such as from an unreadable file
                    // path, the error is only logged and no sound plays.
                    mMediaPlayer.prepare();
                } catch (IOException e)
                {
                    LogUtils.d(TAG, e.toString());
                }
            }
        }
        ScreenWakeHelper.acquireWakeLock(this);
        ScreenWakeHelper.disableKeyguard(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        mHandler.removeMessages(UPDATE_CURRENT_TIME);
        stopPlay();
        ScreenWakeHelper.releaseWakeLock();
        ScreenWakeHelper.reenableKeyguard();
    }

    /**
     * A repeated trigger while this screen is open only updates the stored clock; the picture and
     * the sound already playing stay as they are.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        processBelleClockData(intent);
    }

    /**
     * Full player volume while idle and a tenth otherwise; this does nothing before the player
     * exists or after it is released.
     */
    @Override
    public void onPhoneStateChanged(int state)
    {
        if (null != mMediaPlayer)
        {
            if (TelephonyManager.CALL_STATE_IDLE == state)
            {
                mMediaPlayer.setVolume(1, 1);
            } else
            {
                mMediaPlayer.setVolume(DECREASE_VOLUME, DECREASE_VOLUME);
            }

        }
    }

    /**
     * Saves the current music level, forces the stream to its maximum, starts looping and posts
     * the start event. The call state is checked here so the sound starts quietly if a call is
     * already under way when playback begins.
     */
    @Override
    public void onPrepared(MediaPlayer arg0)
    {
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        mSavePreVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        mMediaPlayer.start();
        EventCenter.getInstance().post(EventType.BELL_CLOCK_START);
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE)
        {            
            mMediaPlayer.setVolume(DECREASE_VOLUME, DECREASE_VOLUME);
        }
    }

}
