/*
 * Global-layout callback that waits until the gyroscope view and its image both report a nonzero
 * width, then stores those widths, derives the margin range and moves the parent layout to the
 * leftmost position.
 */
package de.rendavia.mticket.view.animation;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

final class GyroscopeLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final GyroscopeView view;

    GyroscopeLayoutListener(GyroscopeView v) {view = v;}

    @Override
    public final void onGlobalLayout() {

        // Once both widths are known, later layout passes return here and change nothing.
        if (view.imageWidth > 0 && view.viewWidth > 0) {
            return;
        } else {
            view.viewWidth = view.inflatedView.getWidth();
            view.imageWidth = view.gyroImage.getWidth();
        }

        if (view.imageWidth > 0 && view.viewWidth > 0) {
            // E.g. image 200 px and view 400 px give a range of -150 to 350, keeping 50 px of the
            // image inside the view at either end.
            view.minMargin = -view.imageWidth + 50;
            view.maxMargin = view.viewWidth - 50;

            final ViewGroup.MarginLayoutParams lp =
                    (ViewGroup.MarginLayoutParams) view.parentLayout.getLayoutParams();
            lp.setMargins(view.minMargin, 0, view.minMargin, 0);
            view.parentLayout.invalidate();
        }

    }
}
