/*
 * Plays gift GIF animations named by file path in gift-animation notify events. A new path is
 * opened as the GIF stream and recorded as loading. When playback starts, the view becomes visible
 * and that path becomes the playing one; when it ends, the view is hidden and its drawable
 * released. A repeated notify for the playing path replays or stops instead of reloading. The view
 * listens from construction until it is detached.
 */
package com.brirovio.android.beauty.widget.live.top;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.brirovio.android.beauty.lib.event.DataListener;
import com.brirovio.android.beauty.lib.event.EventCenter;
import com.brirovio.android.beauty.lib.event.EventData;
import com.brirovio.android.beauty.lib.event.EventType;
import com.brirovio.android.beauty.lib.widget.gif.GifView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class GiftAnimationView extends GifView implements DataListener {
	private String loadingPath;

	private String playingPath;

	public GiftAnimationView(Context context) {
		super(context);
		setUpCallbacks();
	}

	public GiftAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setUpCallbacks();
	}

	// 注册播放回调，并监听礼物动画消息
	private void setUpCallbacks() {
		setPlayListener(new GifView.PlayListener() {

			@Override
			public final void onPlayStart() {
				setVisibility(View.VISIBLE);// 显示
				playingPath = loadingPath;
			}

			@Override
			public final void onPlayEnd() {
				setVisibility(View.GONE);// 隐藏
				setImageDrawable(null);// 释放图片
			}
		});
		EventCenter.getInstance().register(EventType.MESSAGE_PARSE_GIFT_ANIMATION_NOTIFY, this,
				EventData.getDefault());
	}

	@Override
	public void onDataChanged(EventType eventType, Object data) {
		if (EventType.MESSAGE_PARSE_GIFT_ANIMATION_NOTIFY.equals(eventType)) {
			String gifPath = (String) data;
			// Comparing against playingPath rather than loadingPath means a path counts as current
			// only once its playback has begun; a missing file leaves both paths unchanged.
			if (gifPath.equals(playingPath)) {
				// 同一个动画：可见时重新播放，否则停止
				if (isShown()) {
					play();
				} else {
					stop();
				}
			} else {
				// 加载新的动画文件
				try {
					setGifStream(new FileInputStream(gifPath));
					loadingPath = gifPath;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		EventCenter.getInstance().unregister(this);
		super.onDetachedFromWindow();
	}
}
