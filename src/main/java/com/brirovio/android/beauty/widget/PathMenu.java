/*
 * Fans its item views out along a quarter circle from the bottom-left corner and back, over a
 * fading shade and under a toggle button. After inflation the shade is inserted as child 0 and the
 * toggle appended last, so the XML-declared items sit at indices 1 to count-2. onLayout computes
 * each item's offset from the width and places the items either fanned out or stacked at the
 * corner. open and close move the items' real positions by those offsets and run staggered
 * slide-and-spin animations. The shared animating flag blocks layouts and further open, close or
 * select calls until a sequence ends.
 */
package com.brirovio.android.beauty.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.brirovio.android.beauty.R;

public class PathMenu extends ViewGroup {
	/**
	 * Package-private; set when the first item's animation starts and cleared when the last one
	 * ends, and onLayout does nothing while it is set, so layout passes during an animation cannot
	 * snap the items into place.
	 */
	boolean animating;
	private boolean opened;
	private View toggleButton, shade;
	/**
	 * Per-item distances from the corner, filled by onLayout; open, close and selectItem index
	 * them, so a layout must have run first.
	 */
	private float offsetX[], offsetY[];

	public PathMenu(Context context) {
		this(context, null);
	}

	public PathMenu(final Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PathMenu(final Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Inflated detached; onFinishInflate attaches it as the last child.
		toggleButton = View.inflate(context, R.layout.layout_live_room_main_button, null);
		toggleButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (opened) {
					close();
				} else {
					open();
				}
			}
		});

		shade = new View(context);
		shade.setBackgroundResource(R.drawable.shape_rectangle_gradient);
		// Starts hidden; open makes it visible and fades it in, while close leaves it VISIBLE and
		// relies on the fade-out with fill-after to hide it.
		shade.setVisibility(View.INVISIBLE);
	}

	private static AlphaAnimation createAlphaAnimation(boolean fadeIn) {
		AlphaAnimation alphaAnimation;
		if (fadeIn) {
			alphaAnimation = new AlphaAnimation(0, 1);
		} else {
			alphaAnimation = new AlphaAnimation(1, 0);
		}
		alphaAnimation.setDuration(350);
		// Fill-after keeps the end state, since view animations change only how the view is drawn,
		// not its properties.
		alphaAnimation.setFillAfter(true);
		return alphaAnimation;
	}

	private static RotateAnimation createRotateAnimation(float fromDegrees, float toDegrees) {
		// Rotates about the view's own centre.
		RotateAnimation rotateAnimation = new RotateAnimation(
				fromDegrees,
				toDegrees,
				RotateAnimation.RELATIVE_TO_SELF,
				0.5f,
				RotateAnimation.RELATIVE_TO_SELF,
				0.5f
		);
		rotateAnimation.setDuration(350);
		rotateAnimation.setFillAfter(true);
		return rotateAnimation;
	}

	/**
	 * Plays a pick effect: the chosen view grows fivefold while fading, the other items shrink to
	 * nothing, the shade fades and the toggle turns back. When it ends, the items are moved back
	 * to the corner and the menu counts as closed.
	 */
	public final void selectItem(View view) {
		if (!animating) {
			ScaleAnimation scaleAnimation = new ScaleAnimation(
					1, 5, 1, 5,
					ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
					ScaleAnimation.RELATIVE_TO_SELF, 0.5f
			);
			scaleAnimation.setDuration(350);
			AlphaAnimation alphaAnimation = createAlphaAnimation(false);

			AnimationSet animationSet = new AnimationSet(false);
			animationSet.addAnimation(scaleAnimation);
			animationSet.addAnimation(alphaAnimation);
			animationSet.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					animating = true;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					int count = getChildCount() - 2;
					for (int i = 0; i < count; i++) {
						// Reverses open's shift: open moved each item by +offsetX and -offsetY, so
						// this applies -offsetX and +offsetY.
						getChildAt(i + 1).offsetLeftAndRight((int) -offsetX[i]);
						getChildAt(i + 1).offsetTopAndBottom((int) offsetY[i]);
					}

					animating = false;
					opened = false;
				}
			});
			view.startAnimation(animationSet);
			getChildAt(0).startAnimation(createAlphaAnimation(false));
			// Index 0 is the shade and the last index is the toggle, so only item views are
			// scanned here.
			for (int i = 1; i < getChildCount() - 1; i++) {
				View anotherView = getChildAt(i);
				if (anotherView != view) {
					ScaleAnimation scaleAnimation2 = new ScaleAnimation(
							1, 0, 1, 0,
							ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
							ScaleAnimation.RELATIVE_TO_SELF, 0.5f
					);
					scaleAnimation2.setDuration(350);
					scaleAnimation2.setFillBefore(true);

					anotherView.startAnimation(scaleAnimation2);
				}
			}
			toggleButton.startAnimation(createRotateAnimation(135, 0));
		}
	}

	public final boolean isOpened() {
		return opened;
	}

	public final void open() {
		if (!animating) {
			// Excludes the shade and the toggle.
			int count = getChildCount() - 2;
			for (int i = 0; i < count; i++) {
				final int index = i;
				final View view = getChildAt(i + 1);
				final float offsetX = PathMenu.this.offsetX[i];
				// Negated because layout y grows downward while offsetY measures upward from the
				// corner.
				final float offsetY = -PathMenu.this.offsetY[i];
				// The real position moves first so touches land on the fanned-out item; the
				// translate starts at minus that offset, so the item is seen leaving the corner.
				// Example: offset (240, 0) moves item 0 right by 240 and animates it from -240 to
				// 0.
				view.offsetLeftAndRight((int) offsetX);
				view.offsetTopAndBottom((int) offsetY);

				TranslateAnimation translateAnimation = new TranslateAnimation(
						Animation.ABSOLUTE,
						-offsetX,
						Animation.ABSOLUTE,
						0,
						Animation.ABSOLUTE,
						-offsetY,
						Animation.ABSOLUTE,
						0
				);
				translateAnimation.setDuration(350);
				translateAnimation.setFillAfter(true);
				translateAnimation.setInterpolator(new DecelerateInterpolator(1.8f));

				RotateAnimation rotateAnimation = new RotateAnimation(
						0,
						360,
						RotateAnimation.RELATIVE_TO_SELF,
						0.5f,
						RotateAnimation.RELATIVE_TO_SELF,
						0.5f
				);
				rotateAnimation.setDuration(350);
				rotateAnimation.setFillAfter(true);
				// The spin lags the slide by 50 ms.
				rotateAnimation.setStartOffset(50);

				AnimationSet animationSet = new AnimationSet(false);
				animationSet.addAnimation(translateAnimation);
				animationSet.addAnimation(rotateAnimation);
				// Item i starts 50*i ms later; with 4 items the last set starts at 150 ms and its
				// spin ends at 550 ms.
				animationSet.setStartOffset(i * 50);
				animationSet.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						// The flag follows the first item's start and the last item's end (index
						// getChildCount()-3), relying on the stagger to make that item finish
						// last.
						if (index == 0) {
							animating = true;
						}
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						if (index == getChildCount() - 3) {
							animating = false;
						}
					}
				});

				view.startAnimation(animationSet);
			}
			toggleButton.startAnimation(createRotateAnimation(0, 135));
			shade.setVisibility(View.VISIBLE);
			shade.startAnimation(createAlphaAnimation(true));
			opened = true;
		}
	}

	public final void close() {
		if (!animating) {
			int count = getChildCount() - 2;
			for (int i = 0; i < count; i++) {
				final View view = getChildAt(i + 1);
				final int index = i;
				final float offsetX = -PathMenu.this.offsetX[i];
				// Mirror of open: the item slides from where it is back toward the corner, and its
				// real position moves only once the animation ends.
				final float offsetY = PathMenu.this.offsetY[i];
				TranslateAnimation translateAnimation = new TranslateAnimation(
						Animation.ABSOLUTE,
						0,
						Animation.ABSOLUTE,
						offsetX,
						Animation.ABSOLUTE,
						0,
						Animation.ABSOLUTE,
						offsetY
				);
				translateAnimation.setDuration(350);
				// The slide waits 100 ms so the reverse spin leads it.
				translateAnimation.setStartOffset(100);
				translateAnimation.setFillAfter(true);
				translateAnimation.setInterpolator(new AccelerateInterpolator(1.8f));

				RotateAnimation rotateAnimation = new RotateAnimation(
						360,
						0,
						RotateAnimation.RELATIVE_TO_SELF,
						0.5f,
						RotateAnimation.RELATIVE_TO_SELF,
						0.5f
				);
				rotateAnimation.setDuration(350);
				rotateAnimation.setFillAfter(true);

				AnimationSet animationSet = new AnimationSet(false);
				animationSet.addAnimation(translateAnimation);
				animationSet.addAnimation(rotateAnimation);
				animationSet.setStartOffset(i * 50);
				animationSet.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						if (index == 0) {
							animating = true;
						}
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						view.offsetLeftAndRight((int) offsetX);
						view.offsetTopAndBottom((int) offsetY);
						if (index == getChildCount() - 3) {
							animating = false;
						}
					}
				});

				view.startAnimation(animationSet);
			}
			toggleButton.startAnimation(createRotateAnimation(135, 0));
			// Kept visible so the fade-out can be seen.
			shade.setVisibility(View.VISIBLE);
			shade.startAnimation(createAlphaAnimation(false));
			opened = false;
		}
	}

	@Override
	protected void onFinishInflate() {
		// Index 0 puts the shade beneath every other child; addViewInLayout adds it without
		// requesting a new layout.
		addViewInLayout(shade, 0, new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT
		));
		LayoutParams params = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT
		);
		// -1 appends the toggle so it is drawn on top and sits at getChildCount()-1.
		addViewInLayout(toggleButton, -1, params);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (!animating) {
			int maxWidth = r - l;
			// The bottom padding, set by LiveLayout, raises the baseline that the corner is
			// measured from.
			int maxHeight = b - t - getPaddingBottom();

			int toggleHeight;

			// The fan radius is a third of the width.
			int length = maxWidth / 3;
			int count = getChildCount() - 2;
			offsetX = new float[count];
			offsetY = new float[count];
			// items are spread over a quarter circle around the bottom-left corner
			double step = count > 1 ? 90.0 / (count - 1) : 0;
			for (int i = 0; i < count; i++) {
				// The angle step is 90/(count-1) degrees, or 0 for a single item. With 4 items
				// and width 720, length is 240 and the step is 30: item 0 sits at (240, 0) and
				// item 3 at (0, 240).
				offsetX[i] = (float) (length * Math.cos(Math.PI * i * step / 180));
				offsetY[i] = (float) (length * Math.sin(Math.PI * i * step / 180));
			}

			// The shade is a square as wide as the view whose bottom sits on the baseline.
			shade.layout(
					0,
					maxHeight - maxWidth,
					r - l,
					maxHeight
			);

			// Child 1's measured width is used as the side of every item's square slot.
			toggleHeight = getChildAt(1).getMeasuredWidth();
			int top = maxHeight - toggleHeight;
			for (int i = 0; i < count; i++) {
				// While opened, a layout keeps the items at their fanned positions; otherwise they
				// are stacked in the bottom-left square.
				if (opened) {
					getChildAt(i + 1).layout(
							(int) (0 + offsetX[i]),
							(int) (top - offsetY[i]),
							(int) (0 + offsetX[i] + toggleHeight),
							(int) (top - offsetY[i] + toggleHeight)
					);
				} else {
					getChildAt(i + 1).layout(
							0,
							top,
							toggleHeight,
							maxHeight
					);
				}
			}

			// The toggle sits in a square sized by its own measured width at the bottom-left
			// corner.
			toggleHeight = getChildAt(getChildCount() - 1).getMeasuredWidth();
			toggleButton.layout(
					0,
					maxHeight - toggleHeight,
					toggleHeight,
					maxHeight
			);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// super.onMeasure sets this view's size from the specs, then each child is measured with
		// the same specs.
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Lifting a finger anywhere on the open menu closes it.
		if (opened && event.getAction() == MotionEvent.ACTION_UP) {
			close();
		}
		// While opened this returns true on the down event, so the up event arrives here; the
		// value is read after close(), which clears opened once it has run.
		return super.onTouchEvent(event) || opened;
	}
}
