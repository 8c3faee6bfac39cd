package de.rendavia.mticket.view.animation;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import de.rendavia.mticket.model.ticket.RotatingTicketContent;

/**
 * This animation view rotates the image continuously.
 */
public final class RotatingAnimationView extends AnimationView {

    public RotatingAnimationView(Context context) {
        super(context);
    }

    /**
     * @see AnimationView#setTicket(ContentItem)
     */
    public final void setRotatingTicket(RotatingTicketContent t) {
        super.setTicket(t);
    }

    /**
     * Will create a rotation animation around the center of the parent, in reverse direction
     * if the ticket demands it.
     *
     * @see de.rendavia.mticket.view.animation.AnimationView#createAnimation()
     */
    @Override
    public final Animation createAnimation() {
        final RotatingTicketContent ticket = (RotatingTicketContent) super.getTicket();
        final Animation anim;
        // A reversed ticket turns from 360 to 0 degrees, the opposite direction. The pivot is the
        // centre of the parent (0.5, 0.5).
        if (ticket.isReversed()) {
            anim =
                    new RotateAnimation(360, 0, RotateAnimation.RELATIVE_TO_PARENT, 0.5f,
                            RotateAnimation.RELATIVE_TO_PARENT,
                            0.5f);
        } else {
            anim =
                    new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_PARENT, 0.5f,
                            RotateAnimation.RELATIVE_TO_PARENT, 0.5f);
        }
        return anim;
    }

    @Override
    protected final long getDuration() {
        // The division happens before the multiplication. Example: a period of 90 gives (360 / 90)
        // * 1000 = 4000 ms per turn.
        return (360 / ((RotatingTicketContent) super.getTicket()).getPeriod()) * 1000;
    }

}
