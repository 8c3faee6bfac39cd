/*
 * Posted with a delay by an animation view after it gets a nonzero size; it logs and then starts
 * that view's animation on the handler's thread.
 */
package de.rendavia.mticket.view.animation;

import de.rendavia.mticket.common.LogCat;

final class StartAnimationRunnable implements Runnable {

    private final AnimationView view;

    StartAnimationRunnable(AnimationView v) {view = v;}

    @Override
    public final void run() {
        LogCat.v("AnimationView", "Handler startAnimationView postDelayed");
        view.startAnimationView();
    }
}
