/*
 * Static helpers that build configured animations: a vertical TranslateAnimation, a fade that
 * starts fully opaque, and an AnimationSet whose children keep their own interpolators.
 * playMoveAnimation moves a view from one screen point to another. A view that has no parent is
 * first added to the activity's decor view at the start point, and it is removed once the
 * animation ends. A view that already has a parent is only translated by the difference between
 * the two points.
 */
package com.brirovio.android.beauty.lib.widget.animation;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

/**
 * Builds the app's view animations: vertical slides, fades, sets, and moving a view from one
 * screen point to another.
 */
public final class AnimationFactory {

    private AnimationFactory() {
    }

    /** Slides vertically by the given deltas (pixels) over the duration. */
    public static TranslateAnimation createTranslateAnimation(float fromY, float toY, long duration, boolean fillAfter) {
        // The x delta is zero, and y values are pixel offsets from the view's laid-out position.
        TranslateAnimation animation = new TranslateAnimation(0f, 0f, fromY, toY);
        animation.setDuration(duration);
        animation.setFillAfter(fillAfter);
        return animation;
    }

    /** Fades from opaque to the given alpha over the duration. */
    public static AlphaAnimation createAlphaAnimation(float toAlpha, long duration) {
        AlphaAnimation animation = new AlphaAnimation(1.0f, toAlpha);
        animation.setDuration(duration);
        return animation;
    }

    public static AnimationSet createSet(Animation... animations) {
        // False keeps each child's own interpolator.
        AnimationSet set = new AnimationSet(false);
        for (Animation animation : animations) {
            set.addAnimation(animation);
        }
        return set;
    }

    /**
     * Moves the view from one screen location to another, together with the animations of the set.
     * A view without a parent is laid over the activity's window at the start point and removed
     * when the move ends.
     */
    public static void playMoveAnimation(final View view, int[] from, int[] to, long duration, AnimationSet set) {
        final ViewGroup overlay;
        // A parentless view is placed over the whole window, with its top-left at the start point
        // given by margins.
        if (view.getParent() == null) {
            Activity activity = findActivity(view.getContext());
            if (activity == null) {
                // Without an activity the view is not added and nothing is animated.
                return;
            }
            overlay = (ViewGroup) activity.getWindow().getDecorView();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = from[0];
            params.topMargin = from[1];
            overlay.addView(view, params);
        } else {
            // A view already in a layout is animated where it is; only the difference between from
            // and to matters.
            overlay = null;
        }
        // A given set is changed in place: the move is added, its duration is overridden, and its
        // listener is replaced.
        AnimationSet animationSet = set != null ? set : new AnimationSet(false);
        // E.g. from (100, 800) to (300, 200) moves 200 px right and 600 px up.
        TranslateAnimation move = new TranslateAnimation(0f, to[0] - from[0], 0f, to[1] - from[1]);
        move.setDuration(duration);
        animationSet.addAnimation(move);
        // A duration set on an AnimationSet is pushed to all its children, so every animation in
        // the set lasts exactly as long as the move.
        animationSet.setDuration(duration);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (overlay != null) {
                    // Removal is posted to a later loop pass so the view is not taken out of the
                    // hierarchy while the pass that ended its animation is still drawing it.
                    overlay.post(new Runnable() {
                        @Override
                        public void run() {
                            overlay.removeView(view);
                        }
                    });
                }
            }
        });
        view.startAnimation(animationSet);
    }

    private static Activity findActivity(Context context) {
        // Unwraps wrappers until an Activity appears; a chain that ends in a non-wrapper context,
        // such as the application's, gives null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
