/*
 * Cover drawn over the video, switching between loading, no-network, room-closed and audio-only
 * layouts on a black or transparent background. VideoArea calls its public methods as playback
 * state changes. Most of them set the visibility of all four layouts at once, so the last call
 * decides what is seen. The loading image comes from the room picture or the star avatar, loaded
 * at inflation and again on each SWITCH_STAR_IN_LIVE event.
 */
package com.brirovio.android.beauty.widget.live.top;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansabex.android.sdk.lib.util.StringUtils;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.cache.StringCache;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.event.DataListener;
import com.brirovio.android.beauty.lib.event.EventCenter;
import com.brirovio.android.beauty.lib.event.EventData;
import com.brirovio.android.beauty.lib.event.EventType;
import com.brirovio.android.beauty.lib.model.StarInfoResult;
import com.brirovio.android.beauty.lib.ui.LiveRoomState;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.ImageHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoStatePromptView extends FrameLayout implements DataListener {
    public VideoStatePromptView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private LinearLayout loadingLayout;
    private LinearLayout wifiOffLayout;
    private LinearLayout requestFailLayout;
    private LinearLayout roomClosedLayout;

    private ImageView loadingImage;
    private RelativeLayout audioBackground;
    private ImageView audioIcon;

    /**
     * Uses the room picture, falling back to the star's avatar when that is empty. A cached bitmap
     * is used directly; otherwise the URL is stored as the view's tag and the async result is
     * applied only if the tag still matches, so a late image for a previous star is ignored. Each
     * bitmap is cropped to a square of its shorter side, so 640x480 gives 480.
     */
    private void loadCoverImage() {
        String roomPicUrl = LiveRoomState.getRoomPicUrl();
        String coverUrl = LiveRoomState.getStarAvatarUrl();
        if (!StringUtils.isEmpty(roomPicUrl)) {
            coverUrl = roomPicUrl;
        }
        final Bitmap bitmap = CacheUtils.getStringCache().getBitmap(coverUrl, null, ApiUrls.getCoverWidth(),
                ApiUrls.getCoverHeight());
        if (bitmap == null) {
            loadingImage.setTag(coverUrl);
            CacheUtils.getStringCache().loadBitmap(coverUrl, ApiUrls.getCoverWidth(), ApiUrls.getCoverHeight(),
                    new StringCache.ImageLoadCallback() {
                @Override
                public final void onImageLoaded(final String s, final Bitmap bitmap) {
                    if (loadingImage.getTag().equals(s)) {
                        loadingImage.setImageBitmap(ImageHelper.cropAndScaleSquare(bitmap,
                                Math.min(bitmap.getWidth(), bitmap.getHeight())));
                    }
                }
            });
        } else {
            loadingImage.setImageBitmap(ImageHelper.cropAndScaleSquare(bitmap,
                    Math.min(bitmap.getWidth(), bitmap.getHeight())));
        }
    }

    /**
     * Shows only the no-network layout on black; VideoArea calls it when the network is
     * unavailable. The audio background is left untouched.
     */
    public final void showLoading() {
        loadingLayout.setVisibility(View.INVISIBLE);
        wifiOffLayout.setVisibility(View.VISIBLE);
        requestFailLayout.setVisibility(View.INVISIBLE);
        roomClosedLayout.setVisibility(View.INVISIBLE);
        setBackgroundResource(R.drawable.black);
    }

    /**
     * true shows the audio background with a spinning icon and hides every layout, keeping the
     * current background. false shows the loading layout with the spinning cover image on black.
     */
    public final void setAudioMode(boolean enable) {
        if (enable) {
            audioBackground.setVisibility(View.VISIBLE);
            audioIcon.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.unlimited_star_head_rotate));
            loadingLayout.setVisibility(View.INVISIBLE);
            wifiOffLayout.setVisibility(View.INVISIBLE);
            requestFailLayout.setVisibility(View.INVISIBLE);
            roomClosedLayout.setVisibility(View.INVISIBLE);
        } else {
            audioBackground.setVisibility(View.INVISIBLE);
            loadingLayout.setVisibility(View.VISIBLE);
            wifiOffLayout.setVisibility(View.INVISIBLE);
            requestFailLayout.setVisibility(View.INVISIBLE);
            roomClosedLayout.setVisibility(View.INVISIBLE);
            loadingImage.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.unlimited_star_head_rotate));
            setBackgroundResource(R.drawable.black);
        }
    }

    /**
     * Shows the closed layout along with the room's stored message. Its time value is read as
     * epoch milliseconds and formatted as yyyy-MM-dd HH:mm:ss in the device's default time zone.
     */
    public final void showRoomMessage() {
        audioIcon.clearAnimation();
        audioBackground.setVisibility(View.INVISIBLE);
        loadingLayout.setVisibility(View.INVISIBLE);
        wifiOffLayout.setVisibility(View.INVISIBLE);
        requestFailLayout.setVisibility(View.INVISIBLE);
        roomClosedLayout.setVisibility(View.VISIBLE);
        setBackgroundResource(R.drawable.black);

        // The chain reads star info, so this only works after that info has loaded.
        StarInfoResult.Room room = LiveRoomState.getStarInfo().getData().getRoom();

        ((TextView) findViewById(R.id.id_room_message)).setText(room.getMessage());

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        String dateString = dateFormat.format(new Date(room.getLeaveMessageTime()));
        ((TextView) findViewById(R.id.id_room_date_text)).setText(dateString);
    }

    /**
     * Called when playback starts. In video mode it clears every layout and animation and makes
     * the background transparent so the picture shows. In audio mode it leaves the audio cover up.
     */
    public final void hideAudioState(boolean audioOnly) {
        if (!audioOnly) {
            audioBackground.setVisibility(View.INVISIBLE);
            audioIcon.clearAnimation();
            loadingLayout.setVisibility(View.INVISIBLE);
            wifiOffLayout.setVisibility(View.INVISIBLE);
            requestFailLayout.setVisibility(View.INVISIBLE);
            roomClosedLayout.setVisibility(View.INVISIBLE);
            loadingImage.clearAnimation();
            setBackgroundResource(R.drawable.transparent);
        }
    }

    /**
     * true shows the room_not_play text (live but nothing playing yet); false shows
     * live_is_closed.
     */
    public final void showRoomClosed(boolean isLive) {
        audioIcon.clearAnimation();
        audioBackground.setVisibility(View.INVISIBLE);
        loadingLayout.setVisibility(View.INVISIBLE);
        wifiOffLayout.setVisibility(View.INVISIBLE);
        requestFailLayout.setVisibility(View.INVISIBLE);
        roomClosedLayout.setVisibility(View.VISIBLE);
        setBackgroundResource(R.drawable.black);

        ((TextView) findViewById(R.id.id_load_prompt)).setText(isLive ? R.string.room_not_play
                : R.string.live_is_closed);
    }

    @Override
    public void onDataChanged(EventType eventType, Object object) {
        if (EventType.SWITCH_STAR_IN_LIVE.equals(eventType)) {
            loadCoverImage();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        loadingLayout = (LinearLayout) findViewById(R.id.layout_video_loading);
        wifiOffLayout = (LinearLayout) findViewById(R.id.layout_video_wifi_off);
        requestFailLayout = (LinearLayout) findViewById(R.id.layout_video_request_fail);
        roomClosedLayout = (LinearLayout) findViewById(R.id.layout_video_room_close);

        loadingImage = (ImageView) findViewById(R.id.img_star_head_loading);
        audioIcon = (ImageView) findViewById(R.id.audio);
        audioBackground = (RelativeLayout) findViewById(R.id.audio_background);

        loadCoverImage();

        EventCenter.getInstance().register(EventType.SWITCH_STAR_IN_LIVE, this, EventData.getDefault());
    }

    @Override
    protected void onDetachedFromWindow() {
        EventCenter.getInstance().unregister(this);
        super.onDetachedFromWindow();
    }
}
