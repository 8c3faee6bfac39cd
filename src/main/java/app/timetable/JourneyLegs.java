/*
 * Holds a journey's ordered positions and never returns a null list. Start and destination are the
 * first and last entries.
 */
package app.timetable;

import java.util.ArrayList;
import java.util.List;

/**
 * The course of a journey: the positions it passes, in order.
 */
public class JourneyLegs {

    private List<Stop> items;

    public final List<Stop> getItems() {
        // The empty list is not stored, so additions to it are lost while items is null.
        return items == null ? new ArrayList<Stop>() : items;
    }

    public final List<Stop> getStops() {
        return getItems();
    }

    public final Stop getStart() {
        // items is touched only after the emptiness check, so with a null list the result is null
        // instead of an exception.
        return getItems().isEmpty() ? null : items.get(0);
    }

    public final Stop getDestination() {
        return getItems().isEmpty() ? null : items.get(items.size() - 1);
    }
}
