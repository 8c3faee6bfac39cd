package de.rendavia.mticket.view.animation;

import app.timetable.R;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.model.ticket.ContentItem;


/**
 * This is the base class for views that animate an image over the ticket, like
 * night rider.
 */
public abstract class AnimationView extends LinearLayout {

    /**
     * Linear, so each repeat of the animation runs at constant speed.
     */
    private final Interpolator interpolator = new LinearInterpolator();

    private ImageView nightRiderImage;
    private View inflatedView;
    private ContentItem ticket;
    private Animation animation;
    private Drawable image;

    public AnimationView(Context context) {
        super(context);
        inflatedView = LayoutInflater.from(getContext()).inflate(R.layout.night_rider_layout, this);
        nightRiderImage = (ImageView) inflatedView.findViewById(R.id.night_rider_img);
    }

    /**
     * Returns the inflated layout rather than the root of the window hierarchy.
     */
    @Override
    public View getRootView() {
        return inflatedView;
    }

    /**
     * Length in milliseconds of one animation cycle, applied by applyAnimationParams.
     */
    protected abstract long getDuration();

    /**
     * @return the associated ticket of the animation view
     */
    public ContentItem getTicket() {
        return ticket;
    }

    protected final void setTicket(ContentItem t) {
        ticket = t;
    }

    /**
     * The image stays invisible until startAnimationView, so it is never shown standing still.
     */
    public final void setImage(Drawable i) {
        image = i;
        nightRiderImage.setImageDrawable(image);
        nightRiderImage.setVisibility(View.INVISIBLE);
    }

    public final Drawable getImage() {
        return image;
    }

    public final ImageView getImageView() {
        return nightRiderImage;
    }

    /**
     * Set the animation which should be applied when the animation view is started.
     *
     * @param animation The animation which should be applied.
     */
    @Override
    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    /**
     * Called at most once, from startAnimationView, when no animation has been set. The ticket
     * must already be set for subclasses that read it.
     */
    public abstract Animation createAnimation();

    /**
     * Applies the duration, an infinite repeat count and the interpolator to the animation.
     *
     * @param animation The animation which will be applied.
     */
    protected void applyAnimationParams(Animation animation) {
        // A null animation is ignored.
        if (animation != null) {
            LogCat.v("AnimationView", "applyAnimationParams");
            animation.setDuration(getDuration());
            animation.setRepeatCount(Animation.INFINITE);
            animation.setInterpolator(interpolator);
        }
    }

    /**
     * @see android.view.View#onSizeChanged(int, int, int, int)
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Starts only once the view has a real size, 200 ms later on this thread's looper. Every
        // size change posts another start.
        if (w > 0 && h > 0) {
            final Handler handler = new Handler();
            final Runnable rt = new StartAnimationRunnable(this);
            handler.postDelayed(rt, 200L);
        }
    }

    /**
     * Start the animation without a delay.
     */
    public final void startAnimationView() {
        LogCat.v("AnimationView", "startAnimationView");

        nightRiderImage.setVisibility(View.VISIBLE);
        // Clearing first makes a repeated start restart the animation instead of stacking it.
        nightRiderImage.clearAnimation();
        LogCat.v("AnimationView", "getViewAnimation()");
        // Created once and reused on all later starts.
        if (this.animation == null) {
            this.animation = createAnimation();
            applyAnimationParams(this.animation);
        }
        Animation animation = this.animation;
        nightRiderImage.startAnimation(animation);

    }
}
