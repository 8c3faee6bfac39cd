/*
 * Feeds a ListView with places, optionally preceded by a suggestions section framed by two header
 * rows, and shows on each place row its distance in metres and a direction arrow. Distance and
 * bearing from the current location are computed lazily per place and cached in a float array,
 * where -1 means not yet computed; setLocation and notifyDataSetChanged reset that cache.
 * startSensors registers the compass and accelerometer only when a location is set, sensors are
 * enabled and the setRange window is non-empty. Each combined reading recomputes the heading and
 * refreshes the visible rows at most every 80 ms. setListView lets refreshes update the on-screen
 * rows directly instead of rebinding the whole list.
 */
package de.rendavia.mticket.fragment.location;

import app.timetable.R;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.util.KeyboardUtil;
import de.rendavia.mticket.util.SpanStyles;
import de.rendavia.mticket.model.location.Place;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Adapter fuer die Sortierliste im Orts-Auswahl-Dialog.
 */
public final class LocationAdapter extends BaseAdapter implements SensorEventListener {

    private static final String TAG = "LocationAdapter";

    /**
     * Minimum gap between sensor-driven row refreshes; readings that arrive sooner update the
     * heading but repaint nothing.
     */
    private static final long REFRESH_THROTTLE = 80; // ms

    /**
     * Ernuter Gebrauch des eigentlichen Item Builders.
     */
    private final SpannableStringBuilder textBuilder = new SpannableStringBuilder();

    private final Context context;
    private final int itemLayoutRes;
    /**
     * Indices into this list, not adapter positions, are what rangeStart/rangeEnd and the distance
     * cache use.
     */
    private final ArrayList<Place> places;
    private List<Place> suggestions;
    /**
     * Two slots per place index i: distance in metres at 2*i and initial bearing in degrees at
     * 2*i+1. A negative distance marks an entry as not computed. After notifyDataSetChanged the
     * array may be longer than 2*places.size().
     */
    private float[] distances;
    private CharSequence selectionHeader;
    private CharSequence candidatesHeader;

    /**
     * Resolved once in the constructor and applied to every row's description text.
     */
    private final ForegroundColorSpan highlightSpan;
    private final WindowManager windowManager;
    /**
     * Latest raw readings of the accelerometer and the compass, kept until both have arrived.
     */
    private final float[] gravity = new float[3];
    private final float[] geomagnetic = new float[3];
    /**
     * Scratch outputs for SensorManager; orientation[0] is the azimuth in radians that serves as
     * the device heading.
     */
    private final float[] rotationMatrix = new float[9];
    private final float[] orientation = new float[3];
    /**
     * Scratch output of Location.distanceBetween: index 0 holds the distance and index 1 the
     * initial bearing.
     */
    private final float[] distanceResults = new float[2];
    /**
     * Display rotation in radians, subtracted from each bearing so the arrow matches how the
     * screen is turned.
     */
    private float rotationAngle;
    // 0: not registered,
    // 1: sensors unavailable,
    // 2: both sensors registered
    private int sensorState = 0;
    // 0b1: accelerometer arrived,
    // 0b10: compass arrived,
    // 0b100: rotationAngle known
    private int sensorFlags = 0;
    /**
     * elapsedRealtime of the last sensor-driven refresh, compared against REFRESH_THROTTLE.
     */
    private long lastOrientationUpdate = 0;
    private Location location = null;
    /**
     * Window of place indices that show a distance and keep the sensors registered; by default it
     * covers every place.
     */
    private int rangeStart = 0;
    private int rangeEnd = Integer.MAX_VALUE;
    /**
     * While this is null, refreshVisibleRows falls back to rebinding the whole list.
     */
    private ListView listView = null;

    /**
     * Read only in startSensors, so turning it off takes effect on the next setRange or
     * setLocation call.
     */
    private boolean sensorsEnabled = true;

