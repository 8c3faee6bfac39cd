/*
 * A swipe-to-confirm control. Dragging the thumb widens it; releasing it beyond 80 percent of the
 * button's width animates it to full width and calls swipeListener, and a shorter release or a
 * cancel animates it back. Touching the label only plays a short hint expansion. animateThumb
 * drives a ValueAnimator whose updater and listener read and write the package-private thumb,
 * density, expanded, fullSwipe and animator fields, so those fields must stay consistent with each
 * other.
 */
package de.rendavia.mticket.view;

import app.timetable.R;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.rendavia.mticket.backend.BackendManager;


public class SwipeButton extends RelativeLayout implements View.OnTouchListener {

    private TextView sliderText;
    /**
     * Its width grows from a 64 dp base as the user drags and is set directly through its layout
     * params.
     */
    LinearLayout thumb;

    /**
     * Non-null only while an animation runs; SwipeAnimatorListener resets it on end or cancel.
     */
    ValueAnimator animator = null;
    public OnSwipeListener swipeListener = null;
    float density;
    private boolean locked = false;
    private boolean enabled = true;
    /**
     * Distance between the finger's raw X and the thumb's left edge at ACTION_DOWN, so the drag is
     * measured from the grab point.
     */
    private float touchOffset = 0.0f;
    /**
     * True after the last animateThumb call expanded the thumb; fullSwipe marks the label-touch
     * hint rather than a completed swipe.
     */
    boolean expanded = false;
    boolean fullSwipe = false;

    public SwipeButton(Context context) {
        super(context);
        setupViews(context);
    }

    public SwipeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
    }

    public SwipeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SwipeButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupViews(context);
    }

    private void setupViews(Context context) {
        // Stored once so dp values can be turned into pixels, e.g. 64 dp is 128 px at density 2.
        density = getResources().getDisplayMetrics().density;
        int layout = R.layout.tickeos_swipe_button;
        View contentView = inflate(context, layout, this);
        thumb = contentView.findViewById(R.id.thumb);
        sliderText = contentView.findViewById(R.id.sliderText);
        // Both views route to onTouch, which tells them apart by view id.
        thumb.setOnTouchListener(this);
        sliderText.setOnTouchListener(this);

        BackendManager.getInstance();
        // Caps are turned off only for API levels 21 to 25.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            sliderText.setAllCaps(false);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();
        if (id == (R.id.thumb)) {
            // Swiping locked
            if (locked) {
                // Returning false without acting leaves the thumb at its current width.
                return false;
            }

            if (!enabled) {
                return false;
            }

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touchOffset = event.getRawX() - thumb.getX();
                // setElevation exists only from API 21, hence the check. The thumb is raised to 6
                // dp while held and dropped to 2 dp on release or cancel.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    thumb.setElevation(density * 6);
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                ViewGroup.LayoutParams lp = thumb.getLayoutParams();
                // The width is the 64 dp base plus the distance the finger has moved since down.
                // For example, density 2 and a 300 px drag give 428 px.
                lp.width = Math.round((64 * density)) + Math.round(event.getRawX() - touchOffset - thumb.getX());
                thumb.setLayoutParams(lp);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    thumb.setElevation(density * 2);
                }
                // With a 500 px wide button, the thumb must be wider than 400 px. The listener is
                // called right after the expand animation starts, not when it ends.
                if (thumb.getWidth() > getWidth() * 0.8f) {
                    animateThumb(true, false);
                    if (swipeListener != null) {
                        swipeListener.onSwipeComplete();
                    }
                } else {
                    animateThumb(false, false);
                }
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    thumb.setElevation(density * 2);
                }
                animateThumb(false, false);
            }
        } else {
            if (id == (R.id.sliderText)) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    animateThumb(true, true);
                    // Consuming the down event lets this view receive the matching up or cancel,
                    // which collapses the hint.
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    animateThumb(false, false);
                }
            }
        }
        return false;
    }

    private void animateThumb(boolean expand, boolean fullSwipeText) {
        // Skips a restart when an animation in the same direction is already running, so a second
        // request for that direction has no effect.
        if (expand == expanded && animator != null) {
            return;
        }
        fullSwipe = fullSwipeText;
        expanded = expand;
        float maxLength = getWidth();
        if (animator != null) {
            // Cancelling runs SwipeAnimatorListener, which nulls animator; assigning the new
            // animator only afterwards keeps that reset from clearing it.
            animator.cancel();
        }
        DecelerateInterpolator interpolator = new DecelerateInterpolator(2.6f);
        if (expand) {
            if (fullSwipeText) {
                animator = ValueAnimator.ofFloat(0, Math.round(64 * density * 1.5f));
            } else {
                // Expands from the current thumb width to the button's full width over 500 ms with
                // decelerating motion.
                animator = ValueAnimator.ofFloat(thumb.getWidth(), maxLength);
            }
        } else {
            // On collapse the updater ignores these values and uses only the animated fraction to
            // spot the final frame.
            animator = ValueAnimator.ofFloat(Math.round(thumb.getWidth() * density), 0);
        }
        animator.setDuration(500);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new SwipeAnimatorUpdater(this));
        animator.addListener(new SwipeAnimatorListener(this));
        animator.start();
    }


    public final void setSliderIcon(Drawable drawable) {
        // Leaves 90 dp of padding on the left and 10 dp on the right around the label.
        // setCompoundDrawables uses the drawable's existing bounds, so the caller must already
        // have called setBounds.
        sliderText.setPadding(Math.round(90 * density), 0, Math.round(10 * density), 0);
        sliderText.setCompoundDrawables(null, null, drawable, null);
    }

    public final void reset() {
        // Has no effect while a collapse animation is already running.
        animateThumb(false, false);
    }
}
