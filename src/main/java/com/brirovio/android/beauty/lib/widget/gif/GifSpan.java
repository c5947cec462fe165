/*
 * Draws a decoded GIF in place of a run of text, scaled into a fixed width-by-height box that sits
 * on the line's bottom. getSize reserves that box in the line. Each draw picks the frame from the
 * uptime clock and, while the GIF has a duration and LevelConfig.isAnimating() is true, asks the
 * host view to redraw 100 ms later, which keeps the animation going.
 */
package com.brirovio.android.beauty.lib.widget.gif;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;
import android.os.SystemClock;
import android.text.style.ReplacementSpan;
import android.view.View;

import com.brirovio.android.beauty.lib.util.LevelConfig;

/**
 * An animated GIF (a level icon or an expression) standing in a text at a fixed size. The text's
 * view is redrawn for the next frame while LevelConfig says the live screen's icons play.
 */
public class GifSpan extends ReplacementSpan {
    private static final long FRAME_DELAY = 100L;

    private final Movie movie;
    private final View view;
    private final int width;
    private final int height;

    public GifSpan(Context context, String path, View view, int width, int height) {
        // Null when the file can't be decoded; draw then paints nothing, though getSize still
        // reserves the width.
        this.movie = Movie.decodeFile(path);
        this.view = view;
        this.width = width;
        this.height = height;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // The box stands wholly above the baseline: a height of 30 gives ascent and top of -30 and
        // no descent, so the line grows to fit it.
        if (fm != null) {
            fm.ascent = -height;
            fm.descent = 0;
            fm.top = fm.ascent;
            fm.bottom = 0;
        }
        return width;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            return;
        }
        int duration = movie.duration();
        // Loops by taking uptime modulo duration, e.g. duration 1000 and uptime 12345 show time
        // 345; a still GIF with duration 0 stays at time 0.
        movie.setTime(duration > 0 ? (int) (SystemClock.uptimeMillis() % duration) : 0);
        canvas.save();
        canvas.translate(x, bottom - height);
        // Scales the GIF's own size into the box, e.g. a 40x40 GIF in a 20x20 box by 0.5; save and
        // restore keep this translate and scale off the rest of the text.
        canvas.scale((float) width / movie.width(), (float) height / movie.height());
        movie.draw(canvas, 0, 0);
        canvas.restore();
        // Still GIFs schedule nothing, so the redraw chain stops until something else redraws the
        // view.
        if (duration > 0 && LevelConfig.isAnimating()) {
            view.postInvalidateDelayed(FRAME_DELAY);
        }
    }
}
