/*
 * A settings row that opens the ticket library's personal data screen when tapped.
 */
package app.timetable;

import android.app.Activity;

import de.rendavia.mticket.TickeosIntentBuilder;
import de.rendavia.mticket.TickeosLibrary;

/**
 * A settings row that navigates into the ticket shop's personal data screen.
 */
public final class NavigationHandler extends AdjustmentView {
    private final Activity activity;

    public NavigationHandler(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected CharSequence getTitle() {
        return activity.getString(de.allavan.uptrade.android.fahrinfo.rnv.R.string.customer_data_title);
    }

    @Override
    protected void onClick() {
        // The ticket library's intent builder makes the intent with the personal data root action,
        // and the activity starts it.
        activity.startActivity(new TickeosIntentBuilder()
                .rootAction(TickeosLibrary.LibraryAction.SHOW_PERSONAL_DATA_SCREEN).create(activity));
    }
}
