/*
 * Plays a GIF once per play(), drawn at its natural size from the top-left corner. A source setter
 * decodes the Movie, requests a new layout and calls play. play resets the start time and sets
 * playing. onDraw stamps the start time on its first pass, picks the frame from the elapsed time,
 * and keeps invalidating itself until the duration has passed; it then clears playing and calls
 * onPlayEnd once.
 */
package com.brirovio.android.beauty.lib.widget.gif;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows a GIF and plays it once from the start on each play(); the listener hears when a play
 * starts and when it reaches its end (the last frame stays).
 */
public class GifView extends ImageView {

    public interface PlayListener {
        public void onPlayStart();

        public void onPlayEnd();
    }

    private Movie movie;
    /**
     * 0 means not yet started; onDraw replaces it with the uptime of its first draw after play.
     */
    private long startTime;
    private boolean playing;
    private PlayListener playListener;

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayListener(PlayListener listener) {
        this.playListener = listener;
    }

    public void setGifFilePath(String path) {
        try {
            setGifStream(new FileInputStream(path));
        } catch (FileNotFoundException e) {
            // A missing file drops any earlier GIF, so onDraw and onMeasure fall back to
            // ImageView's own behaviour.
            movie = null;
            playing = false;
            invalidate();
        }
    }

    public void setGifStream(InputStream in) {
        try {
            movie = Movie.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The measured size depends on the new Movie, so a new layout pass is needed.
        requestLayout();
        play();
    }

    public void play() {
        // Without a Movie nothing happens, and onPlayStart is not called.
        if (movie == null) {
            return;
        }
        startTime = 0;
        playing = true;
        if (playListener != null) {
            playListener.onPlayStart();
        }
        invalidate();
    }

    public void stop() {
        // After this, onDraw shows the last frame, because a stopped view always draws time
        // duration - 1.
        playing = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Uses the GIF's own size, kept within the limits of the measure specs.
        setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec), resolveSize(movie.height(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null) {
            super.onDraw(canvas);
            return;
        }
        int duration = movie.duration();
        long now = SystemClock.uptimeMillis();
        if (startTime == 0) {
            startTime = now;
        }
        // Defaults to the end, so a stopped or finished play shows the last frame; e.g. with
        // duration 800 and 950 ms elapsed, the time is clamped to 799.
        int time = duration;
        if (playing && now - startTime < duration) {
            time = (int) (now - startTime);
        }
        movie.setTime(duration > 0 ? Math.min(time, duration - 1) : 0);
        movie.draw(canvas, 0, 0);
        if (playing) {
            // A GIF with duration 0 ends on its first draw, so onPlayEnd follows onPlayStart at
            // once.
            if (now - startTime >= duration) {
                playing = false;
                if (playListener != null) {
                    playListener.onPlayEnd();
                }
            } else {
                invalidate();
            }
        }
    }
}
