package de.rendavia.mticket.common;

import java.util.Comparator;

/**
 * Orders indices by the distances they point at, nearest first.
 */
public final class DistanceComparator implements Comparator<Integer> {
    private final float[] distances;

    public DistanceComparator(float[] distances) {
        this.distances = distances;
    }

    @Override
    public int compare(Integer a, Integer b) {
        return Float.compare(distances[a], distances[b]);
    }
}
