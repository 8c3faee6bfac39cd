package app.timetable;

import android.content.Context;
import android.content.SharedPreferences;

import de.allavan.uptrade.android.core.EosApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * The reports received from the report folder (items, lines, notices) and its string tables, kept
 * on the device as JSON. UpdateFetcher stores each answer here.
 */
public class ReportStore {

    /** How many reports purge keeps. */
    static final int MAX_REPORTS = 200;

    private static ReportStore instance;

    private static final class Data {
        List<ReportItem> items = new ArrayList<>();
        List<ReportLine> lines = new ArrayList<>();
        List<ReportNotice> notices = new ArrayList<>();
        List<List<String>> strings = new ArrayList<>();
    }

    private Data data;

    public static synchronized ReportStore getInstance() {
        if (instance == null) {
            instance = new ReportStore();
        }
        return instance;
    }

    private ReportStore() {
        String json = preferences().getString("reports", null);
        data = json == null ? new Data() : JsonConverter.getConverter().fromJson(json, Data.class);
    }

    private static SharedPreferences preferences() {
        return EosApplication.getInstance().getSharedPreferences("stores", Context.MODE_PRIVATE);
    }

    private void save() {
        preferences().edit().putString("reports", JsonConverter.getConverter().toJson(data)).apply();
    }

    /**
     * The date of the newest report held, 0 when none: the folder request asks for newer ones.
     */
    public final synchronized long getFilter() {
        long newest = 0;
        for (ReportItem item : getAll()) {
            newest = Math.max(newest, item.getDate());
        }
        return newest;
    }

    public final synchronized void storeItems(List<ReportItem> items) {
        replace(data.items, items);
    }

    public final synchronized void storeLines(List<ReportLine> lines) {
        replace(data.lines, lines);
    }

    public final synchronized void storeNotices(List<ReportNotice> notices) {
        replace(data.notices, notices);
    }

    /**
     * Adds the reports; one with the id of a stored report replaces it.
     */
    private <T extends ReportItem> void replace(List<T> stored, List<T> reports) {
        for (T report : reports) {
            for (Iterator<T> it = stored.iterator(); it.hasNext(); ) {
                if (Objects.equals(it.next().getId(), report.getId())) {
                    it.remove();
                }
            }
            stored.add(report);
        }
        save();
    }

    /**
     * Replaces string table kind (0 names, 1 descriptions, 2 codes); returns how many it holds.
     */
    public final synchronized int storeStrings(List<String> strings, int kind) {
        while (data.strings.size() <= kind) {
            data.strings.add(new ArrayList<String>());
        }
        data.strings.set(kind, new ArrayList<>(strings));
        save();
        return strings.size();
    }

    /**
     * All reports, newest first.
     */
    public final synchronized List<ReportItem> getAll() {
        List<ReportItem> all = new ArrayList<>(data.items);
        all.addAll(data.lines);
        all.addAll(data.notices);
        Collections.sort(all, new Comparator<ReportItem>() {
            @Override
            public int compare(ReportItem a, ReportItem b) {
                return Long.compare(b.getDate(), a.getDate());
            }
        });
        return all;
    }

    /**
     * Keeps the MAX_REPORTS newest reports.
     */
    public final synchronized void purge() {
        List<ReportItem> all = getAll();
        if (all.size() > MAX_REPORTS) {
            removeOlderThan(all.get(MAX_REPORTS - 1).getDate());
        }
    }

    public final synchronized void removeOlderThan(long time) {
        for (List<? extends ReportItem> list : new List[]{data.items, data.lines, data.notices}) {
            for (Iterator<? extends ReportItem> it = list.iterator(); it.hasNext(); ) {
                if (it.next().getDate() < time) {
                    it.remove();
                }
            }
        }
        save();
    }

    /**
     * Writes the reports to the device.
     */
    public final synchronized void close() {
        save();
    }
}
