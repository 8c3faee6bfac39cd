/*
 * Paints a RouteRequest onto a plain canvas. bounds finds the box around all stops of its lines
 * and its stop markers, project maps one stop into the view's pixels inside that box, and onDraw
 * draws each line segment by segment, then each marker icon above its stop. setRoute stores the
 * route and asks for a redraw; nothing is drawn without a route or without any stop.
 */
package app.timetable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a route without a map renderer: its lines through their stops and its markers, fitted
 * into the view by the stops' bounding box (north up).
 */
public class RouteView extends View {

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RouteRequest route;

    public RouteView(Context context) {
        super(context);
        init();
    }

    public RouteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        linePaint.setStyle(Paint.Style.STROKE);
        // The stroke is 4 dp in pixels; onDraw also uses it as the radius of the stop circles.
        linePaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        linePaint.setColor(0xff1565c0);
    }

    public void setRoute(RouteRequest route) {
        this.route = route;
        invalidate();
    }

    /**
     * minLat, minLon, maxLat, maxLon of every stop of the route, or null without stops.
     */
    static double[] bounds(RouteRequest route) {
        // Stops of lines and of markers count alike, so markers away from the lines still fit in
        // view; markers without a stop are left out.
        List<Stop> stops = new ArrayList<Stop>();
        for (RouteLine line : route.getLines()) {
            stops.addAll(line.getStops());
        }
        for (StopMarker marker : route.getMarkers()) {
            if (marker.getStop() != null) {
                stops.add(marker.getStop());
            }
        }
        if (stops.isEmpty()) {
            return null;
        }
        // Starting at the extremes lets the first stop set all four values; -Double.MAX_VALUE is
        // used because Double.MIN_VALUE is the smallest positive value. E.g. stops (49.4, 8.4) and
        // (49.5, 8.6) give {49.4, 8.4, 49.5, 8.6}.
        double[] b = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        for (Stop stop : stops) {
            b[0] = Math.min(b[0], stop.getLatitude());
            b[1] = Math.min(b[1], stop.getLongitude());
            b[2] = Math.max(b[2], stop.getLatitude());
            b[3] = Math.max(b[3], stop.getLongitude());
        }
        return b;
    }

    /**
     * The point of a stop in a width x height area with the given margin; a box of no extent puts
     * everything in the middle.
     */
    static float[] project(double[] b, Stop stop, int width, int height, int margin) {
        // x grows with longitude from the west; y uses maxLat minus latitude so north is at the
        // top. E.g. box {49.4, 8.4, 49.5, 8.6}, width 200, height 100, margin 10, stop (49.45,
        // 8.5): x = 10 + 0.5 * 180 = 100, y = 10 + 0.5 * 80 = 50.
        double latSpan = b[2] - b[0], lonSpan = b[3] - b[1];
        float x = width / 2f, y = height / 2f;
        // A zero span, as with a single stop or all stops on one meridian, would divide by zero,
        // so that axis keeps the centre.
        if (lonSpan > 0) {
            x = (float) (margin + (stop.getLongitude() - b[1]) / lonSpan * (width - 2 * margin));
        }
        if (latSpan > 0) {
            y = (float) (margin + (b[2] - stop.getLatitude()) / latSpan * (height - 2 * margin));
        }
        return new float[]{x, y};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (route == null) {
            return;
        }
        // The box is worked out anew on each draw, so changes to the route's lists show on the
        // next invalidate.
        double[] b = bounds(route);
        if (b == null) {
            return;
        }
        int w = getWidth(), h = getHeight();
        int margin = (int) (24 * getResources().getDisplayMetrics().density);
        for (RouteLine line : route.getLines()) {
            // The paint is shared, so the path effect is set for every line; dashes are 12 px on
            // and 8 px off, not scaled by density.
            linePaint.setPathEffect(line.isSolid() ? null : new DashPathEffect(new float[]{12, 8}, 0));
            // last holds the previous stop's point, so each stop after the first adds a segment
            // from it; a line with one stop draws no segment.
            float[] last = null;
            for (Stop stop : line.getStops()) {
                float[] p = project(b, stop, w, h, margin);
                if (last != null) {
                    canvas.drawLine(last[0], last[1], p[0], p[1], linePaint);
                }
                if (line.isShowStops()) {
                    canvas.drawCircle(p[0], p[1], linePaint.getStrokeWidth(), linePaint);
                }
                last = p;
            }
        }
        int size = (int) (32 * getResources().getDisplayMetrics().density);
        for (StopMarker marker : route.getMarkers()) {
            if (marker.getStop() == null) {
                continue;
            }
            float[] p = project(b, marker.getStop(), w, h, margin);
            Drawable icon = getResources().getDrawable(marker.getIconResId());
            // Highlighted markers take the full 32 dp, others three quarters, e.g. 96 and 72 px at
            // density 3.
            int s = marker.isHighlighted() ? size : size * 3 / 4;
            // The icon's foot stands on the stop.
            icon.setBounds((int) p[0] - s / 2, (int) p[1] - s, (int) p[0] + s / 2, (int) p[1]);
            icon.draw(canvas);
        }
    }
}
