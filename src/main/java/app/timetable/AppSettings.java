/*
 * Keeps the app's user settings in one lazily created object backed by a SharedPreferences file
 * named after the current profile, and builds the adjustment rows that let the user change them.
 * The constructor loads every value into fields. Loading also merges in options from
 * ProviderRegistry and, when that merge or a legacy migration changed anything, writes the whole
 * set back through save(). The settings screens get their rows from createSettingItems or
 * createSettingItemsFor, and each row reports back through onItemChanged, which updates the field
 * and commits the matching preference at once. Other code reads the values through the getters on
 * the shared instance.
 */
package app.timetable;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import de.allavan.uptrade.android.core.EosApplication;
import de.allavan.uptrade.android.fahrinfo.mobileshop.MobileShopHelper;
import de.allavan.uptrade.android.fahrinfo.rnv.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Each item this class builds is registered with it as observer, so user edits arrive in
 * onItemChanged.
 */
public class AppSettings implements AdjustmentItemListener {
    private static final String TAG = "wj";

    /**
     * The shared instance, created by getInstance on its first call and returned unchanged by
     * every later call.
     */
    private static AppSettings instance = null;
    private SharedPreferences prefs;
    private boolean graphicalTimetableEnabled;
    private int departureTimeStyle;
    private int departureInterval;
    private int arrivalInterval;
    private boolean activityCloseConfirmation;
    private boolean readContactsAllowed;
    private ArrayList<String> searchProviders;
    private ArrayMap<String, Boolean> surroundingOptions;
    /**
     * Set when loading added or rewrote values that are not yet stored; load() then calls save()
     * to persist them, and save() clears it again.
     */
    private boolean dirty = false;

    private int surroundingFlags;

    public static AppSettings getInstance() {
        if (AppSettings.instance == null) {
            AppSettings.instance = new AppSettings();
        }

        return AppSettings.instance;
    }

    private AppSettings() {
        Context context = EosApplication.a();
        EosApplication.b();

        // Mode 0 is Context.MODE_PRIVATE; because the file name comes from the active profile,
        // each profile keeps its own settings file.
        this.prefs = context.getSharedPreferences(DefaultConfig.getProfileName(), 0);
        this.load();
    }

    public final SharedPreferences getPreferences() {
        return this.prefs;
    }

    /**
     * Reads each scalar with its default (graphical timetable on, style 0, arrival interval 1,
     * departure interval 5, contacts allowed, close confirmation on), then rebuilds the two
     * collection settings. It is called again before the top-level screen is built, so the fields
     * are refreshed from the stored values.
     */
    private void load() {
        EosApplication.b();
        this.graphicalTimetableEnabled = this.prefs.getBoolean("Settings_graphical_timetable_enabled", true);
        this.departureTimeStyle = this.prefs.getInt("Settings_departure_time_style", 0);
        this.arrivalInterval = this.prefs.getInt("Settings_notification_arrival_interval", 1);
        this.departureInterval = this.prefs.getInt("Settings_notification_departure_interval", 5);
        this.readContactsAllowed = this.prefs.getBoolean("Settings_read_contacts_allowed", true);
        this.activityCloseConfirmation = this.prefs.getBoolean("Settings_activity_close_confirmation", true);

        // Both loaders may set dirty, and the save check comes after both, so their merged results
        // are written in one commit.
        this.loadSurroundingOptions();
        this.loadSearchProviders();
        if(this.dirty) {
            this.save();
        }

    }

    /**
     * Starts from an empty map and replaces it with the stored JSON map when that parses. It then
     * adds, as enabled (true), every registry option the map lacks. Stored keys keep their values,
     * and stored keys that the registry no longer lists stay in the map. Example: stored
     * {"a":false} with registry options a and b gives {a=false, b=true} and sets dirty.
     */
    private void loadSurroundingOptions() {
        ArrayMap<String,Boolean> options = new ArrayMap<>();
        if(this.prefs.contains("Settings_surrounding_options")) {
            String settings = this.prefs.getString("Settings_surrounding_options", "{}");
            Type tmap = new SurroundingOptionsType(this).getType();

            try {
                options = new Gson().fromJson(settings, tmap);
            }
            catch (JsonParseException e) {
                // A malformed stored value is logged and the empty map is kept, so the loop below
                // enables every registry option.
                Logger.error(TAG, e);
            }
        }

        List<SurroundingOption> list = ProviderRegistry.getInstance().getSurroundingOptions();
        for(SurroundingOption option: list) {
            String key = option.getKey();

            if (!options.containsKey(key)) {
                options.put(key, true);
                this.dirty = true;
            }

        }

        this.surroundingOptions = options;
    }

