/*
 * A settings row for a multi-choice item: its summary lists the labels of the stored values, and a
 * tap opens a dialog with a tick box per option. Ticks stay local to the dialog until OK writes
 * the full new list back to the item.
 */
package app.timetable;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * A multiple-choice row: shows the labels of the chosen options; a tap offers all options, and
 * OK stores the ones ticked.
 */
public final class MultiValueView extends AdjustmentView {
    private final MultiValueAdjustmentItem item;

    public MultiValueView(Context context, MultiValueAdjustmentItem item) {
        super(context);
        this.item = item;
    }

    @Override
    public AdjustmentItem getItem() {
        return item;
    }

    @Override
    protected CharSequence getTitle() {
        return item.getName();
    }

    @Override
    protected CharSequence getSummary() {
        StringBuilder sb = new StringBuilder();
        for (OptionItem option : item.getOptions()) {
            // Labels follow option order, not value order: with options A, B, C and values [C, A]
            // the summary reads "A, C". A value that matches no option is skipped.
            if (item.getValues().contains(option.value)) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(option.label);
            }
        }
        // With nothing chosen, or no value matching an option, the row shows the item's
        // description instead.
        return sb.length() > 0 ? sb : item.getDescription();
    }

    @Override
    protected void onClick() {
        final OptionItem[] options = item.getOptions();
        String[] labels = new String[options.length];
        // Final so the dialog listeners can change it; it holds the ticks only while the dialog is
        // open, so Cancel leaves the stored values untouched.
        final boolean[] checked = new boolean[options.length];
        for (int i = 0; i < options.length; i++) {
            labels[i] = options[i].label;
            checked[i] = item.getValues().contains(options[i].value);
        }
        new AlertDialog.Builder(context)
                .setTitle(item.getName())
                .setMultiChoiceItems(labels, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        checked[which] = isChecked;
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Builds a fresh list in option order that replaces the old values
                        // entirely; with nothing ticked an empty list is stored.
                        List<String> values = new ArrayList<>();
                        for (int i = 0; i < options.length; i++) {
                            if (checked[i]) {
                                values.add(options[i].value);
                            }
                        }
                        item.setValue(values);
                    }
                })
                .show();
    }
}
