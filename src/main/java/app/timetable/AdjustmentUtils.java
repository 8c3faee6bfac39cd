/*
 * Turns an AdjustmentSchema into list rows and checks or fills value maps against it, walking the
 * schema group by group and field by field. matchesAdjustments compares stored values with the
 * defaults of the field types. applyDefaults fills in missing mandatory entries in place.
 * buildItems creates one header view per group plus an item and view pair per field, choosing both
 * classes from the field type. Every item built shares the caller's listener, so later changes
 * reach whoever owns the values map.
 */
package app.timetable;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdjustmentUtils {

    /**
     * Copies each schema option into an OptionItem made of its value, label text and description,
     * keeping order and length, so an empty option array gives an empty result.
     */
    private static OptionItem[] toSlotArray(AdjustmentOption[] options) {
        final OptionItem[] slotOptions = new OptionItem[options.length];
        for (int i = 0; i < options.length; i++) {
            AdjustmentOption option = options[i];
            slotOptions[i] = new OptionItem(option.getValue(), option.getLabel().getText(), option.getDescription());
        }
        return slotOptions;
    }

    /**
     * Determines if the given {@link AdjustmentValues} is compatible with the
     * given {@link AdjustmentSchema}, comparing the values with the default
     * values of the fields' types.
     */
    public static boolean matchesAdjustments(AdjustmentSchema schema, AdjustmentValues adjustments) {
        final HashMap<String, Object> adjs = adjustments.getValues();
        if (adjs == null) {
            // No adjustments provided, so we match all schemas!
            return true;
        }

        assert schema != null;
        assert adjs != null;

        for (AdjustmentGroup group : schema.getGroups()) {
            for (AdjustmentField field : group.getFields()) {
                String key = field.getKey();

                Object value = field.getType().getDefaultValue();
                Object userValue = adjs.get(key);
                // A field fails the match only when both its type default and the stored value
                // exist and differ; fields with no default or no stored entry are skipped.
                // Example: default "A" with stored "B" returns false at once, while a stored "A"
                // or a missing key lets the loop continue.
                if (value != null && userValue != null) {
                    if (!value.equals(userValue)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public static void applyDefaults(AdjustmentSchema schema, HashMap<String, Object> adjustments) {
        assert adjustments != null;
        assert schema != null;
        for (AdjustmentGroup group : schema.getGroups()) {
            for (AdjustmentField field : group.getFields()) {
                String key = field.getKey();

                // Only mandatory fields that have a key are filled, and only when the map holds no
                // value or a null value for that key; a null type default leaves the key absent.
                if (key != null && field.isMandatory()) {
                    Object value = adjustments.get(key);
                    if (value == null) {
                        value = field.getType().getDefaultValue();
                        if (value != null) {
                            adjustments.put(key, value);
                        }
                    }
                }
            }
        }
    }

    public static List<AdjustmentView> buildItems(Context c, AdjustmentSchema schema, HashMap<String, Object> values, AdjustmentItemListener aiListener) {
        List<AdjustmentView> itemList = new ArrayList<>();
        for (AdjustmentGroup group : schema.getGroups()) {
            // Null groups and fields are replaced by the EMPTY placeholders, so every group still
            // adds a header and every field still adds a row instead of throwing.
            if (group == null) {
                group = AdjustmentGroup.EMPTY;
            }
            itemList.add(new HeaderView(c, group.getTitle().getText()));

            for (AdjustmentField field : group.getFields()) {
                if (field == null) {
                    field = AdjustmentField.EMPTY;
                }

                String name = field.getName().getText();
                String desc = field.getDescription().getText();
                String key = field.getKey();

                // currentValue is null when the map has no entry, and the item constructor then
                // uses the type default; a stored value whose class does not fit the cast below
                // throws ClassCastException.
                Object currentValue = values.get(key);

                FieldType type = field.getType();
                final OptionItem[] slotOptions = toSlotArray(type.getOptions());
                AdjustmentItem item;
                AdjustmentView view;
                // String and numeric fields share SingleValueItem and differ only in their view
                // class, list fields use MultiValueAdjustmentItem, and any other type ends the
                // whole build with a RuntimeException.
                if (type instanceof StringFieldType) {
                    String sType = ((StringFieldType) type).getStringDefault();
                    SingleValueItem svItem = new SingleValueItem(name, desc,
                            key, sType, (String) currentValue, slotOptions);
                    view = new SingleValueView(c, svItem);
                    item = svItem;
                } else if (type instanceof NumericFieldType) {
                    String sType = ((NumericFieldType) type).getStringDefault();
                    SingleValueItem svItem = new SingleValueItem(name, desc,
                            key, sType, (String) currentValue, slotOptions);
                    view = new NumericView(c, svItem);
                    item = svItem;
                } else if (type instanceof ListFieldType) {
                    List<String> itemOptions = ((ListFieldType) type).getListDefault();
                    MultiValueAdjustmentItem maItem = new MultiValueAdjustmentItem(name, desc,
                            key, itemOptions, (List) currentValue, slotOptions);
                    view = new MultiValueView(c, maItem);
                    item = maItem;
                } else {
                    throw new RuntimeException("Unknown object class: " + type.getClass().getName());
                }

                view.configure(field.getHint());
                view.configure(field.getCondition());

                // Registering the shared listener on each item means every later setValue call
                // reaches it; mandatory fields start out marked dirty.
                item.registerObserver(aiListener);
                item.setDirty(field.isMandatory());

                itemList.add(view);
            }
        }
        return itemList;
    }
}