    /**
     * Konstruktor.
     *
     * @param context       der Kontext
     * @param itemLayoutRes Resource-Id des Item-Layouts
     * @param places        Liste aller verfuegbaren Orte
     * @param suggestions   Liste der Orte, die als "Vorschlag" angezeigt werden sollen, darf leer sein, nicht {@code null}
     * @throws NullPointerException wenn places oder suggestions {@code null} ist
     */
    public LocationAdapter(final Context context, final int itemLayoutRes, final ArrayList<Place> places, final ArrayList<Place> suggestions) {
        super();
        if (places == null) {
            throw new NullPointerException();
        }
        if (suggestions == null) {
            throw new NullPointerException();
        }
        this.context = context;
        this.itemLayoutRes = itemLayoutRes;
        this.places = places;
        this.suggestions = suggestions;

        // Resolved once, because the same span instance is reused for every row.
        final int highlightColor = KeyboardUtil.resolveColor(context, R.color.tickeos_text_color_description);

        highlightSpan = new ForegroundColorSpan(highlightColor);

        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);

        // Two floats per place, for the distance and the bearing.
        distances = new float[this.places.size() << 1];

        selectionHeader = context.getText(R.string.tickeos_headline_selection_via);
        candidatesHeader = context.getText(R.string.tickeos_headline_search_candidates);

