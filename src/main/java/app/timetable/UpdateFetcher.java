/*
 * Downloads the current report folder from the server, stores its items, lines, notices and string
 * lists in the shared ReportStore, and sums up what came in as UpdateStats. A non-forced fetch
 * sends the store's filter with the request; a forced one sends none. Callers must call close()
 * when done, which closes the store.
 */
package app.timetable;

import java.util.Collection;
import java.util.List;

public class UpdateFetcher {
    private static final String TAG = UpdateFetcher.class.getSimpleName();

    private final ReportStore api;

    public UpdateFetcher() {
        this.api = ReportStore.getInstance();
    }

    public final UpdateStats fetch(boolean forceupdate) throws RequestException {
        ReportFolder rootfolder = new ReportFolder();
        if(!forceupdate) {
            rootfolder.setFilter(this.api.getFilter());
        }

        ReportFolderRequest request = new ReportFolderRequest(rootfolder);
        request.execute();

        long status = request.getResponseCode();
        // Any status outside 200..299 ends the fetch with a RequestException before anything is
        // stored.
        if(status < 200L || status > 299L) {
            throw new RequestException("Update failed with response code " + status);
        }
        ReportFolder folder = request.getReportFolder();

        // Without a folder nothing is stored, and stats with all counters and the timestamp still
        // at zero are returned.
        if(folder == null) {
            return new UpdateStats();
        }

        UpdateStats result = new UpdateStats();
        List<ReportItem> items = folder.getItems();
        if(items.size() > 0) {
            this.api.storeItems(items);

            // Type codes are 0 for items, 2 for lines and 1 for notices. The lists are counted in
            // that order, so the first important entry of the earliest list becomes firstNewItem.
            countNewItems(result, items, 0);
        }

        List<ReportLine> lines = folder.getLines();
        if(lines.size() > 0) {
            this.api.storeLines(lines);

            countNewItems(result, lines, 2);
        }

        List<ReportNotice> notices = folder.getNotices();
        if(notices.size() > 0) {
            this.api.storeNotices(notices);

            countNewItems(result, notices, 1);
        }

        List<String> names = folder.getNames();
        int count = 0 + this.api.storeStrings(names, 0);
        List<String> descriptions = folder.getDescriptions();
        count += this.api.storeStrings(descriptions, 1);
        List<String> codes = folder.getCodes();
        // totalCount is the sum of the counts storeStrings returns for names (0), descriptions (1)
        // and codes (2).
        result.totalCount = count + this.api.storeStrings(codes, 2);

        result.timestamp = System.currentTimeMillis();
        return result;
    }

    /**
     * Adds every element to newCount but only important ones to newImportantCount. firstNewItem is
     * set once, by the first important element across all calls. Example: items [a, b*] then
     * notices [c*] give newCount 3, newImportantCount 2 and firstNewItem b with type 0.
     */
    private static void countNewItems(UpdateStats stats, Collection<? extends ReportItem> collection, int type) {
        stats.newCount += collection.size();

        for(ReportItem item: collection) {
            if(item.isImportant()) {
                stats.newImportantCount += 1;
                if(stats.firstNewItem == null) {
                    stats.firstNewItem = item;
                    stats.firstNewType = type;
                }
            }
        }
    }

    public final void close() {
        this.api.close();
    }

}