    /**
     * Takes the first source that yields a list: the stored JSON list, else the older
     * space-separated key string, else every searchable registry provider. A list from either
     * stored source is then filtered against the registry. The migrated list and the default list
     * set dirty, so the JSON form gets written back.
     */
    private void loadSearchProviders() {
        ArrayList<String> providers = null;
        if(this.prefs.contains("Settings_search_providers")) {
            String settings = this.prefs.getString("Settings_search_providers", "[]");
            Type type = new SearchProvidersType(this).getType();

            try {
                providers = new Gson().fromJson(settings, type);
            }
            catch (JsonParseException e) {
                // On a parse error providers stays null, so the registry defaults below replace
                // the stored value.
                Logger.error(TAG, e);
            }

        }
        else if(this.prefs.contains("Settings_additional_mobility_supplier")) {
            String settings = this.prefs.getString("Settings_additional_mobility_supplier", "");
            // Splitting on single spaces leaves empty strings where spaces repeat, and the length
            // check drops them; Locale.US keeps lowercasing independent of the device language.
            // Example: "Abc  def" splits into Abc, "", def and gives the list [abc, def].
            String[] keys = settings.split(" ");
            providers = new ArrayList<>();

            for(String key: keys) {
                if(key.length() > 0) {
                    providers.add(key.toLowerCase(Locale.US));
                }
            }

            this.dirty = true;
        }

        if(providers == null) {
            List<SearchProvider> searchers = ProviderRegistry.getInstance().getSearchProviders();
            providers = new ArrayList<>();
            for(SearchProvider searcher: searchers) {
                if(searcher.isSearchable()) {
                    providers.add(searcher.getKey());
                }
            }

            this.dirty = true;
        }
        else {
            ProviderRegistry registry = ProviderRegistry.getInstance();

            // Walks backwards so that removing index i does not shift the indices still to be
            // visited. Keys the registry does not know or marks unsearchable are dropped. These
            // removals do not set dirty, so the stored list keeps those keys until the next save.
            for(int i = providers.size() - 1; i >= 0; i--) {
                String key = providers.get(i);
                SearchProvider searcher = registry.getProvider(key);
                if(searcher == null || !searcher.isSearchable()) {
                    providers.remove(i);
                }
            }
        }

        this.searchProviders = providers;
    }

    /**
     * Writes every field through one editor and commits synchronously, blocking until the write
     * ends; the commit's boolean result is ignored. dirty is cleared before the commit runs.
     */
    public final void save() {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean("Settings_graphical_timetable_enabled", this.graphicalTimetableEnabled);
        editor.putInt("Settings_departure_time_style", this.departureTimeStyle);
        editor.putInt("Settings_notification_arrival_interval", this.arrivalInterval);
        editor.putInt("Settings_notification_departure_interval", this.departureInterval);
        editor.putBoolean("Settings_read_contacts_allowed", this.readContactsAllowed);
        editor.putBoolean("Settings_activity_close_confirmation", this.activityCloseConfirmation);
        editor.putInt("Settings_surrounding_flags", this.surroundingFlags);

        editor.putString("Settings_surrounding_options", JsonConverter.getConverter().toJson(surroundingOptions));
        editor.putString("Settings_search_providers", JsonConverter.getConverter().toJson(this.searchProviders));

        this.dirty = false;
        editor.commit();
    }

    /**
     * Resolves a localized string for the given name through LocaleHelper; a null result becomes
     * an empty label, so callers never get null.
     */
    private static String getLabel(Context context, String args) {
        args = LocaleHelper.getString(context, new CharSequence[] { args });

        if(args == null) {
            args = "";
        }

        return args;
    }

