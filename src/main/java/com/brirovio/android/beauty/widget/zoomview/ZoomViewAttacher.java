/*
 * Drives an ImageView's image matrix from touch: the drawn matrix is mBaseMatrix, which fits the
 * drawable to the view by the scale type, followed by mSuppMatrix, which holds the user's zoom and
 * pan. Scale and gesture detectors change mSuppMatrix, and every change passes through
 * checkAndDisplayMatrix, which keeps the image centred or edge to edge before pushing the product
 * to the view. A change in view size, or a call to update, rebuilds the base and drops the user's
 * zoom; flings animate the pan through FlingRunnable posted on the view. cleanup detaches the
 * listeners and leaves the attacher inert.
 */
package com.brirovio.android.beauty.widget.zoomview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

/**
 * Gives an ImageView pinch and double-tap zoom, drag and fling, through its image matrix.
 * A single tap is reported to the OnViewTapListener, a long press to the OnLongClickListener.
 */
public class ZoomViewAttacher implements View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener {

	public interface OnViewTapListener {
		void onViewTap();
	}

	/**
	 * Zoom limits are read from mSuppMatrix alone, so they are relative to the fitted image: 1 is
	 * the fitted size.
	 */
	private static final float MIN_SCALE = 1.0f;
	private static final float MID_SCALE = 2.0f;
	private static final float MAX_SCALE = 3.0f;

	private ImageView mImageView;
	private ViewTreeObserver mViewTreeObserver;
	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	/**
	 * Scratch objects reused on every frame so the drawing path allocates nothing.
	 */
	private final Matrix mDrawMatrix = new Matrix();
	private final RectF mDisplayRect = new RectF();
	private final float[] mValues = new float[9];
	private ScaleType mScaleType = ScaleType.FIT_CENTER;
	private GestureDetector mGestureDetector;
	private ScaleGestureDetector mScaleDetector;
	private OnViewTapListener mViewTapListener;
	private View.OnLongClickListener mLongClickListener;
	private FlingRunnable mFlingRunnable;
	/**
	 * Last size seen by onGlobalLayout, so the base is rebuilt only when the size really changes.
	 */
	private int mLastWidth, mLastHeight;

