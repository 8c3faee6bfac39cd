/*
 * Holds the views of one departure row and fills them in bind(): a line icon or text badge, the
 * destination with secondary lines, the departure or cancellation time, and an optional alarm
 * button. The icon cache, config and notification manager are static members of DepartureAdapter
 * shared by all rows. bind() stores the row in item and its alarm in notification, which
 * AlarmClickListener then reads and changes, so bind must run on each reuse.
 */
package app.timetable;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.allavan.uptrade.android.fahrinfo.rnv.R;

public final class DepartureViewHolder extends RecyclerView.ViewHolder implements DepartureBinder {
    View rootView;
    ImageView alarmView;
    Departure item;
    de.allavan.uptrade.android.fahrinfo.notification.DepartureAlarm notification = null;
    private ImageView iconView;
    private TextView terminusView;
    private TextView timeView;
    /**
     * Created on the first bind that needs a text badge and reused on later binds.
     */
    private TextSpanFactory iconDrawer = null;

    DepartureViewHolder(@NonNull View view) {
        super(view);
        rootView = view;
        iconView = rootView.findViewById(R.id.img_icon);
        terminusView = rootView.findViewById(R.id.tv_terminus);
        timeView = rootView.findViewById(R.id.tv_time);
        alarmView = rootView.findViewById(R.id.img_alarm);
        SvgDrawableFactory.useSoftwareLayer(iconView);
        // The alarm icon may be missing from the layout, so each use of alarmView checks for null.
        if (alarmView != null)
            alarmView.setTag(this);
    }

    @Override
    public void bind(Departure row) {
        item = row;
        StopEvent alert = row.getStopEvent();

        LineInfo station;
        MapLocation terminus;
        long diffInMillis = alert.getTime().getMillis() - AppInfo.getInstance().currentTimeMillis();
        // Grey only beyond a minute in the past: 90 s ago gives -90000 < -60000, while 30 s ago
        // stays black.
        boolean isInPast = diffInMillis < -60000L;
        int textColor = rootView.getContext().getResources()
                .getColor((!row.isCancelled() && !isInPast) ? R.color.text_black :
                        R.color.text_grey);

        terminusView.setTextColor(textColor);
        timeView.setTextColor(textColor);
        timeView.setOnClickListener(new DepartureTimeToggleListener(this));

        // Icon
        DepartureAdapter.iconCache.setLine(row.getJourney().getLine());
        LineIcon departureIcon = (LineIcon) DepartureAdapter.iconCache.getIcon();
        iconView.setImageDrawable(departureIcon.getDrawable());

        // Text
        boolean isIconVisible = false;
        if (departureIcon.hasImage() && !departureIcon.isFallback()) {
            isIconVisible = true;
        }
        SpannableStringBuilder sb = SpanUtils.reset(DepartureAdapter.EMPTY_TEXT);
        terminus = ((ServiceJourney) row.getJourney()).getLine().getDestination();

        // without an image icon the line name is drawn as a text badge
        if (!isIconVisible) {
            if (iconDrawer == null) {
                iconDrawer = new TextSpanFactory(rootView.getContext());
            }
            TextSpanFactory factory = iconDrawer;
            station = row.getJourney().getLine();
            factory.reset();
            factory.setText(station.getName());
            factory.setBackgroundColor(station.getBackgroundColor());
            factory.setTextColor(station.getTextColor());
            sb.append(station.getName());
            // The badge span covers all text appended so far, and the line break puts the
            // destination under it.
            sb.setSpan(factory.build(), 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.append("\n");
        }
        sb.append(terminus.getName());
        // Everything after the destination name gets the secondary style: a badge "5" with its
        // line break (2 chars) plus the name "Main St" (7 chars) gives 9, so a place line starts
        // its span at 9.
        final int beginStationName = sb.length();
        // The place is shown only when present and not on the config's hidden list.
        if (terminus.hasPlace() && !DepartureAdapter.departureConfig.isHiddenPlace(terminus.getPlace())) {
            sb.append("\n");
            sb.append(terminus.getPlace());
        }
        final String optText = row.getStopEvent().getTripInfo().getText();
        if (!TextUtils.isEmpty(optText)) {
            sb.append("\n");
            sb.append(optText);
        }

        final int finalLen = sb.length();
        // No span when nothing followed the name, which would be an empty range.
        if (finalLen > beginStationName) {
            sb.setSpan(SpanUtils.SECONDARY_SPAN, beginStationName, finalLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        terminusView.setText(sb);

        SpannableStringBuilder sb2 = SpanUtils.reset(DepartureAdapter.EMPTY_TEXT);
        if (row.isCancelled()) {
            sb2.append(TimeFormatter.format(rootView.getContext(), alert));
            sb2.append("\n");
            int cancelledStart = sb2.length();
            sb2.append(rootView.getContext().getText(R.string.departure_cancelled));
            sb2.setSpan(new ForegroundColorSpan(rootView.getContext().getResources()
                            .getColor(R.color.personaltimetable_detail_delay)),
                    cancelledStart, sb2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            TimeFormatter.appendTo(rootView.getContext(), sb2, alert);
        }
        timeView.setText(sb2);
        if (alarmView != null) {
            // Whole minutes left after a 30 s margin, truncated: a departure 320 s ahead gives
            // (320000 - 30000) / 1000 / 60 = 4, so it is hidden when the arrival interval is 5.
            long timeToGo = (alert.getTime().getMillis() - AppInfo.getInstance().currentTimeMillis() - 30000) / 1000 / 60;
            long interval = AppSettings.getInstance().getArrivalInterval();
            if (timeToGo < interval) {
                // The alarm reference and listener are cleared so a reused holder cannot toggle a
                // departure it no longer shows.
                notification = null;
                alarmView.setVisibility(View.INVISIBLE);
                alarmView.setOnClickListener(null);
            } else {
                int drawableId;

                // Looked up again on each bind because the holder may have shown another departure
                // before.
                notification = DepartureAdapter.notificationManager.findNotification(row);
                if (notification != null) {
                    drawableId = R.drawable.ic_notification_active;
                } else {
                    drawableId = R.drawable.ic_notification_inactive;
                }
                alarmView.setImageResource(drawableId);
                alarmView.setVisibility(View.VISIBLE);
                alarmView.setOnClickListener(new AlarmClickListener(this));
            }
        }
    }
}
