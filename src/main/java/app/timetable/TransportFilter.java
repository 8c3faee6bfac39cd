package app.timetable;

import java.util.ArrayList;
import java.util.List;

/**
 * The transport types a search may use, in the server's names ("Bus", "Tram", ...).
 */
public class TransportFilter {

    private final List<String> types;

    public TransportFilter(List<String> types) {
        this.types = new ArrayList<>(types);
    }
}
