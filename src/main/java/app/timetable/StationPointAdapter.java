/*
 * Shows candidate stations in the dialog StationMonitorFragment opens when a request returns
 * several matches. Each row is a text view with a marker icon drawn on its left and the formatted
 * location as its text. One marker factory and one span builder serve every row, so getView
 * reconfigures the factory for each item before building its icon.
 */
package app.timetable;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.allavan.uptrade.android.fahrinfo.rnv.R;

import java.util.List;

public class StationPointAdapter extends ArrayAdapter<MapLocation> {

    private static final String TAG = StationPointAdapter.class.getSimpleName();
    private final SpannableStringBuilder spanBuilder;
    private final MarkerDrawableFactory iconFactory;
    private final int layoutId;
    private int iconSize;


    public StationPointAdapter(Context context, List<MapLocation> data) {
        super(context, R.layout.row_point, data);

        spanBuilder = new SpannableStringBuilder();
        iconFactory = new MarkerDrawableFactory(context);

        layoutId = R.layout.row_point;
        iconSize = context.getResources().getDimensionPixelSize(R.dimen.row_point_icon_size);
    }

    /**
     * The given cache is handed to the marker factory; the fragment passes its own DataCache.
     */
    public final void setSelectionListener(DataCache<Object> listener) {
        iconFactory.setCache(listener);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            // With a null parent the attach flag has no effect, so the row comes back unattached.
            view = LayoutInflater.from(getContext()).inflate(layoutId, null, true);
        } else {
            view = convertView;
        }
        TextView textView = (TextView) view.findViewById(R.id.tv_content);
        MapLocation item = getItem(position);
        MarkerDrawableFactory factory = iconFactory;
        factory.setLocation(item);
        MarkerStyler.applyStyle(factory, 0);
        factory.setSize(iconSize);
        textView.setCompoundDrawablesWithIntrinsicBounds((Drawable) factory.build(), null, null, null);
        SpannableStringBuilder sb = SpanUtils.reset(spanBuilder);
        LocationFormatter.append(sb, item);
        textView.setText(sb);

        return view;
    }
}
