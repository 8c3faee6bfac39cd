/*
 * A settings row for a single-choice item: its summary shows the chosen option's label, and a tap
 * opens a single-choice dialog. Tapping a row there stores that option's value at once and closes
 * the dialog, with no OK step.
 */
package app.timetable;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A choice row: shows the label of the chosen option; a tap offers the options in a
 * single-choice dialog.
 */
public final class NumericView extends AdjustmentView implements DialogInterface.OnClickListener {
    private final SingleValueItem item;

    public NumericView(Context context, SingleValueItem item) {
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
        OptionItem option = item.getSelectedOption();
        // When no option is selected, the row shows the item's description instead.
        return option != null ? option.label : item.getDescription();
    }

    @Override
    protected void onClick() {
        OptionItem[] options = item.getOptions();
        String[] labels = new String[options.length];
        for (int i = 0; i < options.length; i++) {
            labels[i] = options[i].label;
        }
        // With no stored value, -1 opens the dialog with no row ticked.
        int checked = item.getValue() == null ? -1 : item.indexOfOption((String) item.getValue());
        new AlertDialog.Builder(context)
                .setTitle(item.getName())
                .setSingleChoiceItems(labels, checked, this)
                .show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Which is the tapped row, and that is also the option's index because the labels were
        // built in option order.
        item.setValue(item.getOptions()[which].value);
        dialog.dismiss();
    }
}