    /**
     * Builds the top-level screen. It adds two section rows keyed "search" and "notifications",
     * the same group keys that createSettingItemsFor accepts. It then adds the close-confirmation
     * choice, the shop navigation row and, only when a shop key is configured, a shop row. load()
     * runs first so the choice starts from the stored value.
     */
    public final ArrayList<AdjustmentView> createSettingItems(Activity activity, TitledFragment fragment) {
        this.load();

        ArrayList<AdjustmentView> adjustments = new ArrayList<>();
        {
            adjustments.add(new SectionView(activity, "Settings_title_search", "search", fragment));
            adjustments.add(new SectionView(activity, "Settings_title_notification", "notifications", fragment));
            {

                {
                    // The value is "1" when confirmation is on. Option "1" is labelled with the _0
                    // string and option "0" with the _1 string, and firstkey gets the suffix of
                    // the label shown for the current value. Example: confirmation on gives value
                    // "1" and firstkey Settings_activity_close_confirmation_0.
                    String firstkey = "Settings_activity_close_confirmation" + "_" + (this.activityCloseConfirmation?"0":"1");
                    String key = this.activityCloseConfirmation ? "1" : "0";

                    AdjustmentItem item = new SingleValueItem(
                            AppSettings.getLabel(activity, "Settings_activity_close_confirmation"),
                            AppSettings.getLabel(activity, "Settings_activity_close_confirmation" + "_desc"),
                            "Settings_activity_close_confirmation",
                            firstkey,
                            key,
                            new OptionItem[] {
                                    AppSettings.createOption(activity, "1", R.string.Settings_activity_close_confirmation_0),
                                    AppSettings.createOption(activity, "0", R.string.Settings_activity_close_confirmation_1)
                            }

                    );
                    // Registering routes a change of this row to onItemChanged, which stores it.
                    item.registerObserver(this);
                    adjustments.add(new NumericView(activity, (SingleValueItem) item));
                }
            }

            adjustments.add(MobileShopHelper.createNavigationHandler(activity));
            if (AppPreferences.getInstance().get(AppPreferences.SHOP_KEY) != null) {
                adjustments.add(new ShopView(activity));
            }
        }

        return adjustments;
    }

