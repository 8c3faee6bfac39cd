package de.allavan.uptrade.eoslib.view.expandable;

import app.timetable.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import app.timetable.Diagnostics;

/**
 * A View class to represent the top NoseView in a Expandable View
 * it's a simple view with a background color at the bottom. In the center is a triangle.
 * The triangle can be anchored to the left, center (default) or right. It's possible to add a margin
 * to the anchor.
 *
 * Here is a description of all attributes:
 * <table>
 *         <tr>
 *             <td>lineColor</td>
 *             <td>sets the color of the outer border of the triangle</td>
 *         </tr>
 *         <tr>
 *             <td>noseColor</td>
 *             <td>color off the triangle inside the border</td>
 *         </tr>
 *         <tr>
 *             <td>bottomColor</td>
 *             <td>the background color around the triangle</td>
 *         </tr>
 *         <tr>
 *             <td>anchor</td>
 *             <td>can be <b>left</b>, <b>center</b>, <b>right</b>. This sets the anchor point at the border
 *             of the view the triangle</td>
 *         </tr>
 *         <tr>
 *             <td>anchorMargin</td>
 *             <td>a margin to push off the triangle from the anchor</td>
 *         </tr>
 *         <tr>
 *             <td>angle</td>
 *             <td>the angle between the two sides of the triangle (in degrees)</td>
 *         </tr>
 *     </table>
 *
 *  @deprecated
 */
@Deprecated
public class NoseView extends View
{

    /**
     * Tag for diagnostics output.
     */
    private static final String TAG = NoseView.class.getSimpleName();
    private Paint paint = new Paint();
    private float triangleCenter;
    private Path trianglePath;
    private int bottomColor;
    private int noseColor;
    private int lineColor;
    private int anchor = 0;
    private float anchorMargin = 0;
    private boolean noseEnabled;
    /**
     * Default angle in degrees. The constructor passes it through setAngle, which replaces the
     * placeholder tangent below.
     */
    private int angle = 100;
    private double angleTangent = 1;

    public NoseView( Context context )
    {
        this(context, null);
    }

    public NoseView( Context context, AttributeSet attrs )
    {
        this(context, attrs, 0);

    }

    public NoseView( Context context, AttributeSet attrs, int defStyleAttr )
    {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        // Colours default to 0 (fully transparent) when the attribute is absent. The anchor margin
        // and angle keep the field defaults above.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ExpandableNoseView);
        context.getResources();
        bottomColor = array.getColor(R.styleable.ExpandableNoseView_bottomColor, 0x0);
        noseColor = array.getColor(R.styleable.ExpandableNoseView_noseColor, 0x0);
        lineColor = array.getColor(R.styleable.ExpandableNoseView_lineColor, 0x0);
        anchorMargin = array.getDimension(R.styleable.ExpandableNoseView_anchorMargin, anchorMargin);
        anchor = array.getInt(R.styleable.ExpandableNoseView_anchor, anchor);
        setAngle(array.getInt(R.styleable.ExpandableNoseView_angle, angle));
        array.recycle();
    }

    /**
     * Sets the nose enabled flag.
     */
    public void setNoseEnabled( boolean enabled )
    {
        noseEnabled = enabled;
    }

    /**
     * Set the nose triangle color inside the border, which will be drawn by {@link #setLineColor(int)}.
     *
     * @param color
     */
    public void setNoseColor( int color )
    {
        noseColor = color;
    }

    /**
     * Get the nose triangle color inside the border, which will be drawn by {@link #setLineColor(int)}.
     */
    public int getNoseColor()
    {
        return noseColor;
    }

    /**
     * Set the color of the border line of the nose triangle.
     *
     * @param color
     */
    public void setLineColor( int color )
    {
        lineColor = color;
    }

    /**
     * Get the color of the border line of the nose triangle.
     */
    public int getLineColor()
    {
        return lineColor;
    }

    /**
     * Set the background (rectangle behind the nose) color.
     *
     * @param color
     */
    public void setBottomColor( int color )
    {
        bottomColor = color;
    }

    /**
     * Get the background (rectangle behind the nose) color.
     */
    public int getBottomColor()
    {
        return bottomColor;
    }

    /**
     * Only the layout of this view itself is handled. The path is rebuilt only when size or
     * position changed, so a later anchor or angle change shows only after the next changed
     * layout.
     */
    @Override
    protected void onLayout( boolean changed, int left, int top, int right, int bottom )
    {
        if ( changed ) updateTrianglePosition();
    }

