/*
 * Feeds a list of departures into a RecyclerView, inflating one row layout per item and handing
 * each departure to its view holder to bind. The constructor also fills static fields that every
 * adapter and holder share: the display config, the notification controller obtained with the
 * application context, and a fresh icon cache. Those values are overwritten each time an adapter
 * is created, so the most recent adapter's values apply to all rows.
 */
package app.timetable;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import de.allavan.uptrade.android.fahrinfo.notification.NotificationController;
import de.allavan.uptrade.android.fahrinfo.rnv.R;

import java.util.List;

/**
 * RecyclerView adapter to show departures.
 */
public class DepartureAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private static final String TAG = DepartureAdapter.class.getSimpleName();

	static DepartureConfig departureConfig;
	static NotificationController notificationManager;
	static IconCache iconCache;
	static final SpannableStringBuilder EMPTY_TEXT = new SpannableStringBuilder();

	private final ListMarker listener;
	private List<Departure> departures;
	private TextSpanFactory expandedItem = null;

	public DepartureAdapter(Context context, List<Departure> departures, DepartureConfig config, ListMarker listener) {
		DepartureAdapter.departureConfig = config;

		Context applicationContext = context.getApplicationContext();
		DepartureAdapter.notificationManager = NotificationController.getInstance(applicationContext);
		DepartureAdapter.iconCache = new IconCache(context);

		this.departures = departures;
		this.listener = listener;
	}

	@Override // androidx.recyclerview.widget.RecyclerView.Adapter
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewgroup, int i) {
		// attachToRoot is false because RecyclerView attaches the row itself.
		View view = LayoutInflater.from(viewgroup.getContext())
				.inflate(R.layout.row_departure, viewgroup, false);
		return new DepartureViewHolder(view);
	}

	@Override // androidx.recyclerview.widget.RecyclerView.Adapter
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
		Departure departure = this.departures.get(i);
		// Holders that do not implement DepartureBinder are left unbound.
		if(viewHolder instanceof DepartureBinder) {
			((DepartureBinder)viewHolder).bind(departure);
		}

	}

	@Override // androidx.recyclerview.widget.RecyclerView.Adapter
	public int getItemCount() {
		// A null list counts as empty.
		return this.departures != null ? this.departures.size() : 0;
	}

}
