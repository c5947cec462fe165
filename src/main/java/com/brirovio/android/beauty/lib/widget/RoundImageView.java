/*
 * An ImageView that paints its bitmap inside a rounded rectangle covering the whole view. draw
 * builds a BitmapShader with clamped edges and scales the bitmap to fit centered in the view,
 * keeping its proportions. It then fills the rounded rectangle using corner radii from the
 * attributes or from setCornerRadius. Drawables that are not bitmaps are not painted, because the
 * superclass draw is not called.
 */
package com.brirovio.android.beauty.lib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.brirovio.android.beauty.R;

/**
 * 封装了圆角矩形，椭圆形的效果的ImageView
 */
public class RoundImageView extends ImageView {
    /**
     * Radii in pixels. The default of 5 is used as is, while attribute values are converted from
     * dimensions.
     */
    private int cornerRadiusX = 5;// 圆角横向半径
    private int cornerRadiusY = 5;// 圆角纵向半径

    public RoundImageView(Context context) {
        super(context);

        readAttributes(context, null);
    }

    /**
     * A null attribute set keeps the default radii.
     */
    private void readAttributes(Context context, AttributeSet attr) {
        if (attr != null) {
            TypedArray a = context.obtainStyledAttributes(attr, R.styleable.RoundImageView);

            cornerRadiusX = a.getDimensionPixelSize(0, cornerRadiusX);
            cornerRadiusY = a.getDimensionPixelSize(1, cornerRadiusY);
        }
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        readAttributes(context, attrs);
    }

    public final void setCornerRadius(int cornerRadiusX, int cornerRadiusY) {
        this.cornerRadiusX = cornerRadiusX;
        this.cornerRadiusY = cornerRadiusY;
    }

    @Override
    public void draw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (null == bitmapDrawable) {
                // 没有数据的时候用默认图片
                bitmapDrawable = (BitmapDrawable) getResources().getDrawable(
                        R.drawable.default_image);
            }
            BitmapShader shader;
            shader = new BitmapShader(bitmapDrawable.getBitmap(), Shader.TileMode.CLAMP,
                    Shader.TileMode.CLAMP);
            RectF rect = new RectF(0, 0, this.getWidth(), this.getHeight());

            int dwidth = bitmapDrawable.getBitmap().getWidth();
            int dheight = bitmapDrawable.getBitmap().getHeight();
            RectF rect2 = new RectF(0, 0, dwidth, dheight);

            Matrix m = new Matrix();
            // CENTER scales uniformly to fit. A 200x100 bitmap in a 100x100 view scales by 0.5 to
            // 100x50 and is shifted 25 px down. With CLAMP, the bitmap's edge pixels repeat into
            // the bands above and below.
            m.setRectToRect(rect2, rect, Matrix.ScaleToFit.CENTER);
            shader.setLocalMatrix(m);

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(shader);
            canvas.drawRoundRect(rect, cornerRadiusX, cornerRadiusY, paint);
        }
    }

}
