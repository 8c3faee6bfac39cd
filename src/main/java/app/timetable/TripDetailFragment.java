/*
 * Shows one trip as a list: its legs first, then the tickets that the shop check keeps. The trip
 * comes in the fragment arguments set by newInstance; onCreateView builds both adapters, joins
 * them and starts PurchaseCheck on the thread pool, whose result fills the ticket adapter on the
 * main thread. onDestroyView cancels that task, tying its lifetime to the view.
 */
package app.timetable;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.allavan.uptrade.android.fahrinfo.mobileshop.MobileShopHelper;
import de.allavan.uptrade.android.fahrinfo.rnv.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The legs of a trip, each from its departure to its arrival with its line; a leg's map button
 * shows its route. Below them, each ticket of the trip that the shop sells opens the shop's product.
 */
public class TripDetailFragment extends BaseTabFragment {

    private static final String KEY_TRIP = TripDetailFragment.class.getName() + ".trip";

    private PurchaseCheck purchaseCheck;

    public static TripDetailFragment newInstance(Trip trip) {
        TripDetailFragment fragment = new TripDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_TRIP, trip);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Gives a line such as "08:15 " followed by the stop name, with the time in the user's 12- or
     * 24-hour format.
     */
    private String describe(StopEvent event) {
        return DateFormat.getTimeFormat(getActivity()).format(event.getTime().getMillis())
                + " " + event.getLocation().getName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tt2_list, container, false);
        RecyclerView list = view.findViewById(R.id.listview);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Relies on the arguments put there by newInstance; the trip is read back under KEY_TRIP.
        Trip trip = getArguments().getParcelable(KEY_TRIP);
        RowListAdapter<Connection> adapter = new RowListAdapter<Connection>() {
            @Override
            protected void bind(Row row, final Connection connection) {
                Journey journey = connection.getJourney();
                row.icon.setImageResource(journey.isFootpath() ? R.drawable.ic_point_foot_start : R.drawable.ic_point_station);
                row.title.setText(describe(connection.getOrigin()) + "\n" + describe(connection.getDestination()));
                // Footpaths get an empty description, so only ridden legs show their line name.
                row.description.setText(journey.isFootpath() ? "" : journey.getLine().getName());
                row.map.setVisibility(View.VISIBLE);
                row.map.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showRouteOnMap(connection, TripDetailFragment.this);
                    }
                });
            }
        };
        adapter.setItems(trip.getConnections());
        RowListAdapter<TripItem> tickets = new RowListAdapter<TripItem>() {
            @Override
            protected void bind(Row row, TripItem item) {
                row.icon.setImageResource(R.drawable.ic_tab_mticket);
                row.title.setText(R.string.button_buy_without_price);
                // Price mode chooses getPrice, otherwise getTariffPrice; toPlainString prints the
                // amount without exponent notation, so 2.5E+1 would show as 25.
                row.description.setText((item.isPriceMode() ? item.getPrice() : item.getTariffPrice()).toPlainString());
            }

            @Override
            protected void onItemClick(TripItem item) {
                MobileShopHelper.showProduct(getActivity(), item);
            }
        };
        // ConcatAdapter lists every leg before any ticket, so the tickets appear below the legs
        // once PurchaseCheck fills them.
        list.setAdapter(new ConcatAdapter(adapter, tickets));
        // The application context is handed over so the background task holds no reference to the
        // activity; the trip becomes trips[0] in doInBackground, and the task is kept so it can be
        // cancelled.
        purchaseCheck = TaskExecutor.execute(new PurchaseCheck(getActivity().getApplicationContext(), tickets), trip);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Once cancelled, AsyncTask does not run onPostExecute, so the tickets adapter is not
        // filled after its list is gone; passing true also interrupts a running preparePurchases.
        purchaseCheck.cancel(true);
        super.onDestroyView();
    }

    /**
     * Asks the shop which of the trip's tickets it sells, off the main thread; those are offered.
     */
    private static final class PurchaseCheck extends AsyncTask<Trip, Void, List<TripItem>> {
        private final Context context;
        private final RowListAdapter<TripItem> tickets;

        PurchaseCheck(Context context, RowListAdapter<TripItem> tickets) {
            this.context = context;
            this.tickets = tickets;
        }

        @Override
        protected List<TripItem> doInBackground(Trip... trips) {
            List<TripItem> purchasable = new ArrayList<TripItem>();
            try {
                // Blocks on the shop and can throw InterruptedException when the task is cancelled
                // with interruption; that case returns the still empty list.
                MobileShopHelper.preparePurchases(context, trips[0]);
            } catch (InterruptedException e) {
                return purchasable;
            }
            for (TripItem item : trips[0].getItems()) {
                // Only items whose isPurchased() reports true after preparePurchases are kept; the
                // others are left out of the list.
                if (item.isPurchased()) {
                    purchasable.add(item);
                }
            }
            return purchasable;
        }

        @Override
        protected void onPostExecute(List<TripItem> purchasable) {
            tickets.setItems(purchasable);
        }
    }
}
