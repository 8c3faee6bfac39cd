/*
 * Slides the ticket image sideways across its parent and back. It hands AnimationView the
 * animation and a duration through two overrides, and takes the duration from the
 * AnimatedTicketContent.
 */
package de.rendavia.mticket.view.animation;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import de.rendavia.mticket.model.ticket.AnimatedTicketContent;

/**
 * Moves the image from the left edge of the header to the right and back, over and over.
 */
public final class AnimatedTicketView extends AnimationView {
    public AnimatedTicketView(Context context) {
        super(context);
    }

    public final void setTicket(AnimatedTicketContent content) {
        super.setTicket(content);
    }

    @Override
    public final Animation createAnimation() {
        // Offsets are fractions of the parent's width: from -0.5 to 0.5 the view moves from half a
        // parent width left of its place to half a width right, and Y stays at 0.
        Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -0.5f, Animation.RELATIVE_TO_PARENT, 0.5f,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
        // REVERSE plays each repeat backwards, so the image glides back instead of jumping to its
        // start.
        anim.setRepeatMode(Animation.REVERSE);
        return anim;
    }

    @Override
    protected final long getDuration() {
        // The cast relies on the ticket being an AnimatedTicketContent, as setTicket above
        // requires.
        return ((AnimatedTicketContent) getTicket()).getDuration();
    }
}