        // Marks every place as not yet measured; updateRow computes each entry on first display.
        Arrays.fill(distances, -1);
    }

    /**
     * Deregistriert die Sensoren.
     */
    public void stopSensors() {
        final SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensorManager.unregisterListener(this);
        // Resetting to 0, even from state 1, lets a later startSensors try to register again.
        sensorState = 0;
        // Clearing bit 4 hides the arrows until both sensors have reported again.
        sensorFlags = 0;
    }

    /**
     * Registriert die Sensoren.
     */
    public void startSensors() {
        // Clamps the window to valid place indices. An empty window, e.g. setRange(5, 5), or one
        // lying past the end of the list, unregisters the sensors through the else branch.
        final int start = Math.max(rangeStart, 0);
        final int end = Math.min(rangeEnd, places.size());
        if (end > start && location != null && sensorsEnabled) {
            switch (sensorState) {
                case 0:
                    final SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
                    final List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
                    if (sensors != null && sensors.size() > 0) {
                        // 100000 µs gives one reading roughly every 100 ms.
                        sensorManager.registerListener(this, sensors.get(0), 100000);
                        final List<Sensor> accSensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
                        if (accSensors != null && accSensors.size() > 0) {
                            sensorManager.registerListener(this, accSensors.get(0), 100000);
                            sensorState = 2;
                        } else {
                            LogCat.e(TAG, "initSensor: could not find accelerometer");
                            // The compass alone cannot give a heading, so its listener is removed
                            // again.
                            sensorManager.unregisterListener(this);
                            // State 1 stops further attempts until stopSensors resets the state.
                            sensorState = 1;
                        }
                    } else {
                        LogCat.e(TAG, "initSensor: could not find compass");
                        sensorState = 1;
                    }
                    break;
                // State already settled, so there is nothing to register.
                case 1:
                    break;
                case 2:
                    break;
            }
        } else if (sensorState == 2) {
            stopSensors();
        }
    }

    /**
     * Setzt den aktuellen Standort. Bricht die Registrierung der Sensoren ab wenn der aktuelle Standort {@code null} ist.
     *
     * @param location der Standort
     */
    public void setLocation(final Location location) {
        this.location = location;
        // Cached distances were measured from the old location, so only the prefix in use is
        // reset.
        Arrays.fill(distances, 0, places.size() << 1, -1);
        // Registers the sensors, or unregisters them when the new location is null.
        startSensors();
        // Visible rows recompute at once, because their cache entries are now negative.
        refreshVisibleRows();
    }

    /**
     * Setzt die Sichtbare Liste.
     *
     * @param listView die Liste
     */
    public void setListView(final ListView listView) {
        this.listView = listView;
    }

    @Override
    public void notifyDataSetChanged() {
        final int currentSize = distances.length;
        final int requiredSize = (places.size() << 1);
        // Grows when the array is too small. It shrinks only when the array is over 32 floats and
        // more than four times the need: with 10 places (need 20) a length of 100 is reallocated,
        // while 60 is kept.
        if (currentSize < requiredSize || (currentSize > 32 && currentSize > requiredSize << 2)) {
            distances = new float[requiredSize];
        }
        // Resets only the used prefix, because every cached distance may belong to a different
        // place now.
        Arrays.fill(distances, 0, requiredSize, -1);
        super.notifyDataSetChanged();
    }

    /**
     * Setzt den sichtbaren Bereich der Liste, fuer den Richtungssensoren aktiviert werden.
     *
     * @param start die Start-Position
     * @param end   die End-Position
     */
    public void setRange(final int start, final int end) {
        rangeStart = start;
        rangeEnd = end;
        startSensors();
    }

    @Override
    public void onSensorChanged(final SensorEvent event) {
        final int type = event.sensor.getType();
        if (type == Sensor.TYPE_ACCELEROMETER) {
            // Only the latest reading of each sensor is kept.
            System.arraycopy(event.values, 0, gravity, 0, 3);
            sensorFlags |= 1;
        } else if (type == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(event.values, 0, geomagnetic, 0, 3);
            sensorFlags |= 2;
        } else {
            LogCat.e(TAG, "onSensorChanged: unknown sensor: " + type);
        }
        // Both readings have arrived since the last computation. Clearing the two bits makes the
        // next heading wait for fresh values from both sensors.
        if ((sensorFlags & 0x3) == 0x3) {
            sensorFlags &= ~0x3;
            final float[] rotationMatrix = this.rotationMatrix;
            // getRotationMatrix returns false for unusable readings; in that case the heading and
            // the flags stay unchanged.
            if (SensorManager.getRotationMatrix(rotationMatrix, null, gravity, geomagnetic)) {
                int rot = windowManager.getDefaultDisplay().getRotation();
                float rotationAngle;
                switch (rot) {
                    case Surface.ROTATION_0:
                        rotationAngle = 0.0f;
                        break;
                    case Surface.ROTATION_90:
                        rotationAngle = (float) Math.PI / 2.0f;
                        break;
                    case Surface.ROTATION_180:
                        rotationAngle = (float) Math.PI;
                        break;
                    case Surface.ROTATION_270:
                        rotationAngle = (float) Math.PI * 1.5f;
                        break;
                    default:
                        rotationAngle = 0.0f;
                        LogCat.w(TAG, "screenRotationToAngle: invalid rotation: " + rot);
                        break;
                }
                this.rotationAngle = rotationAngle;
                // Bit 4 lets updateRow show the arrows from now on.
                sensorFlags |= 4;

                SensorManager.getOrientation(rotationMatrix, orientation);

                final long now = SystemClock.elapsedRealtime();
                // The heading is always updated, but repaints are throttled and skipped without a
                // location.
                if (now > lastOrientationUpdate + REFRESH_THROTTLE && location != null) {
                    refreshVisibleRows();
                    lastOrientationUpdate = now;
                }
            }
        }
    }

    /**
     * Uebernimmt die neuen Werte.
     */
    private void refreshVisibleRows() {
        final ListView listView = this.listView;
        if (listView == null) {
            // Calls BaseAdapter's version, so the distance cache is kept and not reset as the
            // override would do.
            super.notifyDataSetChanged();
            return;
        }
        final int firstVisible = listView.getFirstVisiblePosition();
        // Limits the loop to rows that map to real positions, so position never reaches
        // getCount().
        final int visibleRows = Math.min(listView.getChildCount(), getCount() - firstVisible);
        View row;
        Object cached;
        RowHolder rowHolder;
        int position;
        for (int idx = 0; idx < visibleRows; idx++) {
            row = listView.getChildAt(idx);
            if (row != null) {
                cached = row.getTag();
                // Header rows carry a CategoryHolder and are skipped.
                if (cached instanceof RowHolder) {
                    rowHolder = (RowHolder) cached;
                    position = idx + firstVisible;
                    // updateLabels is false, so the distance text is rewritten only when the
                    // distance is computed afresh.
                    updateRow(position, rowHolder, false);
                }
            }
        }
    }

    /**
     * Aktualisiert eine Zeile.
     *
     * @param position     die Listenposition
     * @param rowHolder    der Holder
     * @param updateLabels {@code true}, wenn der Distanztext gesetzt werden soll
     */
    private void updateRow(int position, final RowHolder rowHolder, boolean updateLabels) {
        if (suggestions.size() > 0) {
            // Converts the adapter position to a place index. With 3 suggestions the layout is
            // header 0, suggestions 1 to 3, header 4, then places, so position 7 becomes 7 - 5 =
            // 2. A negative result means a suggestion row, which never shows a distance.
            position -= suggestions.size() + 2;
        }
        final TextView distanceView = rowHolder.distance;
        final BearingImageView directionView = rowHolder.direction;
        boolean directionVisible = false;
        if (position >= 0) {
            final Place place = places.get(position);
            final Location location = this.location;
            // A distance needs the place index inside the range, a known location and coordinates
            // for the place.
            if (position >= rangeStart && position < rangeEnd && location != null && place.hasLocation()) {
                distanceView.setVisibility(View.VISIBLE);
                final float[] distances = this.distances;
                final int offset = position << 1;
                float distance = distances[offset];
                float bearing;
                if (distance < 0) {
                    final float[] results = this.distanceResults;
                    Location.distanceBetween(location.getLatitude(), location.getLongitude(), place.getLatitude(), place.getLongitude(), results);
                    distance = results[0];
                    // Clamps the distance so that a negative value can never be stored, since a
                    // negative entry means not computed.
                    if (distance < 0) {
                        distance = 0;
                    }
                    distances[offset] = distance;
                    bearing = results[1];
                    distances[offset + 1] = bearing;
                    // A freshly computed distance always rewrites the label.
                    updateLabels = true;
                } else {
                    bearing = distances[offset + 1];
                }
                if (updateLabels) {
                    // Rounded to whole metres, e.g. 1234.6 shows as "1235m".
                    distanceView.setText(Math.round(distance) + "m");
                }
                // The arrow needs a known heading and a distance above half the accuracy radius.
                // With 40 m accuracy, a place 15 m away shows its distance but its arrow stays
                // INVISIBLE, which keeps the layout space.
                if ((sensorFlags & 4) != 0 && distance > location.getAccuracy() / 2) {
                    directionView.setVisibility(View.VISIBLE);
                    // Turns the bearing from degrees into radians, then subtracts the heading and
                    // the screen rotation to get the angle relative to the screen.
                    directionView.setBearing((float) Math.toRadians(bearing) - orientation[0] - rotationAngle);
                } else {
                    directionView.setVisibility(View.INVISIBLE);
                }
                // Set even when the arrow is invisible, so that only the GONE branch below is
                // skipped.
                directionVisible = true;
            }
        }
        if (!directionVisible) {
            // GONE frees the space for suggestion rows and for places outside the range, without a
            // location or without coordinates.
            distanceView.setVisibility(View.GONE);
            directionView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getCount() {
        final int placeCount = places.size();
        final int suggestionCount = suggestions.size();
        if (suggestionCount > 0) {
            // Adds one row for each header: 3 suggestions and 10 places give 15 rows.
            return placeCount + suggestionCount + 2; /* both headers */
        } else {
            return placeCount;
        }
    }

    @Override
    public Object getItem(int position) {
        final int suggestionCount = suggestions.size();
        if (suggestionCount > 0) {
            // Layout: position 0 is the selection header, 1..n the suggestions, n+1 the candidates
            // header, and the places follow.
            if (position == 0) {
                return selectionHeader;
            } else {
                position--;
                if (position < suggestionCount) {
                    return suggestions.get(position);
                } else {
                    position -= suggestionCount;
                    if (position == 0) {
                        return candidatesHeader;
                    } else {
                        position--;
                    }
                }
            }
        }
        // Without suggestions there are no headers, so the position maps straight to a place.
        return places.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Place rows are type 0 and header rows type 1, so ListView only recycles rows of the
        // matching kind.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (getItem(position) instanceof Place) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows cannot be selected or clicked.
        return getItem(position) instanceof Place;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        Object item = getItem(position);
        if (item instanceof Place) {
            RowHolder rowHolder;
            Object cached = (row != null ? row.getTag() : null);
            // Inflates a new row when no view is recycled or the recycled view holds another kind
            // of holder.
            if (!(cached instanceof RowHolder)) {
                row = LayoutInflater.from(context).inflate(itemLayoutRes, parent, false);
                rowHolder = new RowHolder(row);
                row.setTag(rowHolder);
            } else {
                rowHolder = (RowHolder) cached;
            }
            final Place place = (Place) item;
            final TextView contentView = rowHolder.content;
            // One builder is cleared and refilled for every row.
            final SpannableStringBuilder textBuilder = SpanStyles.clear(this.textBuilder);
            textBuilder.append(place.getName());
            // The description goes on a second line, coloured and styled differently from the
            // name.
            if (!TextUtils.isEmpty(place.getDescription())) {
                textBuilder.append("\n");
                int start = textBuilder.length();
                textBuilder.append(place.getDescription());
                textBuilder.setSpan(highlightSpan, start, textBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                textBuilder.setSpan(SpanStyles.descriptionSpan, start, textBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            contentView.setText(textBuilder);
            // updateLabels is true because a recycled row may still show another place's distance.
            updateRow(position, rowHolder, true);
            return row;
        } else if (item instanceof CharSequence) {
            CategoryHolder categoryHolder;
            Object cached = (row != null ? row.getTag() : null);
            if (!(cached instanceof CategoryHolder)) {
                row = LayoutInflater.from(context).inflate(R.layout.fragment_productlist_category, parent, false);
                categoryHolder = new CategoryHolder(this, row);
                row.setTag(categoryHolder);
            } else {
                categoryHolder = (CategoryHolder) cached;
            }
            categoryHolder.label.setText((CharSequence) item);
            return row;
        } else {
            // Reached when an item is neither a Place nor text, e.g. a header set to null through
            // setSelectionHeader.
            throw new IllegalStateException();
        }
    }

    /**
     * Accuracy changes are ignored, and every reading is used as it comes.
     */
    @Override
    public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
    }

    /**
     * Setzt zum (de-)aktivieren der Richtungssensoren.
     *
     * @param sensorsEnabled {@code true} wenn sie aktiviert werden sollen, {@code false} wenn sie deaktiviert werden sollen
     */
    public void setSensorsEnabled(final boolean sensorsEnabled) {
        this.sensorsEnabled = sensorsEnabled;
    }

    /**
     * Setzt den Kopf der Vorschlags-Liste.
     *
     * @param selectionHeader der TExt als {@link CharSequence}
     */
    public void setSelectionHeader(final CharSequence selectionHeader) {
        // Triggers no refresh; a header already shown keeps its old text until the row is bound
        // again.
        this.selectionHeader = selectionHeader;
    }

    /**
     * Bestimmt, ob die gegebene Position in der Sektion mit den Vorschlaegen liegt.
     *
     * @param position die gegebene Position
     * @return {@code true} wenn die gegebene Position in der Sektion mit den Vorschlaegen liegt, ansonsten {@code false}
     */
    public boolean isSuggestionPosition(final int position) {
        final int suggestionCount = suggestions.size();
        // True for suggestion rows only: with 3 suggestions, positions 1, 2 and 3.
        return suggestionCount > 0 && position > 0 && position < suggestionCount + 1;
    }

    /**
     * Bestimmt die Groesse des Bereiches mit den Suggestions.
     *
     * @return die Groesse des Bereiches in Zeilen
     */
    public int getSuggestionSectionSize() {
        final int suggestionCount = suggestions.size();
        // Counts the selection header plus the suggestions but not the candidates header; 3
        // suggestions give 4.
        return suggestionCount > 0 ? suggestionCount + 1 : 0;
    }

}
