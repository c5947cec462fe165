/*
 * Keeps a list of gift shapes, each with a bitmap, the points of a raw shape resource and the
 * frame on which it starts. It draws them as frames advance: a shape's points are revealed over
 * the first 20 frames, all of them stay for 40 more, and then the bitmaps fade over 10.
 * addGiftFrame, isEmpty and drawFrame synchronize on the renderer, so shapes can be added while
 * another thread draws. setWidth should be called before shapes are added, because loadShape
 * derives its scale from the width and drawFrame centres by it.
 */
package com.brirovio.android.beauty.lib.widget.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.util.DisplayUtils;
import com.brirovio.android.beauty.lib.util.PathPointsParser;
import com.brirovio.android.beauty.lib.widget.path.PathPoint;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Lays a gift's image out along a shape (the points of res/raw/gift_shape_&lt;count&gt;, else
 * res/raw/gift_shape) and draws it frame by frame: the images appear one after another, stay, then
 * fade out.
 */
public final class GiftShapeRenderer {
    /** Frames over which the images appear. */
    private static final int APPEAR_FRAMES = 20;
    /** Frames the whole shape stays. */
    private static final int HOLD_FRAMES = 40;
    /** Frames over which it fades. */
    private static final int FADE_FRAMES = 10;

    /**
     * Guarded by this object's monitor; changed only in synchronized methods.
     */
    private final List<GiftFrame> frames = new ArrayList<GiftFrame>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int width;

    private static final class GiftFrame {
        private final int startFrame;
        private final List<PathPoint> points;
        private final Bitmap bitmap;

        private GiftFrame(int startFrame, List<PathPoint> points, Bitmap bitmap) {
            this.startFrame = startFrame;
            this.points = points;
            this.bitmap = bitmap;
        }
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * frameIndex is the frame on which this shape starts. A null bitmap, or a shape that failed to
     * load or has no points, is dropped without notice.
     */
    public synchronized void addGiftFrame(Context context, int frameIndex, int count, Bitmap bitmap) {
        List<PathPoint> points = loadShape(context, count);
        if (bitmap != null && !points.isEmpty()) {
            frames.add(new GiftFrame(frameIndex, points, bitmap));
        }
    }

    public synchronized boolean isEmpty() {
        return frames.isEmpty();
    }

    /**
     * Draws every shape at the given frame and drops the shapes whose time is over.
     */
    public synchronized void drawFrame(Canvas canvas, int frameIndex) {
        Iterator<GiftFrame> iterator = frames.iterator();
        while (iterator.hasNext()) {
            GiftFrame frame = iterator.next();
            // A negative age means the shape starts later; it is kept but not drawn yet.
            int age = frameIndex - frame.startFrame;
            // The lifetime is 70 frames, so a shape added at frame 10 is removed when drawing
            // frame 80.
            if (age >= APPEAR_FRAMES + HOLD_FRAMES + FADE_FRAMES) {
                iterator.remove();
                continue;
            }
            if (age < 0) {
                continue;
            }
            // Proportional reveal with at least one image: 40 points at age 4 show 40*5/20 = 10,
            // and 10 points at age 0 compute 0 but show 1.
            int shown = age >= APPEAR_FRAMES ? frame.points.size()
                    : Math.max(1, frame.points.size() * (age + 1) / APPEAR_FRAMES);
            int alpha = 255;
            if (age >= APPEAR_FRAMES + HOLD_FRAMES) {
                // Linear fade: age 60 gives 255, age 65 gives 127, age 69 gives 25.
                alpha = 255 * (APPEAR_FRAMES + HOLD_FRAMES + FADE_FRAMES - age) / FADE_FRAMES;
            }
            paint.setAlpha(alpha);
            // The largest x is taken as the shape's width; the points' left edge is assumed to be
            // near zero.
            float shapeWidth = 0;
            for (PathPoint point : frame.points) {
                shapeWidth = Math.max(shapeWidth, point.getX());
            }
            // centred horizontally in the view
            float left = (width - shapeWidth) / 2f - frame.bitmap.getWidth() / 2f;
            float top = -frame.bitmap.getHeight() / 2f;
            for (int i = 0; i < shown; i++) {
                PathPoint point = frame.points.get(i);
                // The top offset of minus half a height plus a full height puts each image's top
                // edge half a bitmap height below its point's y.
                canvas.drawBitmap(frame.bitmap, left + point.getX(), top + point.getY() + frame.bitmap.getHeight(), paint);
            }
        }
    }

    private List<PathPoint> loadShape(Context context, int count) {
        // getIdentifier returns 0 when no count-specific shape exists, so the generic shape is
        // used.
        int id = context.getResources().getIdentifier("gift_shape_" + count, "raw", context.getPackageName());
        if (id == 0) {
            id = R.raw.gift_shape;
        }
        int screenWidth = DisplayUtils.getScreenWidth();
        // The view-to-screen width ratio is passed to the parser, e.g. 540 / 1080 = 0.5; it is 1
        // when either width is unknown.
        float ratio = width > 0 && screenWidth > 0 ? (float) width / screenWidth : 1f;
        InputStream in = null;
        try {
            in = context.getResources().openRawResource(id);
            return PathPointsParser.parsePoints(in, ratio);
        } catch (Exception e) {
            // Any read or parse failure gives an empty list, which addGiftFrame rejects.
            return new ArrayList<PathPoint>();
        } finally {
            // The stream is closed on every path, and an error while closing it is ignored.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
