package app.timetable;

import de.allavan.uptrade.android.fahrinfo.rnv.R;

/**
 * The marker of a footpath at a connection's end: its stop with the trip info's text. start picks
 * the start icon instead of the destination one.
 */
public class FootMarker extends StopMarker {

    public FootMarker(TripInfo info, boolean start, boolean highlighted) {
        super(info.getStop(), start ? R.drawable.ic_point_foot_start : R.drawable.ic_point_foot_dest);
        setText(info.getText());
        if (highlighted) {
            highlight();
        }
    }
}
