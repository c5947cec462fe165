/*
 * Slides a view out of or back into place: it animates a translation and, when that ends, commits
 * the same offset as a negative top or bottom margin, so the laid-out position matches where the
 * animation left the view. Each method toggles, treating a nonzero margin as hidden and sliding it
 * back to 0, and moving a zero margin to minus the distance. Both require MarginLayoutParams on
 * the view.
 */
package com.brirovio.android.beauty.lib.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.brirovio.android.beauty.lib.widget.animation.AnimationFactory;

public final class SlideAnimations {
    public static void slideTopMargin(final View view, final int distance) {
        // The sign of distance is dropped; direction comes only from the current top margin.
        final int slideDistance = Math.abs(distance);
        final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // A zero distance or missing params leaves the view untouched.
        if (layoutParams == null || slideDistance == 0) {
            return;
        }
        boolean isTopMarginSet = layoutParams.topMargin != 0;
        // Example with distance 120: a zero top margin gives an offset of -120 and ends with
        // topMargin -120; a topMargin of -120 gives +120 and ends with topMargin 0.
        TranslateAnimation languageBarTransition = AnimationFactory.createTranslateAnimation(0f, isTopMarginSet ? slideDistance : -slideDistance, 250L, false);
        languageBarTransition.setFillBefore(true);
        final boolean finalTopMarginSet = isTopMarginSet;
        languageBarTransition.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // The animation is cleared before the margin changes, so the finished translation
                // is not drawn on top of the new margin.
                view.clearAnimation();
                // Only the top margin is kept; the left, right and bottom margins are reset to 0.
                layoutParams.setMargins(0, finalTopMarginSet ? 0 : -slideDistance, 0, 0);
                view.requestLayout();
            }
        });
        view.startAnimation(languageBarTransition);
    }

    public static void slideBottomMargin(final View view) {
        // The distance is the view's current height, so the view must already be laid out; a
        // height of 0 returns early.
        final int distance = Math.abs(view.getHeight());
        final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
        if(layoutParams == null || distance == 0){
            return;
        }

        final boolean isBottomMarginSet = layoutParams.bottomMargin != 0;
        // The sign is the reverse of slideTopMargin: a zero bottom margin moves by +height and
        // ends with bottomMargin -height, while a nonzero margin moves by -height and returns to
        // 0.
        TranslateAnimation languageBarTransition = AnimationFactory.createTranslateAnimation(0f, isBottomMarginSet ? -distance : distance, 250L, false);
        languageBarTransition.setFillBefore(true);

        languageBarTransition.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
                // Here the left, top and right margins are reset to 0.
                layoutParams.setMargins(0, 0, 0, isBottomMarginSet ? 0 : -distance);
                view.requestLayout();
            }
        });
        view.startAnimation(languageBarTransition);
    }
}
