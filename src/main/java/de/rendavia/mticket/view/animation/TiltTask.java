/*
 * Computes one step of the image's elastic motion on a background thread and applies it on the UI
 * thread. doInBackground reads the sensor tilt and the state stored on the gyroscope view, updates
 * position and velocity there, and returns whether a step was made; onPostExecute then sets the
 * spacer's width from the new position. Nothing moves until the layout listener has stored both
 * widths.
 */
package de.rendavia.mticket.view.animation;

import android.os.AsyncTask;

final class TiltTask extends AsyncTask {

    private final GyroscopeView view;

    TiltTask(GyroscopeView v) {view = v;}

    @Override
    protected final Object doInBackground(Object[] params) {

        if (view.stopped) {
            if (view.scheduledTask != null) {
                view.scheduledTask.cancel(false);
            }
        } else {
            if (view.imageWidth > 0 && view.viewWidth > 0) {
                view.force = view.tilt;
                // When already moving fast in the direction of the force, the force is scaled
                // down; e.g. velocity 20 with maxOffset 30 passes the threshold of 15 and gives
                // scale 1/3.
                if (Math.abs(view.velocity) > view.threshold && view.velocity * view.force > 0) {
                    view.scale = (float) (1.0 - Math.abs(view.velocity) / view.maxOffset);
                    view.force *= view.scale;
                }
                // Equal to lastPosition + velocity + force / damping, then clamped to the margin
                // range.
                view.position = (view.velocity * view.damping + view.force) / view.damping
                        + view.lastPosition;
                if (view.position < view.minMargin) {
                    view.position = view.minMargin;
                } else if (view.position > view.maxMargin) {
                    view.position = view.maxMargin;
                }
                view.step = view.position - view.lastPosition;
                // Caps the step at maxOffset; the capped step becomes the next velocity, while
                // lastPosition takes the uncapped position.
                if (view.step > view.maxOffset) {
                    view.step = view.maxOffset;
                } else if (view.step < -view.maxOffset) {
                    view.step = -view.maxOffset;
                }
                view.lastPosition = view.position;
                view.velocity = view.step;
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    @Override
    protected final void onPostExecute(Object isCorrect) {

        if ((Boolean) isCorrect) {
            // The +1 keeps the width positive at the leftmost point: a position equal to minMargin
            // gives width 1.
            view.marginView.getLayoutParams().width = (int) view.position - view.minMargin + 1;
            view.marginView.requestLayout();
        }
    }

}
