/*
 * An ImageView held in MATRIX scale type whose scale type and long clicks go to a ZoomViewAttacher
 * built in the constructor. Each image setter calls the attacher's update, and detaching from the
 * window calls its cleanup.
 */
package com.brirovio.android.beauty.widget.zoomview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ZoomView extends ImageView {

    private final ZoomViewAttacher attacher;
	/**
	 * Holds a scale type set by the ImageView constructor before the attacher exists; with no
	 * initializer it keeps that value past super().
	 */
	private ScaleType pendingScaleType;

    public ZoomView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public ZoomView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        super.setScaleType(ScaleType.MATRIX);
        attacher = new ZoomViewAttacher(this);

        if (null != pendingScaleType) {
			setScaleType(pendingScaleType);
			pendingScaleType = null;
		}
    }

    /**
     * Reports the attacher's scale type, not the MATRIX type the ImageView itself uses.
     */
    public ScaleType getScaleType() {
        return attacher.getScaleType();
    }

	protected void onDetachedFromWindow() {
		attacher.cleanup();
		super.onDetachedFromWindow();
	}

	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// The ImageView constructor can set an image before the attacher is built.
		if (null != attacher)
			attacher.update();
	}

	public void setImageResource(int resId) {
		super.setImageResource(resId);
		if (null != attacher)
			attacher.update();
	}

	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		if (null != attacher)
			attacher.update();
	}

	public void setOnLongClickListener(OnLongClickListener l) {
		attacher.setOnLongClickListener(l);
	}

	public void setScaleType(ScaleType scaleType) {
		if (null != attacher)
			attacher.setScaleType(scaleType);
		else
			pendingScaleType = scaleType;
	}

}
