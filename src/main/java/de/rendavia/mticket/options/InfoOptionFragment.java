package de.rendavia.mticket.options;

import app.timetable.R;

/**
 * The shop's options screen (TickeosLibrary SHOW_INFO_SCREEN): account, payment, settings and
 * information entries.
 */
public class InfoOptionFragment extends BaseOptionFragment {

    @Override
    protected void setupNavigation() {
        getNavigationController().reset();
        getNavigationController().setTitle(getString(R.string.headline_information));
    }

    @Override
    public boolean isAuthenticationRequired() {
        return false;
    }
}
