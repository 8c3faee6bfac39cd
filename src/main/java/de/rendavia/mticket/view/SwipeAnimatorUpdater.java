/*
 * Sets the swipe thumb's width on every animation frame, choosing how from the button's expanded
 * and fullSwipe flags.
 */
package de.rendavia.mticket.view;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

final class SwipeAnimatorUpdater implements ValueAnimator.AnimatorUpdateListener {

    final SwipeButton button;

    SwipeAnimatorUpdater(SwipeButton button) {
        this.button = button;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        ViewGroup.LayoutParams lp = button.thumb.getLayoutParams();
        if (button.expanded) {
            if (button.fullSwipe) {
                // A fixed 1.5 × 64 dp, e.g. 192 px at density 2, whatever the animated value.
                lp.width = Math.round((64 * button.density * 1.5f));
            } else {
                // Sets the width to the current animated value on every frame.
                lp.width = Math.round(((Float) animation.getAnimatedValue()));
            }
        } else {
            // Collapsing ignores the animated value: each frame takes 10 dp off until the 64 dp
            // minimum, and the last frame snaps to 64 dp. At density 2 a 400 px thumb goes 380,
            // 360, … down to 128 px.
            if (lp.width > Math.round(64 * button.density) && animation.getAnimatedFraction() < 1f) {
                lp.width = Math.max(lp.width - Math.round(10 * button.density), Math.round(64 * button.density));
            } else {
                lp.width = Math.round(64 * button.density);
            }
        }
        button.thumb.setLayoutParams(lp);
    }
}
