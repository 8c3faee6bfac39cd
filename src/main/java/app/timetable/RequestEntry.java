package app.timetable;

/**
 * One host of the timetable server with the duration and response code of its last request.
 */
public class RequestEntry implements Comparable<RequestEntry> {

    private final String host;
    private final String protocol;
    private long duration = 0;
    private int responseCode = -1;

    public RequestEntry(String protocol, String host) {
        this.protocol = protocol;
        this.host = host;
    }

    public final String getHost() {
        return host;
    }

    public final String getProtocol() {
        return protocol;
    }

    public final void setDuration(long duration) {
        this.duration = duration;
    }

    public final void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    /**
     * No answer (-1), a timeout (408), too many requests (429) or a server error (5xx) may succeed
     * on another host.
     */
    public static boolean isRetryable(int responseCode) {
        return responseCode < 0 || responseCode == 408 || responseCode == 429 || responseCode >= 500;
    }

    public final boolean isSuccessful() {
        return responseCode >= 200 && responseCode < 300;
    }

    /**
     * Hosts that answered come first, then untried ones, then failed ones; faster ones first
     * within each group.
     */
    @Override
    public final int compareTo(RequestEntry other) {
        int rank = rank() - other.rank();
        if (rank != 0) {
            return rank;
        }
        return duration < other.duration ? -1 : (duration == other.duration ? 0 : 1);
    }

    private int rank() {
        if (isSuccessful()) {
            return 0;
        }
        return responseCode == -1 && duration == 0 ? 1 : 2;
    }
}