    /**
     * Recalculates the triangle center and path for the current size.
     */
    private void updateTrianglePosition()
    {
        int width = getWidth();
        // Anchor 1 puts the tip anchorMargin from the left edge, and anchor 2 puts it anchorMargin
        // from the right edge. Any other value centres it and shifts it right by the margin.
        // Example with width 400 and margin 20: 1 gives 20, 2 gives 380, and the default gives
        // 220.
        switch ( anchor )
        {
            case 1:
                triangleCenter = anchorMargin;
                break;
            case 2:
                triangleCenter = width - anchorMargin;
                break;
            default:
                triangleCenter = width / 2.f + anchorMargin;
                break;
        }

        trianglePath = createTrianglePath(getHeight(), triangleCenter);
        // debug message, built but not passed on
        new StringBuilder("updateTrianglePosition: center=").append(triangleCenter).append(" anchor=").append(anchor)
                .append(" margin=").append(anchorMargin).append(" width=").append(width).append(" width=").append(width);
        Diagnostics.flush();
    }

    @Override
    protected void onDraw( Canvas canvas )
    {
        // onDraw can run before onLayout has reported a change, so the path is built here on first
        // use.
        if ( trianglePath == null ) updateTrianglePosition();

        canvas.drawColor(bottomColor);
        paint.setColor(noseColor);
        canvas.drawPath(trianglePath, paint);

        // The stroke width is saved and restored so the shared paint leaves onDraw as it entered.
        // Width 0 draws hairlines.
        float strokeWidth = paint.getStrokeWidth();

        paint.setStrokeWidth(0);
        int height = getHeight();
        int width = getWidth();

        float trianglePointInXAxis = triangleCenter;
        // Half the triangle's top edge: tan(angle/2) times the height. Example: angle 90 and
        // height 20 give tan 45° = 1, so side is 20 and the top edge is 40 wide.
        float side = (float) angleTangent * height;
        float startXLeft = trianglePointInXAxis - side;
        float startXRight = side + trianglePointInXAxis;
        float endY = height - 1;

        //draw the line (border) of the nose
        paint.setColor(( lineColor & 0x00FFFFFF ) | 0x88000000);
        canvas.drawLine(0, 1, startXLeft, 1, paint);
        canvas.drawLine(startXLeft, 1, triangleCenter, endY + 1, paint);
        canvas.drawLine(triangleCenter, height, startXRight, 1, paint);
        canvas.drawLine(startXRight, 1, width, 1, paint);
        paint.setColor(lineColor);
        canvas.drawLine(0, 0, startXLeft, 0, paint);
        canvas.drawLine(startXLeft, 0, triangleCenter, endY, paint);
        canvas.drawLine(triangleCenter, height, startXRight, 0, paint);
        canvas.drawLine(startXRight, 0, width, 0, paint);

        paint.setStrokeWidth(strokeWidth);
    }

    /**
     * Will calculate a triangle path based on the top point of the triangle and the height
     * of the triangle obtained via layout hight.
     *
     * @param height the height of the triangle, which is also the height of the view layout.
     */
    private Path createTrianglePath( float height, float topPointXPosittion )
    {
        // The two top corners lie on y = 0 and the tip sits at height - 1, so the triangle points
        // downward from the top edge.
        Path path = new Path();

        // Moving to some point B which represents the first point of my triangle
        float side = (float) angleTangent * height;
        float startXLeft = topPointXPosittion - side;
        path.moveTo(startXLeft, 0);

        // Drawing a line from the previous point to some point A
        path.lineTo(topPointXPosittion, height - 1);

        // Drawing a line from the previous point to some point C
        float startXRight = topPointXPosittion + side;
        path.lineTo(startXRight, 0);

        // Closing the shape, drawing a line from point C to point B
        path.lineTo(startXLeft, 0);
        return path;
    }

    /**
     * Returns the angle between the two sides of the triangle.
     */
    public int getAngle()
    {
        return angle;
    }

    /**
     * @param angle the angle between the two sides of the triangle.
     */
    public void setAngle( int angle )
    {
        // abs and % 180 keep the angle in 0..179, so the half angle stays below 90° and the
        // tangent stays finite. 0 gives a zero-width triangle. The default 100 gives tan 50° ≈
        // 1.19, so a height of 20 gives a half width of about 23.8.
        this.angle = Math.abs(angle) % 180;
        this.angleTangent = Math.tan( ( //90Degree grad
                ( this.angle / 180. ) //hundred percent
                        / 2            // half height (two side will be cut)
        ) * Math.PI );                   // scale for tangens
    }
}
