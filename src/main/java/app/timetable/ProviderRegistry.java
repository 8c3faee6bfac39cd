package app.timetable;

import android.content.Context;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;

import de.allavan.uptrade.android.core.EosApplication;
import de.allavan.uptrade.android.fahrinfo.rnv.R;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The trip search providers and the kinds of surroundings this app knows, read once from
 * res/raw/providers.json.
 */
public final class ProviderRegistry {

    private static ProviderRegistry instance;

    private List<SearchProvider> searchProviders;
    private List<SurroundingOption> surroundingOptions;

    public static synchronized ProviderRegistry getInstance() {
        if (instance == null) {
            instance = load(EosApplication.a());
        }
        return instance;
    }

    private static ProviderRegistry load(Context context) {
        InputStreamReader reader = new InputStreamReader(context.getResources().openRawResource(R.raw.providers));
        try {
            return new Gson().fromJson(reader, ProviderRegistry.class);
        } finally {
            try {
                reader.close();
            } catch (java.io.IOException ignore) {
            }
        }
    }

    public List<SearchProvider> getSearchProviders() {
        return searchProviders == null ? Collections.<SearchProvider>emptyList() : searchProviders;
    }

    public List<SurroundingOption> getSurroundingOptions() {
        return surroundingOptions == null ? Collections.<SurroundingOption>emptyList() : surroundingOptions;
    }

    public SearchProvider getProvider(String key) {
        for (SearchProvider provider : getSearchProviders()) {
            if (provider.getKey().equals(key)) {
                return provider;
            }
        }
        return null;
    }

    /**
     * One section per trip source: the public transport (type 1) always, then each chosen
     * searchable provider, in the registry's order.
     */
    public TimetableSection[] getSections(List<String> keys) {
        List<TimetableSection> sections = new ArrayList<TimetableSection>();
        for (SearchProvider provider : getSearchProviders()) {
            if (provider.getType() == 1 || (provider.isSearchable() && keys.contains(provider.getKey()))) {
                sections.add(new TimetableSection(provider.getKey()));
            }
        }
        return sections.toArray(new TimetableSection[sections.size()]);
    }

    /**
     * The locations of the kinds switched on in the settings' map (a kind missing from the map
     * counts as on); locations of no known kind are dropped.
     */
    public List<MapLocation> filterSurroundings(List<MapLocation> locations, ArrayMap<String, Boolean> enabled) {
        List<MapLocation> shown = new ArrayList<MapLocation>();
        for (MapLocation location : locations) {
            for (SurroundingOption option : getSurroundingOptions()) {
                if (option.covers(location)) {
                    Boolean on = enabled == null ? null : enabled.get(option.getKey());
                    if (on == null || on) {
                        shown.add(location);
                    }
                    break;
                }
            }
        }
        return shown;
    }
}
