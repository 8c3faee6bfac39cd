package app.timetable;

/**
 * An adjustment item holding one string value, one of its options.
 */
public final class SingleValueItem extends AdjustmentItem {

    public SingleValueItem(String name, String desc, String key, String defaultValue,
                           String value, OptionItem[] options) {
        super(name, desc, key, defaultValue, value, options);
    }

    /**
     * The option of the current value, or null when none matches.
     */
    public final OptionItem getSelectedOption() {
        int index = getValue() == null ? -1 : indexOfOption((String) getValue());
        return index < 0 ? null : getOptions()[index];
    }
}
