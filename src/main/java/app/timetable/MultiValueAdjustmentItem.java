package app.timetable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An adjustment item that reflects an arbitrary number of selected values for a single key.
 * The Model reflected by this class is backed by a {@code java.util.ArrayList<String>}.
 */
public final class MultiValueAdjustmentItem extends AdjustmentItem {

    public MultiValueAdjustmentItem(String name, String desc, String key,
                                    List<String> choicesIn, List<String> selectionsIn, OptionItem[] options) {
        super(name, desc, key, choicesIn, selectionsIn, options);
    }

    /**
     * @return The values from {@link #getValues()}
     */
    @Override
    public final Object getValue() {
        return getValues();
    }

    public final List<String> getValues() {
        if (super.getValue() == null) {
            // The list is created lazily, sized to the number of options, so options must be
            // non-null.
            value = new ArrayList<String>(getOptions().length);
        }
        return (List<String>) super.getValue();
    }

    @Override
    protected final void storeValue(Object value) {
        Collection<String> values;

        // Anything that is not a collection, including null, is replaced by the default choices.
        if (value instanceof Collection<?>) {
            values = (Collection<String>) value;
        } else {
            values = (List<String>) super.getDefaultValue();
        }

        // The contents are copied into the item's own list. Later changes to the passed collection
        // do not affect it.
        List<String> localValues = getValues();
        localValues.clear();
        localValues.addAll(values);
    }
}
