/*
 * Provides the settings entry that opens a web page in the in-app information view. The url field
 * inherited from BaseOptionItemUrl is resolved through UriUtils and shown under the common
 * information headline. The new fragment replaces the current one. The entry is reported active
 * for every backend and requires a TickeosActivity host.
 */
package de.rendavia.mticket.options.items;

import app.timetable.R;
import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.backend.Backend;
import de.rendavia.mticket.common.UriUtils;
import de.rendavia.mticket.fragment.web.information.ViewInformationFragment;
import de.rendavia.mticket.options.BaseOptionFragment;


public class WebViewOptionItem extends BaseOptionItemUrl {
    @Override
    public boolean isRequiredLicenceActive(final Backend backend) {
        return true;
    }

    @Override
    public void onAction(BaseOptionFragment optionFragment) {
        if (!(optionFragment.getActivity() instanceof TickeosActivity)) {
            throw new IllegalStateException("Couldn't perform Action without TickeosActivity");
        }

        final TickeosActivity activity = (TickeosActivity) optionFragment.getActivity();
        final String headline = (String) activity.getResources().getString(R.string.headline_information);
        // The raw url string is passed through UriUtils.resolveUrl before it is handed to the
        // fragment.
        final String link = UriUtils.resolveUrl(url);
        // The fragment receives the resolved link, the headline and the byte value 0 as its third
        // argument.
        final ViewInformationFragment fragment = new ViewInformationFragment(link, headline, (byte) 0);
        // The fragment replaces the current one with true and a fixed tag, the same way as the
        // credentials and credit entries.
        activity.getEosFragmentManager().replaceFragment(fragment, null, true, "ViewInformationFragment");
    }
}
