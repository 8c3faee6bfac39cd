/*
 * Draws a soft drop shadow behind a card-shaped layout whose left edge has a semicircular notch.
 * The shadow is rendered per size into an alpha-only bitmap: allocateBitmap sizes it to the view,
 * createCardPath traces the outline from the shadow dimensions read from XML attributes, and
 * blurShadow fills and blurs it with RenderScript. onDraw then only paints that cached bitmap. The
 * build runs at construction, when width and height are usually zero so no bitmap is created, and
 * again on every size change.
 */
package de.rendavia.mticket.fragment.ticketlist;

import app.timetable.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;


public class TicketBackground extends RelativeLayout {
    /**
     * The colour filter turns every drawn pixel black, and alpha 51 of 255 gives about 20 percent
     * opacity.
     */
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int shadowBlurRadius = 0;
    private int cardShadowWidth = 0;
    private int cardShadowBottom = 0;
    private int statusAreaHeight;

    private int cornerRadius;

    private int leftInset = 0;
    private int rightInset = 0;

    private Bitmap shadowBitmap;
    private Canvas shadowCanvas;
    private Path shadowPath;

    public TicketBackground(final Context context) {
        super(context);
        // A ViewGroup skips onDraw unless this is cleared. With this constructor the shadow
        // dimensions stay 0, so insets and blur radius are 0 too.
        setWillNotDraw(false);
        init();
    }

    public TicketBackground(final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);

        setWillNotDraw(false);
        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.TicketBackground,
                0,
                0);

        try {
            // Each dimension falls back to 1 pixel when the attribute is absent from the layout.
            cardShadowWidth = (int) a.getDimension(R.styleable.TicketBackground_cardShadowWidth, 1);
            cardShadowBottom = (int) a.getDimension(R.styleable.TicketBackground_cardShadowBottom, 1);
            statusAreaHeight = (int) a.getDimension(R.styleable.TicketBackground_statusAreaHeight, 1);
        } finally {
            a.recycle();
        }

        init();

    }

    private void init() {

        shadowPaint.setColorFilter(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN));
        shadowPaint.setAlpha(51);

        // Software rendering for the whole view, so the shadow bitmap and the children are drawn
        // on the CPU.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        this.leftInset = cardShadowWidth;
        this.rightInset = cardShadowWidth;
        // 16.5 dp converted to pixels; at density 2 that is 33 pixels.
        cornerRadius = (int) (16.5f * getContext().getResources().getDisplayMetrics().density);
        // The blur radius equals the shadow width and is only applied when it lies in 1 to 25.
        shadowBlurRadius = cardShadowWidth;

        buildShadow();
    }

    private void buildShadow() {
        allocateBitmap();
        createCardPath();
        blurShadow();
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        buildShadow();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if (shadowBitmap != null) {
            canvas.drawBitmap(shadowBitmap, 0, 0, null);
        }
    }

    private void allocateBitmap() {
        final int w = getWidth();
        final int h = getHeight();
        // With zero width or height, as before the first layout, nothing is allocated and
        // blurShadow does nothing while shadowCanvas is still null.
        if (w * h > 0) {
            shadowBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ALPHA_8);
            shadowCanvas = new Canvas(shadowBitmap);
        }
    }

    private void createCardPath() {
        // Example: cardShadowWidth 12, height 300, statusAreaHeight 60, cardShadowBottom 6,
        // cornerRadius 33 gives skew 4, bottom skew 8, shadowHeight 222, middle 123, notch top 98,
        // notch bottom 164, canvasBottom 302 and left edge 8. Both notch ends are pushed down by
        // the bottom skew, so the notch stays 2 × cornerRadius tall.
        final float shadowSkew = (float) cardShadowWidth / 3;
        final float shadowBottomSkew = (float) cardShadowWidth / 1.5f;
        final int shadowTop = cardShadowWidth;
        final int shadowHeight = getHeight() - statusAreaHeight - cardShadowWidth - cardShadowBottom;
        final float left = leftInset - shadowSkew;
        final float right = getWidth() - rightInset + shadowSkew;
        final float middle = shadowTop + shadowHeight / 2f;
        final float top = middle - cornerRadius + shadowBottomSkew;
        final float bottom = middle + (cornerRadius + shadowBottomSkew);
        final float canvasBottom = getHeight() - cardShadowBottom + shadowBottomSkew;

        shadowPath = new Path();
        // Card outline with a semicircular notch cut into the left edge
        shadowPath.reset();
        shadowPath.moveTo(left, shadowTop);
        shadowPath.lineTo(right, shadowTop);

        shadowPath.lineTo(right, canvasBottom);
        shadowPath.lineTo(left, canvasBottom);
        shadowPath.lineTo(left, bottom);
        final RectF rect = new RectF((int) (left - cornerRadius), (int) top, (int) (left + cornerRadius), (int) bottom);
        // The oval is centred on the left edge; starting at 90 degrees (its bottom) and sweeping
        // -180 passes its rightmost point, so the notch bites into the card before ending at its
        // top.
        shadowPath.arcTo(rect, 90f, -180f, false);
        shadowPath.lineTo(left, shadowTop);
        shadowPath.close();
    }

    /**
     * Draws the shadow path into the shadow bitmap and blurs it using RenderScript.
     */
    private void blurShadow() {
        // Before API 18, or without an allocated bitmap, nothing is drawn and onDraw paints
        // nothing or the previous bitmap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && shadowCanvas != null) {
            shadowCanvas.drawPath(shadowPath, shadowPaint);
            final RenderScript rs = RenderScript.create(getContext());
            final ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8(rs));
            final Allocation inputAllocation = Allocation.createFromBitmap(rs, shadowBitmap);
            final Allocation outputAllocation = Allocation.createTyped(rs, inputAllocation.getType());
            // ScriptIntrinsicBlur accepts radii above 0 and up to 25; outside that range the
            // script keeps its default radius.
            if (shadowBlurRadius > 0 && shadowBlurRadius <= 25) {
                blurScript.setRadius(shadowBlurRadius);
            } else {
                new StringBuilder("generateShadow() ERROR: something is wrong with mShadowBlurRadius ").append(shadowBlurRadius);
            }
            blurScript.setInput(inputAllocation);
            blurScript.forEach(outputAllocation);
            // The blurred output is copied back into the same bitmap. All RenderScript objects are
            // then destroyed, because each build creates its own.
            outputAllocation.copyTo(shadowBitmap);
            inputAllocation.destroy();
            outputAllocation.destroy();
            blurScript.destroy();
            rs.destroy();
        }
    }

}
