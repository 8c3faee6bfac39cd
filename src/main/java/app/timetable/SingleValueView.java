package app.timetable;

import android.content.Context;

/**
 * A checkbox row: checked while the value is the first option ("1" without options); a tap
 * switches to the other option.
 */
public final class SingleValueView extends AdjustmentView {
    private final SingleValueItem item;

    public SingleValueView(Context context, SingleValueItem item) {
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
    protected Boolean getChecked() {
        return onValue().equals(item.getValue());
    }

    private String onValue() {
        OptionItem[] options = item.getOptions();
        return options.length > 0 ? options[0].value : "1";
    }

    private String offValue() {
        OptionItem[] options = item.getOptions();
        return options.length > 1 ? options[1].value : "0";
    }

    @Override
    protected void onClick() {
        item.setValue(getChecked() ? offValue() : onValue());
    }
}
