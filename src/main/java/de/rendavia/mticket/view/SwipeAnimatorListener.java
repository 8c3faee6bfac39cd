/*
 * Clears the button's animator reference when an animation ends or is cancelled, so animateThumb's
 * check for a running animator sees null once nothing is animating. Start and repeat need no
 * action.
 */
package de.rendavia.mticket.view;

import android.animation.Animator;

final class SwipeAnimatorListener implements Animator.AnimatorListener {

    final SwipeButton button;

    SwipeAnimatorListener(SwipeButton button) {
        this.button = button;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        button.animator = null;
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        button.animator = null;
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
    }

}