	public ZoomViewAttacher(ImageView imageView) {
		mImageView = imageView;
		if (!(imageView instanceof ZoomView)) {
			// The image matrix takes effect only with ScaleType.MATRIX, so the view is switched to
			// it.
			imageView.setScaleType(ScaleType.MATRIX);
		}
		imageView.setOnTouchListener(this);
		mViewTreeObserver = imageView.getViewTreeObserver();
		mViewTreeObserver.addOnGlobalLayoutListener(this);
		mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float factor = detector.getScaleFactor();
						float scale = getScale();
						// Scaling goes on unless it would push further past a limit: at scale 3
						// only shrinking passes, at 1 only growing.
						if ((scale < MAX_SCALE || factor < 1f) && (scale > MIN_SCALE || factor > 1f)) {
							// Clamps so the result stays within 1 to 3: at scale 2.5 a factor of
							// 1.5 becomes 1.2, giving exactly 3.
							factor = Math.max(MIN_SCALE / scale, Math.min(MAX_SCALE / scale, factor));
							// Scaling about the focus point keeps the spot between the fingers
							// still.
							mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
							checkAndDisplayMatrix();
						}
						return true;
					}
				});
		mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mViewTapListener != null) {
					mViewTapListener.onViewTap();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Double tap toggles: below 2 it zooms to 2 around the tap, otherwise back to 1;
				// at 1.5 the factor is 2 / 1.5, about 1.33.
				float target = getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE;
				float factor = target / getScale();
				mSuppMatrix.postScale(factor, factor, e.getX(), e.getY());
				checkAndDisplayMatrix();
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (mLongClickListener != null) {
					mLongClickListener.onLongClick(mImageView);
				}
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// A pinch in progress owns the gesture, so panning waits for it.
				if (mScaleDetector.isInProgress()) {
					return false;
				}
				// The detector gives the distance as previous minus current position, so negating
				// it moves the image with the finger.
				mSuppMatrix.postTranslate(-dx, -dy);
				checkAndDisplayMatrix();
				// At an edge the parent (a ViewPager) may take the drag over.
				RectF rect = getDisplayRect();
				// Dragging right with the left edge showing, or left with the right edge showing,
				// counts as an edge, and so does having no drawable.
				boolean atEdge = rect == null || (dx < 0 && rect.left >= 0)
						|| (dx > 0 && rect.right <= mImageView.getWidth());
				ViewParent parent = mImageView.getParent();
				if (parent != null) {
					// Away from an edge the drag stays with the image; at an edge the parent may
					// intercept it.
					parent.requestDisallowInterceptTouchEvent(!atEdge);
				}
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Only one fling runs at a time; a new fling stops the previous one.
				cancelFling();
				mFlingRunnable = new FlingRunnable();
				mFlingRunnable.start((int) velocityX, (int) velocityY);
				return true;
			}
		});
	}

	public ScaleType getScaleType() {
		return mScaleType;
	}

	public void setScaleType(ScaleType scaleType) {
		// Null, MATRIX and the current type are ignored; a new type rebuilds the base and resets
		// the zoom through update.
		if (scaleType != null && scaleType != ScaleType.MATRIX && scaleType != mScaleType) {
			mScaleType = scaleType;
			update();
		}
	}

	public void setOnLongClickListener(View.OnLongClickListener listener) {
		mLongClickListener = listener;
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		mViewTapListener = listener;
	}

	/**
	 * Detaches from the view; the attacher does nothing afterwards.
	 */
	public void cleanup() {
		cancelFling();
		if (mViewTreeObserver != null && mViewTreeObserver.isAlive()) {
			// The isAlive check is needed because a ViewTreeObserver that is no longer alive
			// throws on removal.
			mViewTreeObserver.removeGlobalOnLayoutListener(this);
		}
		mViewTreeObserver = null;
		if (mImageView != null) {
			mImageView.setOnTouchListener(null);
		}
		// With the view null, update, onTouch, checkAndDisplayMatrix and the fling runnable all
		// return early.
		mImageView = null;
	}

	/**
	 * Fits the current drawable anew and drops the user's zoom.
	 */
	public void update() {
		if (mImageView == null) {
			return;
		}
		updateBaseMatrix(mImageView.getDrawable());
		mSuppMatrix.reset();
		checkAndDisplayMatrix();
	}

	@Override
	public void onGlobalLayout() {
		// Global layout fires often; the size check keeps a same-size relayout from undoing the
		// user's zoom.
		if (mImageView != null && (mImageView.getWidth() != mLastWidth || mImageView.getHeight() != mLastHeight)) {
			mLastWidth = mImageView.getWidth();
			mLastHeight = mImageView.getHeight();
			update();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (mImageView == null || mImageView.getDrawable() == null) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A new touch stops a running fling and holds the gesture against the parent until
			// onScroll decides otherwise.
			cancelFling();
			ViewParent parent = v.getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
		}
		// Both detectors see every event; the scale detector goes first so onScroll's isInProgress
		// check reflects this event.
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		return true;
	}

	private float getScale() {
		mSuppMatrix.getValues(mValues);
		// Only the x scale is read; every postScale here is uniform, so it equals the y scale.
		return mValues[Matrix.MSCALE_X];
	}

	private void cancelFling() {
		if (mFlingRunnable != null) {
			mFlingRunnable.cancel();
			mFlingRunnable = null;
		}
	}

	private RectF getDisplayRect() {
		Drawable d = mImageView == null ? null : mImageView.getDrawable();
		if (d == null) {
			return null;
		}
		// The intrinsic bounds mapped through base and user matrices give the image's rectangle in
		// view coordinates; the RectF is shared, so it is only valid until the next call.
		mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		getDrawMatrix().mapRect(mDisplayRect);
		return mDisplayRect;
	}

	private Matrix getDrawMatrix() {
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		return mDrawMatrix;
	}

	private void checkAndDisplayMatrix() {
		if (mImageView == null) {
			return;
		}
		RectF rect = getDisplayRect();
		if (rect != null) {
			float width = mImageView.getWidth();
			float height = mImageView.getHeight();
			// The correction goes into mSuppMatrix so it persists into later gestures.
			mSuppMatrix.postTranslate(boundDelta(rect.left, rect.right, width),
					boundDelta(rect.top, rect.bottom, height));
		}
		mImageView.setImageMatrix(getDrawMatrix());
	}

	/**
	 * The shift that centres a side smaller than the view, or closes a gap at its edges.
	 */
	private static float boundDelta(float start, float end, float viewSize) {
		float size = end - start;
		if (size <= viewSize) {
			// Centres a side that fits: in a 1000 px view an image from 100 to 700 is 600 wide,
			// the shift is 400 / 2 - 100 = 100, so it spans 200 to 800.
			return (viewSize - size) / 2 - start;
		} else if (start > 0) {
			// A larger side with a gap at its start is pulled back to 0.
			return -start;
		} else if (end < viewSize) {
			// Otherwise a gap at its end is closed by pushing the end to the view's edge.
			return viewSize - end;
		}
		return 0;
	}

	private void updateBaseMatrix(Drawable d) {
		mBaseMatrix.reset();
		if (d == null || mImageView == null) {
			return;
		}
		float viewWidth = mImageView.getWidth();
		float viewHeight = mImageView.getHeight();
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		// Without a laid-out view or an intrinsic size the base stays the identity until a later
		// layout.
		if (viewWidth <= 0 || viewHeight <= 0 || dw <= 0 || dh <= 0) {
			return;
		}
		float widthScale = viewWidth / dw;
		float heightScale = viewHeight / dh;
		if (mScaleType == ScaleType.CENTER) {
			// CENTER keeps the drawable's pixel size and only centres it.
			mBaseMatrix.postTranslate((viewWidth - dw) / 2f, (viewHeight - dh) / 2f);
		} else if (mScaleType == ScaleType.CENTER_CROP) {
			// CENTER_CROP covers the view: a 200x100 image in a 400x400 view takes max(2, 4) = 4,
			// becomes 800x400 and shifts -200 in x.
			float scale = Math.max(widthScale, heightScale);
			mBaseMatrix.postScale(scale, scale);
			mBaseMatrix.postTranslate((viewWidth - dw * scale) / 2f, (viewHeight - dh * scale) / 2f);
		} else if (mScaleType == ScaleType.CENTER_INSIDE) {
			// CENTER_INSIDE only shrinks to fit and never enlarges.
			float scale = Math.min(1.0f, Math.min(widthScale, heightScale));
			mBaseMatrix.postScale(scale, scale);
			mBaseMatrix.postTranslate((viewWidth - dw * scale) / 2f, (viewHeight - dh * scale) / 2f);
		} else {
			RectF src = new RectF(0, 0, dw, dh);
			RectF dst = new RectF(0, 0, viewWidth, viewHeight);
			// The remaining types map to the matching fit rule; any other type, FIT_CENTER
			// included, centres.
			Matrix.ScaleToFit fit = Matrix.ScaleToFit.CENTER;
			if (mScaleType == ScaleType.FIT_START) {
				fit = Matrix.ScaleToFit.START;
			} else if (mScaleType == ScaleType.FIT_END) {
				fit = Matrix.ScaleToFit.END;
			} else if (mScaleType == ScaleType.FIT_XY) {
				fit = Matrix.ScaleToFit.FILL;
			}
			mBaseMatrix.setRectToRect(src, dst, fit);
		}
	}

	private class FlingRunnable implements Runnable {
		private final FlingScroller mScroller = FlingScroller.create(mImageView.getContext());
		private int mCurrentX, mCurrentY;

		void start(int velocityX, int velocityY) {
			RectF rect = getDisplayRect();
			if (rect == null) {
				return;
			}
			int viewWidth = mImageView.getWidth();
			int viewHeight = mImageView.getHeight();
			// Fling positions measure how far the view has scrolled into the image, hence the
			// rectangle's negated left and top.
			int startX = Math.round(-rect.left);
			int startY = Math.round(-rect.top);
			// The scroll range is the overhang, and a side that fits gets 0.
			int maxX = Math.max(0, Math.round(rect.width() - viewWidth));
			int maxY = Math.max(0, Math.round(rect.height() - viewHeight));
			mCurrentX = startX;
			mCurrentY = startY;
			// An image that fits both ways has nothing to fling.
			if (maxX == 0 && maxY == 0) {
				return;
			}
			// Velocities are negated to match those scroll coordinates.
			mScroller.fling(startX, startY, -velocityX, -velocityY, 0, maxX, 0, maxY);
			mImageView.post(this);
		}

		void cancel() {
			mScroller.forceFinished();
		}

		@Override
		public void run() {
			if (mImageView != null && mScroller.computeScrollOffset()) {
				int newX = mScroller.getCurrX();
				int newY = mScroller.getCurrY();
				// Only the step since the last frame is applied, because mSuppMatrix accumulates
				// every translation.
				mSuppMatrix.postTranslate(mCurrentX - newX, mCurrentY - newY);
				checkAndDisplayMatrix();
				mCurrentX = newX;
				mCurrentY = newY;
				// About 16 ms between frames until the scroller finishes or the attacher is
				// cleaned up.
				mImageView.postDelayed(this, 16);
			}
		}
	}
}
