package de.rendavia.mticket.fragment.location;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An arrow that points in a direction: its image is drawn rotated by the bearing (radians,
 * clockwise from the top).
 */
public final class BearingImageView extends AppCompatImageView {
    private float bearing;

    public BearingImageView(Context context) {
        super(context);
    }

    public BearingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBearing(float bearing) {
        if (this.bearing != bearing) {
            this.bearing = bearing;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.rotate((float) Math.toDegrees(bearing), getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restore();
    }
}
