package app.timetable;

import android.app.Activity;

import de.rendavia.mticket.TickeosIntentBuilder;
import de.rendavia.mticket.TickeosLibrary;

/**
 * A settings row, shown when a shop is configured, that opens the ticket shop's info screen.
 */
public final class ShopView extends AdjustmentView {
    private final Activity activity;

    public ShopView(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected CharSequence getTitle() {
        return activity.getString(de.allavan.uptrade.android.fahrinfo.rnv.R.string.headline_information);
    }

    @Override
    protected void onClick() {
        activity.startActivity(new TickeosIntentBuilder()
                .rootAction(TickeosLibrary.LibraryAction.SHOW_INFO_SCREEN).create(activity));
    }
}
