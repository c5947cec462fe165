/*
 * Draws gift images as a frame-by-frame animation on a transparent surface placed above the
 * window's other views. Gift notifications arrive through the event center, are turned into a
 * bitmap from the cache or a network load, and are handed to showGiftFrame. showGiftFrame adds
 * each bitmap to the shared renderer at the current frame index and marks the animation as
 * running. The surface callback creates the drawing thread once the surface exists and starts it
 * if an animation is already pending. The thread draws while the state is running or paused and
 * exits after surface destruction resets the state to stopped.
 */
package com.brirovio.android.beauty.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.lansabex.android.sdk.lib.util.LogUtils;
import com.lansabex.android.sdk.lib.util.StringUtils;
import com.brirovio.android.beauty.lib.cache.StringCache;
import com.brirovio.android.beauty.lib.event.DataListener;
import com.brirovio.android.beauty.lib.event.EventCenter;
import com.brirovio.android.beauty.lib.event.EventType;
import com.brirovio.android.beauty.lib.model.GiftListResult;
import com.brirovio.android.beauty.lib.model.Message;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.DisplayUtils;
import com.brirovio.android.beauty.lib.util.GiftUtils;
import com.brirovio.android.beauty.lib.widget.animation.GiftShapeRenderer;

/**
 * <p>
 * 礼物图片绘制view
 * </p>
 */
public class GiftShapeAnimationView extends SurfaceView implements DataListener {
    private GiftShapeRenderer shapeRenderer;
    /**
     * Running frame counter shared by the UI thread and the drawing thread; new gifts are added at
     * its current value, and the thread advances it after each posted frame.
     */
    private int frameIndex;
    /**
     * Time of the last frame that began on schedule, used to keep frames at least 50 ms apart.
     */
    private long lastFrameTime = 0;
    /**
     * Replaced with a new thread each time the surface is created, so it stays null until the
     * first surface exists.
     */
    private AnimationThread drawThread;
    private int animationState = 0;//0：停止，1：进行中，2：暂停

    public GiftShapeAnimationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public GiftShapeAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GiftShapeAnimationView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        shapeRenderer = new GiftShapeRenderer();

        getHolder().addCallback(surfaceCallback);
        // Drawing on top with a transparent pixel format lets only the gift pixels cover the views
        // beneath.
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSPARENT);
    }

    public final void showGiftFrame(final int count, Bitmap bitmap) {
        shapeRenderer.addGiftFrame(getContext(), frameIndex, count, bitmap);
        // The state must be running before the thread starts, because the thread's loop exits at
        // once while the state is stopped.
        animationState = 1;
        if (drawThread != null) {
            // If the surface was created first, the thread may already be running, and starting a
            // thread twice throws, which this catch absorbs; if drawThread is still null,
            // surfaceCreated starts it later because the state is now running.
            try {
                drawThread.start();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        final int vis = getVisibility();
        if (vis != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
    }

    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        public final void surfaceChanged(SurfaceHolder holder, int format, int width,
                                         int height) {
        }

        public final void surfaceCreated(SurfaceHolder holder) {
            // A Thread object cannot be restarted, so each new surface gets a fresh thread bound
            // to its holder.
            drawThread = new AnimationThread(holder);
            LogUtils.d("surface", "surfaceCreated");
            // Covers gifts that arrived before the surface existed.
            if (animationState == 1) {
                drawThread.start();
            }
            EventCenter.getInstance().register(EventType.GIFT_SHAPE_ANIMATION_NOTIFY,
                    GiftShapeAnimationView.this);
        }

        public final void surfaceDestroyed(SurfaceHolder holder) {
            // Clearing the state ends the drawing loop at its next check, and the interrupt cuts
            // short any sleep so that check comes sooner.
            animationState = 0;
            LogUtils.d("surface", "surfaceDestroyed");
            if (drawThread != null) {
                drawThread.interrupt();
            }
            EventCenter.getInstance().unregister(GiftShapeAnimationView.this);
        }
    };

    @Override
    public void onDataChanged(EventType eventType, Object data) {
        if (eventType.equals(EventType.GIFT_SHAPE_ANIMATION_NOTIFY) && data instanceof Message.SendGiftModel) {
            final Message.SendGiftModel model = (Message.SendGiftModel) data;
            // Resolves the full gift record from the id carried in the message, which supplies the
            // picture URL.
            GiftListResult.Gift gift = GiftUtils.findGiftById(model.getData().getGift().getId());
            final long count = model.getData().getGift().getCount();
            Bitmap bitmap = CacheUtils.getStringCache().getBitmap(gift.getPicUrl(), null
                    , DisplayUtils.dpToPx(48),
                    DisplayUtils.dpToPx(48));
            // Falls back to loadBitmap with the same 48 dp bounds when the cache has no entry.
            if (bitmap == null) {
                bitmap = CacheUtils.getStringCache().loadBitmap(gift.getPicUrl(), null
                        , DisplayUtils.dpToPx(48),
                        DisplayUtils.dpToPx(48));
            }
            if (bitmap != null) {
                showGiftFrame((int) count, bitmap);
            } else if (!StringUtils.isEmpty(gift.getPicUrl())) {
                CacheUtils.getStringCache().loadBitmap(gift.getPicUrl(), Integer.MAX_VALUE, Integer.MAX_VALUE,
                        new StringCache.ImageLoadCallback() {
                            @Override
                            public void onImageLoaded(String url, Bitmap bitmap) {
                                showGiftFrame((int) count, bitmap);
                            }
                        });
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super must run first so that getMeasuredWidth returns this pass's width for the
        // renderer.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = getMeasuredWidth();
        shapeRenderer.setWidth(width);
    }

    private final class AnimationThread extends Thread {
        private SurfaceHolder holder = null;

        public AnimationThread(SurfaceHolder holder) {
            this.holder = holder;
        }

        @Override
        public final void run() {
            while (animationState == 1 || animationState == 2) {
                if (animationState == 1) {
                    // lockCanvas returns null when the surface is not ready; the frame is then
                    // skipped and only the sleep below runs.
                    Canvas canvas = holder.lockCanvas(null);
                    if (canvas != null) {
                        // clear the previous frame
                        canvas.drawPaint(getColorPaint(Color.TRANSPARENT));
                        synchronized (GiftShapeAnimationView.this) {
                            // Throttle example: with lastFrameTime at 1000 and the time now 1030,
                            // the thread sleeps 20 ms; lastFrameTime is updated only on the branch
                            // where 50 ms have already passed.
                            if (System.currentTimeMillis() - lastFrameTime >= 50L) {
                                lastFrameTime = System.currentTimeMillis();
                            } else {
                                try {
                                    Thread.sleep(50L
                                            - System.currentTimeMillis() + lastFrameTime);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        shapeRenderer.drawFrame(canvas, frameIndex);
                        holder.unlockCanvasAndPost(canvas);
                        // Incremented after posting, so the next addGiftFrame and drawFrame calls
                        // see the advanced index.
                        ++frameIndex;
                    }
                }
                try {
                    // Sleeps in both the running and paused states, so a paused loop checks the
                    // state every 50 ms without drawing.
                    Thread.sleep(50L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }

        }

        /**
         * CLEAR mode erases every pixel it covers, so drawPaint with this paint wipes the whole
         * canvas to transparent.
         */
        private Paint getColorPaint(int color) {
            final Paint paint = new Paint();
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            return paint;
        }
    }
}