    /**
     * Builds the rows of one group. "search" gives graphical timetable, departure time style,
     * search providers (only if some provider qualifies) and contacts access. "notifications"
     * gives the active notifications view and the arrival interval. Any other key gives an empty
     * list, never null. Unlike createSettingItems it does not reload, so the rows show the current
     * fields.
     */
    public final @NonNull
    ArrayList<AdjustmentView> createSettingItemsFor(Context activity, TitledFragment fragment, String groupkey) {

        ArrayList<AdjustmentView> adjustments = new ArrayList<>();

        EosApplication.b();

        if("search".equals(groupkey)) {
            {
                // In this group firstkey always ends in _0, whatever the current value.
                String firstkey = "Settings_graphical_timetable_enabled" + "_0";
                String key = this.graphicalTimetableEnabled ? "1" : "0";

                AdjustmentItem item = new SingleValueItem(
                        getLabel(activity, "Settings_graphical_timetable_enabled"),
                        getLabel(activity, "Settings_graphical_timetable_enabled" + "_desc"),
                        "Settings_graphical_timetable_enabled",
                        firstkey,
                        key,
                        new OptionItem[] {
                                createOption(activity, "1", R.string.Settings_graphical_timetable_enabled_0),
                                createOption(activity, "0", R.string.Settings_graphical_timetable_enabled_1)
                        }

                );
                item.registerObserver(this);
                adjustments.add(new NumericView(activity, (SingleValueItem) item));
            }

            {
                String firstkey = "Settings_departure_time_style" + "_0";
                String key = String.valueOf(this.departureTimeStyle);

                AdjustmentItem item = new SingleValueItem(
                        getLabel(activity, "Settings_departure_time_style"),
                        getLabel(activity, "Settings_departure_time_style" + "_desc"),
                        "Settings_departure_time_style",
                        firstkey,
                        key,
                        new OptionItem[]{
                                createOption(activity, "0", R.string.Settings_departure_time_style_0),
                                createOption(activity, "1", R.string.Settings_departure_time_style_1)
                        }

                );
                item.registerObserver(this);
                adjustments.add(new NumericView(activity, (SingleValueItem) item));
            }

            {
                // valueKeys collects the choices offered; providerKeys holds the currently
                // selected keys, taken from searchProviders.
                ArrayList<String> valueKeys = new ArrayList<>();
                List<String> providerKeys = ListUtils.copy(this.searchProviders);
                List<OptionItem> options = new ArrayList<>(4);

                ProviderRegistry registry = ProviderRegistry.getInstance();
                List<SearchProvider> searchers = registry.getSearchProviders();
                for(SearchProvider searcher : searchers) {
                    int stype = searcher.getType();
                    List<ProviderStop> stops = searcher.getStops();
                    // Only providers whose type is not 1 and that have at least one stop are
                    // offered. The label resource is looked up from the pieces
                    // Settings_search_provider and the provider key.
                    if (stype != 1 && stops.size() > 0) {
                        valueKeys.add(searcher.getKey());

                        int labelId = LocaleHelper.getResourceId(activity, "string",
                                new CharSequence[]{"Settings_search_provider", searcher.getKey()}
                        );

                        OptionItem option = createOption(
                                activity, searcher.getKey(), labelId
                        );
                        options.add(option);
                    }
                }

                // With no qualifying provider the whole row is left out.
                if(options.size() > 0) {
                    AdjustmentItem item = new MultiValueAdjustmentItem(
                            getLabel(activity, "Settings_search_providers"),
                            getLabel(activity, "Settings_search_providers" + "_desc"),
                            "Settings_search_providers",
                            valueKeys,
                            providerKeys,
                            options.toArray(new OptionItem[options.size()])
                    );
                    item.registerObserver(this);
                    adjustments.add(new MultiValueView(activity, (MultiValueAdjustmentItem) item));
                }
            }


            {
                String firstkey = "Settings_read_contacts_allowed" + "_0";
                String key = this.readContactsAllowed ? "1" : "0";

                AdjustmentItem item = new SingleValueItem(
                        getLabel(activity, "Settings_read_contacts_allowed"),
                        getLabel(activity, "Settings_read_contacts_allowed" + "_desc"),
                        "Settings_read_contacts_allowed",
                        firstkey,
                        key,
                        new OptionItem[]{
                                createOption(activity, "1", R.string.Settings_read_contacts_allowed_0),
                                createOption(activity, "0", R.string.Settings_read_contacts_allowed_1)
                        }

                );
                item.registerObserver(this);
                adjustments.add(new NumericView(activity, (SingleValueItem) item));
            }

        }
        else if("notifications".equals(groupkey)) {
            adjustments.add(new ActiveNotificationsView(activity, "Settings_active_notifications", fragment));

            {
                // The options are 1, 2, 5, 10, 15, 20, 30 and 60, given as strings that
                // onItemChanged parses back into ints.
                String firstkey = "Settings_notification_interval_1";
                String key = "" + this.arrivalInterval;

                AdjustmentItem item = new SingleValueItem(
                        getLabel(activity, "Settings_notification_arrival_interval"),
                        getLabel(activity, "Settings_notification_arrival_interval" + "_desc"),
                        "Settings_notification_arrival_interval",
                        firstkey,
                        key,
                        new OptionItem[] {
                                createOption(activity, "1", R.string.Settings_notification_interval_1),
                                createOption(activity, "2", R.string.Settings_notification_interval_2),
                                createOption(activity, "5", R.string.Settings_notification_interval_5),
                                createOption(activity, "10", R.string.Settings_notification_interval_10),
                                createOption(activity, "15", R.string.Settings_notification_interval_15),
                                createOption(activity, "20", R.string.Settings_notification_interval_20),
                                createOption(activity, "30", R.string.Settings_notification_interval_30),
                                createOption(activity, "60", R.string.Settings_notification_interval_60)
                        }

                );
                item.registerObserver(this);
                adjustments.add(new NumericView(activity, (SingleValueItem) item));
            }

        }

        return adjustments;
    }

    /**
     * Pairs a value key with its resolved label; every option passes null as the third OptionItem
     * argument.
     */
    private static OptionItem createOption(Context activity, String key, int resId) {
        return new OptionItem(
                key, activity.getString(resId), null
        );
    }

    public final boolean isGraphicalTimetableEnabled() {
        return this.graphicalTimetableEnabled;
    }

