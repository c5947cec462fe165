/*
 * Hold-to-talk button for voice messages. A press starts AudioRecorder, adds a floating overlay
 * with tips, duration and mic volume, posts START_RECORD and starts two repeating handler loops.
 * Moving more than 30 dp vertically from the press point arms cancellation. Releasing stops the
 * recorder, removes the overlay, posts END_RECORD and stops the loops, and it uploads the clip
 * only if the press was not cancelled and the clip is at least one second long. The recorder is
 * released on the live activity destroy event.
 */
package com.brirovio.android.beauty.widget.live.bottom;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.event.DataListener;
import com.brirovio.android.beauty.lib.event.EventCenter;
import com.brirovio.android.beauty.lib.event.EventData;
import com.brirovio.android.beauty.lib.event.EventType;
import com.brirovio.android.beauty.lib.net.AudioUploader;
import com.brirovio.android.beauty.lib.util.AppHelper;
import com.brirovio.android.beauty.lib.util.AudioRecorder;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.DisplayUtils;
import com.brirovio.android.beauty.lib.util.ToastUtil;

import java.io.FileNotFoundException;
import java.io.IOException;

public class RecorderButton extends Button implements DataListener, AudioRecorder.RecordListener {

	private View floatView;
	private TextView tipsText;
	private TextView durationText;
	private ImageView micVolumeImage;
	private WindowManager.LayoutParams windowParams;

	private float startY;
	private int cancelDistance;
	private boolean inCancelRange;
	private int elapsedSeconds;
	private int[] volumeDrawables;
	private AudioRecorder audioRecorder;
	// 7 refreshes the mic volume icon, 8 advances the duration counter
	private Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Picks a volume level from the amplitude divided by the number of drawables, which is
			// 3. Amplitude 7 gives 2 and the second image, 2 gives 0 and no image, and 9 or more
			// gives the last image. Reschedules itself every 300 ms until removed.
			case 7:
				int value = 0;
				if (volumeDrawables.length > 0)
					value = audioRecorder.getAmplitude() / volumeDrawables.length;
				int index = -1;
				if (value >= volumeDrawables.length)
					index = volumeDrawables.length - 1;
				else if (value > 0)
					index = value - 1;

				micVolumeImage.setImageDrawable(index >= 0 ? getResources().getDrawable(volumeDrawables[index]) : null);
				sendEmptyMessageDelayed(7, 300);
				break;
			case 8:
				// Shows the count before incrementing, so the first tick shows zero and each later
				// tick, one second apart, adds a second.
				durationText.setText(AppHelper.formatDuration(elapsedSeconds++ * 1000));
				sendEmptyMessageDelayed(8, 1000);
				break;
			}
		}
	};

	public RecorderButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Vertical distance in pixels that separates keeping the recording from cancelling it.
		cancelDistance = DisplayUtils.dpToPx(30);
		audioRecorder = new AudioRecorder(this);
		EventCenter.getInstance().register(EventType.ON_LIVE_ACTIVITY_DESTROY, this, EventData.getDefault());

		floatView = View.inflate(getContext(), R.layout.layout_recorder_float, null);
		tipsText = (TextView) floatView.findViewById(R.id.id_text_tips);
		durationText = (TextView) floatView.findViewById(R.id.id_text_duration);
		micVolumeImage = (ImageView) floatView.findViewById(R.id.id_recorder_mic_volume);

		volumeDrawables = new int[] { R.drawable.img_recorder_volume_1,
				R.drawable.img_recorder_volume_2, R.drawable.img_recorder_volume_3 };

		windowParams = new WindowManager.LayoutParams();
		windowParams.format = PixelFormat.RGBA_8888;
		// Not focusable, so the overlay does not take key focus from the activity window below.
		windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		windowParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
	}

	@Override
	public void onMaxDuration() {
		timerHandler.removeMessages(8);
		timerHandler.removeMessages(7);
		durationText.setText(AppHelper.formatDuration(60000L)
				+ getContext().getString(R.string.recorder_max_duration_reached));
	}

	@Override
	public void onDataChanged(EventType eventType, Object data) {
		// Releases the recorder when the live activity is destroyed.
		if (EventType.ON_LIVE_ACTIVITY_DESTROY.equals(eventType)) {
			audioRecorder.release();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Records the press height for the cancel check and starts in the keep state. A failed
			// start is only logged, and the overlay and loops still start.
			startY = event.getY();
			inCancelRange = true;

			try {
				audioRecorder.start();
			} catch (IOException e) {
				e.printStackTrace();
			}

			setText(R.string.recorder_pressed_up_finish);
			// Added only when not already attached, so a second press does not add the same view
			// twice.
			if (floatView.getParent() == null) {
				WindowManager windowManager = (WindowManager) getContext().getSystemService(
						Context.WINDOW_SERVICE);
				windowManager.addView(floatView, windowParams);
			}
			EventCenter.getInstance().post(EventType.START_RECORD);
			elapsedSeconds = 0;
			timerHandler.sendEmptyMessage(8);
			timerHandler.sendEmptyMessage(7);
			break;

		case MotionEvent.ACTION_MOVE:
			// Uses the absolute distance, so moving either up or down past cancelDistance arms
			// cancellation. The tip text changes only when the state flips.
			boolean scrollInCancelRange = Math.abs(event.getY() - startY) < cancelDistance;
			if (inCancelRange != scrollInCancelRange) {
				inCancelRange = scrollInCancelRange;
				tipsText.setText(inCancelRange ? R.string.recorder_scroll_up_cancel
						: R.string.recorder_release_up_cancel);
			}
			break;

		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture ends the recording like a release but never uploads it.
			inCancelRange = false;
			// fall through
		case MotionEvent.ACTION_UP:
			audioRecorder.stop();

			setText(R.string.recorder_pressed_down_say);
			WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			// Removed on every release or cancel, to undo the add made on the matching press.
			windowManager.removeView(floatView);
			EventCenter.getInstance().post(EventType.END_RECORD);

			timerHandler.removeMessages(8);
			timerHandler.removeMessages(7);

			// Uploads the file from getOutputPath with its duration and the token cached under
			// "AccessToken". A clip under 1000 ms only gets a tip, and a missing file is logged.
			if (inCancelRange) {
				long duration = audioRecorder.getDuration();
				if (duration < 1000) {
					ToastUtil.show(R.string.recorder_min_duration_tips, Toast.LENGTH_LONG);
				} else
					try {
						AudioUploader.upload(getContext(),
                                (String) CacheUtils.getObjectCache().get("AccessToken"),
                                audioRecorder.getOutputPath(),
                                audioRecorder.getDuration());
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
			}
			break;
		}

		// Returns true so the button keeps receiving the whole gesture, while super still updates
		// its pressed state.
		super.onTouchEvent(event);
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		EventCenter.getInstance().unregister(this);
		super.onDetachedFromWindow();
	}
}
