/*
 * Shows one StationMap, passed as a parcelable argument by newInstance. The title falls back to
 * the map's name, and the view loads the map's picture path through ResourceCache. When no bitmap
 * comes back, the image stays empty and the no-maps text is shown instead.
 */
package app.timetable;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.allavan.uptrade.android.fahrinfo.rnv.R;

/**
 * One station map, its picture taken from the resource bundle.
 */
public class StationMapFragment extends BaseTabFragment {

    /**
     * Prefixed with the class name so the key cannot clash with other entries in the arguments
     * bundle.
     */
    private static final String KEY_MAP = StationMapFragment.class.getName() + ".map";

    public static StationMapFragment newInstance(StationMap map) {
        StationMapFragment fragment = new StationMapFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_MAP, map);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public CharSequence getFallbackTitle() {
        // Reads the argument on each call, so the fragment must have been made through
        // newInstance; otherwise there are no arguments to read.
        StationMap map = getArguments().getParcelable(KEY_MAP);
        return map.getName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_station_map, container, false);
        StationMap map = getArguments().getParcelable(KEY_MAP);
        Bitmap bitmap = ResourceCache.getInstance().getBitmap(map.getUrl());
        // A null bitmap covers a picture the resource bundle could not supply.
        if (bitmap != null) {
            ((ImageView) view.findViewById(R.id.imageview)).setImageBitmap(bitmap);
        } else {
            TextView empty = view.findViewById(R.id.empty);
            empty.setText(R.string.maps_empty);
            empty.setVisibility(View.VISIBLE);
        }
        return view;
    }
}
