/*
 * Holds one keyed adjustment setting with a name, description, current value, default value and
 * optional choices, and tells registered AdjustmentItemListener observers when the value is set.
 * The constructor uses the default when the value is null and routes the initial value through
 * storeValue, which subclasses such as MultiValueAdjustmentItem override to control storage.
 * setValue assigns the field directly and then calls each observer's onItemChanged with this item.
 * Equality and hash code depend only on the key, so two items with the same key count as equal in
 * sets and maps whatever their values.
 */
package app.timetable;

import android.content.Context;
import android.content.res.Resources;
import android.database.Observable;

public abstract class AdjustmentItem extends Observable<AdjustmentItemListener> {

    protected Object value;
    private final String name, description, key;
    private final OptionItem[] options;
    private boolean dirty;
    private Object defaultValue;

    public AdjustmentItem(String name, String desc, String key, Object defaultValue,
                          Object value, OptionItem[] options) {
        this.name = name;
        this.description = desc;
        this.key = key;
        this.defaultValue = defaultValue;

        this.options = options;

        // A null initial value means no stored setting exists, so the default is used; storeValue
        // still runs so that subclass storage is set up.
        if (value == null) {
            value = defaultValue;
        }

        storeValue(value);
    }

    /**
     * A convenience constructor, that determines the name and description
     * from the app's string resources.
     *
     * @param key    The key; its string resource gives the name, the resource
     *               of key + "_desc" the description.
     */
    public AdjustmentItem(Context c, String key) {
        this(lookupString(c, key), lookupString(c, key + "_desc"), key, null, null, null);
    }

    /**
     * Looks up a string resource by its name at runtime in the app's package; getIdentifier
     * returns 0 when no such resource exists, and that case yields null instead of throwing.
     */
    private static String lookupString(final Context c, final String key) {
        String value;
        final Resources r = c.getResources();
        final int resId = r.getIdentifier(key, "string", c.getPackageName());

        if (resId != 0) {
            value = c.getString(resId);
        } else {
            value = null;
        }

        return value;
    }

    public final String getKey() {
        return key;
    }

    /**
     * @return The current value.
     */
    public Object getValue() {
        return value;
    }

    /**
     * Sets the value and triggers an update to all observers.
     * @param value  The value, must be of appropriate type.
     */
    public final void setValue(Object value) {
        // Passing null acts like a reset, because the default is stored instead.
        if (value == null) {
            this.value = defaultValue;
        } else {
            this.value = value;
        }

        // Iterating while holding the observer list lock stops registration in the base Observable
        // from changing the list during the loop.
        synchronized (mObservers) {
            for (AdjustmentItemListener listener : mObservers) {
                listener.onItemChanged(this);
            }
        }
    }

    public final OptionItem[] getOptions() {
        return options;
    }

    /**
     * Linear search by option value that returns -1 when no option matches; value must not be
     * null, since equals is called on it.
     */
    public final int indexOfOption(String value) {
        OptionItem[] options = this.options;
        for (int i = 0; i < options.length; i++) {
            if (value.equals(options[i].value)) {
                return i;
            }
        }
        return -1;
    }

    public final AdjustmentItem resetToDefault() {
        setValue(defaultValue);
        return this;
    }

    public final boolean isDefault() {
        return defaultValue.equals(value);
    }

    public final String getName() {
        return name;
    }

    public final String getDescription() {
        return description;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public final void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof AdjustmentItem)) {
            return false;
        }
        AdjustmentItem item = (AdjustmentItem) o;
        return key.equals(item.key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    protected void storeValue(Object value) {
        this.value = value;
    }
}
