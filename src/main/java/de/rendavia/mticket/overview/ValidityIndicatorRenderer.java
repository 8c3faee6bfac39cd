/*
 * Turns a ticket's validity into two status pieces of an overview row. One is a localized
 * remaining-time text; the other is a circular pie bitmap whose fill and color show how much of
 * the validity window has passed. The bitmap size comes from one of two dimension resources chosen
 * by the large flag, reread only when the flag changes. One Paint and one RectF are reused and
 * mutated by every renderProgress call, while each call returns a new bitmap.
 */
package de.rendavia.mticket.overview;

import app.timetable.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import de.rendavia.mticket.util.KeyboardUtil;


public final class ValidityIndicatorRenderer {
    private int circleSize;
    private boolean large = true;
    private final RectF arcBounds = new RectF();
    private final Context context;
    private int colorStart;
    private int colorMedium;
    private int colorEnd;
    private int colorExpired;
    private final Paint paint;

    public ValidityIndicatorRenderer(Context context, boolean large) {
        this.context = context;

        colorStart = KeyboardUtil.resolveColor(this.context, R.color.tickeos_color_ticketstatus_start);
        colorMedium = KeyboardUtil.resolveColor(this.context, R.color.tickeos_color_ticketstatus_medium);
        colorEnd = KeyboardUtil.resolveColor(this.context, R.color.tickeos_color_ticketstatus_end);
        colorExpired = KeyboardUtil.resolveColor(this.context, R.color.tickeos_color_ticketstatus_expired);
        paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.large = large;
        updateCircleSize();
    }

    public final void setLarge(boolean large) {
        if (large != this.large) {
            this.large = large;
            updateCircleSize();
        }
    }

    private void updateCircleSize() {
        int dimenRes = R.dimen.tickeos_widget_circle_size_large;
        if (!large)
            dimenRes = R.dimen.tickeos_widget_circle_size_medium;
        this.circleSize = this.context.getResources().getDimensionPixelSize(dimenRes);
    }

    /**
     * Draws in a 100 by 100 space scaled to the pixel size: a thin black ring, then a pie starting
     * at 12 o'clock and sweeping clockwise by progress times 360 degrees. The fill color steps at
     * 0.75, 0.9 and 1.0. For example, 0.8 gives the medium color and a 288 degree sweep, while 1.0
     * or more gives the expired color and a full circle.
     */
    public final Bitmap renderProgress(float progress) {
        int w = this.circleSize;
        Paint paint;
        Bitmap bitmap = Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // draw in a 100x100 coordinate space
        float scale = w / 100.0f;
        canvas.scale(scale, scale);
        RectF rectF = this.arcBounds;

        paint = this.paint;
        paint.setColor(Color.BLACK);
        rectF.set(5, 5, 95, 95);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2.5f);
        canvas.drawArc(rectF, 0, 360, false, paint);
        if (progress >= 1.0f) {
            paint.setColor(this.colorExpired);
        } else if (progress >= 0.9f) {
            paint.setColor(this.colorEnd);
        } else if (progress >= 0.75f) {
            paint.setColor(this.colorMedium);
        } else {
            paint.setColor(this.colorStart);
        }
        rectF.set(10, 10, 90, 90);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawArc(rectF, -90, progress * 360.0f, true, paint);
        return bitmap;
    }

    /**
     * For valid tickets, millis is time left. Two days or more shows rounded days, two hours or
     * more rounded hours, and 30 seconds or more rounded minutes. Under 30 seconds shows one
     * minute, and a negative value shows the invalid text. Example: 5400000 ms gives 90 minutes;
     * 9000000 ms (2.5 hours) rounds to 3 hours.
     */
    public final CharSequence formatRemaining(long millis, boolean validNow) {
        int minutes = 1;
        if (validNow) {
            if (millis >= 172800000) {
                String days = Long.toString(Math.round(((float) millis) / 8.64E7f));
                return this.context.getString(R.string.tickeos_duration_d, days);
            }
            if (millis >= 7200000) {
                String hours = Long.toString(Math.round(((float) millis) / 3600000.0f));
                return this.context.getString(R.string.tickeos_duration_h, hours);
            }
            if (millis >= 30000) {
                String mins = Long.toString(Math.round(((float) millis) / 60000.0f));
                return this.context.getString(R.string.tickeos_duration_m, mins);
            }
            if (millis >= 0) {
                return this.context.getString(R.string.tickeos_duration_m, Long.toString(1L));
            }
            return this.context.getString(R.string.tickeos_invalid);
        }
        // For tickets not yet valid, millis is time until start, with the same day and hour steps.
        // Below two hours it rounds to minutes and never shows zero, so 20000 ms (0.33 minutes)
        // reads as 1 minute.
        if (millis >= 172800000) {
            String days = Long.toString(Math.round(((float) millis) / 8.64E7f));
            return this.context.getString(R.string.tickeos_valid_in_d, days);
        }
        if (millis >= 7200000) {
            String hours = Long.toString(Math.round(((float) millis) / 3600000.0f));
            return this.context.getString(R.string.tickeos_valid_in_h, hours);
        }
        int round = Math.round(((float) millis) / 60000.0f);
        if (round != 0)
            minutes = round;
        String mins = Long.toString(minutes);
        return this.context.getString(R.string.tickeos_valid_in_m, mins);
    }
}
