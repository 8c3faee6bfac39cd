/*
 * Returns a new list of places ordered by their distance from a location, as DistanceComparator
 * ranks those distances; the input list is not reordered. Each distance is computed once into an
 * array, and then an array of indices is sorted instead of the places.
 */
package de.rendavia.mticket.common;

import android.location.Location;

import de.rendavia.mticket.model.location.Place;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class LocationSorter {

    public static List<Place> sortByDistance(List<Place> list, Location location) {

        final double latitude = location.getLatitude();
        final double longitude = location.getLongitude();

        final int elements = list.size();

        // An empty or one-element list is returned as a copy, with no distance work.
        if (elements <= 1) {
            return new ArrayList<>(list);
        }

        final float[] distances = new float[elements];
        // Location.distanceBetween writes its result into element 0 of this array, so one array is
        // reused for every place.
        final float[] currentDistance = new float[1];

        for (int i = 0; i < elements; ++i) {
            Place current = list.get(i);
            Location.distanceBetween(latitude, longitude, current.getLatitude(), current.getLongitude(), currentDistance);
            distances[i] = currentDistance[0];
        }

        final Integer[] indices = new Integer[elements];
        for (int i = 0; i < elements; ++i) {
            indices[i] = i;
        }
        // Sorting indices keeps each distance tied to its place's original position, so the
        // comparator can look up distances[i] directly.
        Arrays.sort(indices, new DistanceComparator(distances));

        List<Place> result = new ArrayList<Place>(elements);
        for (int currentIndex : indices) {
            result.add(list.get(currentIndex));
        }

        return result;

    }

}
