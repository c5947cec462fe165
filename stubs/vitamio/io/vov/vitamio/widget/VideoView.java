/*
 * Stand-in for Vitamio's video view (io.vov.vitamio.widget.VideoView). It decodes nothing: it
 * keeps the path and playing state the app sets (a volume plays nothing). setVideoPath opens a player for the path
 * and, on the main thread, reports the buffer full (100 percent) once, as a stream that opened.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceView;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends SurfaceView {

    public interface OnVideoAspectRatioChangedListener {
        void onVideoAspectRatioChanged(float videoAspectRatio);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String path;
    private MediaPlayer mediaPlayer;
    private boolean playing;
    private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener;
    private MediaPlayer.OnErrorListener errorListener;
    private OnVideoAspectRatioChangedListener aspectRatioListener;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setVideoPath(String path) {
        this.path = path;
        playing = false;
        final MediaPlayer player = new MediaPlayer(path);
        mediaPlayer = player;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer == player && bufferingUpdateListener != null) {
                    bufferingUpdateListener.onBufferingUpdate(player, 100);
                }
            }
        });
    }

    public void start() {
        if (mediaPlayer != null) {
            playing = true;
        }
    }

    /** Stops playback and closes the player; the path is kept. */
    public void stop() {
        playing = false;
        mediaPlayer = null;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Empty here, unlike Vitamio, where it sets the open player's volume.
     */
    public void setVolume(float left, float right) {
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
        bufferingUpdateListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnVideoAspectRatioChangedListener(OnVideoAspectRatioChangedListener listener) {
        aspectRatioListener = listener;
    }

    public String getVideoPath() {
        return path;
    }
}
