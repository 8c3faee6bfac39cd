package app.timetable;

import java.util.ArrayList;
import java.util.List;

/**
 * The timetable server's hosts, best first. next() hands out the hosts in turn (a pass of size()
 * calls meets each once, and requests running side by side share them); add() ranks a host anew
 * after its request.
 */
public class RequestQueue {

    private final List<RequestEntry> entries = new ArrayList<>();

    public RequestQueue(String[] urls) {
        for (String url : urls) {
            android.net.Uri uri = android.net.Uri.parse(url);
            String host = uri.getHost();
            if (host == null) {
                continue;
            }
            if (uri.getPort() != -1) {
                host += ":" + uri.getPort();
            }
            entries.add(new RequestEntry(uri.getScheme(), host));
        }
    }

    public final synchronized int size() {
        return entries.size();
    }

    /**
     * The host whose turn it is; it moves to the end.
     */
    public final synchronized RequestEntry next() {
        if (entries.isEmpty()) {
            return null;
        }
        RequestEntry entry = entries.remove(0);
        entries.add(entry);
        return entry;
    }

    /**
     * Puts the host back in its place by its last result: answered before untried before failed,
     * faster before slower.
     */
    public final synchronized void add(RequestEntry entry) {
        entries.remove(entry);
        int index = 0;
        while (index < entries.size() && entries.get(index).compareTo(entry) <= 0) {
            index++;
        }
        entries.add(index, entry);
    }
}