    public final int getDepartureTimeStyle() {
        return this.departureTimeStyle;
    }

    public final int getArrivalInterval() {
        return this.arrivalInterval;
    }

    public final int getDepartureInterval() {
        return this.departureInterval;
    }

    public final boolean isReadContactsAllowed() {
        return this.readContactsAllowed;
    }

    public final boolean isActivityCloseConfirmation() {
        return this.activityCloseConfirmation;
    }

    /**
     * Each setter updates the field and commits only its own key, synchronously.
     */
    public final void setGraphicalTimetableEnabled(boolean enabled) {
        this.graphicalTimetableEnabled = enabled;
        this.prefs.edit().putBoolean("Settings_graphical_timetable_enabled", enabled).commit();
    }

    public final void setDepartureTimeStyle(int style) {
        this.departureTimeStyle = style;
        this.prefs.edit().putInt("Settings_departure_time_style", style).commit();
    }

    /**
     * Keeps the selected tab key in the same preference file as the settings.
     */
    public final void setCurrentTab(String key) {
        this.prefs.edit().putString("currentTab", key).commit();
    }

    /**
     * Reads through getAll so that an entry of another type does not throw the ClassCastException
     * that getString would. Only a String entry is returned; an Integer or any other entry gives
     * null.
     */
    public final String getCurrentTab() {
        Object entry = this.prefs.getAll().get("currentTab");

        if(entry instanceof String) {
            return (String)entry;
        }
        else if(entry instanceof Integer) {
            return null;
        }

        return null;
    }

    /**
     * Dispatches on the item key. Boolean rows compare the value with "1". Numeric rows parse the
     * string with Integer.parseInt, which throws NumberFormatException on a non-numeric value.
     * Each of these writes its own key at once. The provider list replaces the field with the
     * item's list and goes through save(), which rewrites all settings. Unknown keys are ignored.
     */
    @Override
    public final void onItemChanged(AdjustmentItem item) {
        String key = item.getKey();

        if(key.equals("Settings_graphical_timetable_enabled")) {
            this.setGraphicalTimetableEnabled("1".equals(item.getValue()));
        }
        else if(key.equals("Settings_departure_time_style")) {
            this.setDepartureTimeStyle(Integer.parseInt((String)item.getValue()));
        }
        else if(key.equals("Settings_notification_arrival_interval")) {
            this.arrivalInterval = Integer.parseInt((String)item.getValue());
            this.prefs.edit().putInt("Settings_notification_arrival_interval", this.arrivalInterval).commit();

        }
        else if(key.equals("Settings_notification_departure_interval")) {
            this.departureInterval = Integer.parseInt((String)item.getValue());
            this.prefs.edit().putInt("Settings_notification_departure_interval", this.departureInterval).commit();
        }
        else if(key.equals("Settings_read_contacts_allowed")) {
            this.readContactsAllowed = "1".equals(item.getValue());
            this.prefs.edit().putBoolean("Settings_read_contacts_allowed", this.readContactsAllowed).commit();
        }
        else if(key.equals("Settings_activity_close_confirmation")) {
            this.activityCloseConfirmation = "1".equals(item.getValue());
            this.prefs.edit().putBoolean("Settings_activity_close_confirmation", this.activityCloseConfirmation).commit();
        }
        else if(key.equals("Settings_search_providers")) {
            this.searchProviders = (ArrayList<String>)item.getValue();
            this.save();
        }

    }

    /**
     * Maps the shared instance's selected provider keys to sections through ProviderRegistry.
     */
    public static TimetableSection[] getSearchProviderArray() {

        ProviderRegistry registry = ProviderRegistry.getInstance();
        List<String> keys = ListUtils.copy(AppSettings.getInstance().searchProviders);

        return registry.getSections(keys);
    }

    /**
     * Replaces the map in memory only; it reaches the preferences on the next save().
     */
    public final void setSurroundingOptions(ArrayMap<String, Boolean> options) {
        this.surroundingOptions = options;
    }

    /**
     * Returns the field itself, so a caller's changes show up here and in the next save().
     */
    public final ArrayMap<String, Boolean> getSurroundingOptions() {
        return this.surroundingOptions;
    }

}
