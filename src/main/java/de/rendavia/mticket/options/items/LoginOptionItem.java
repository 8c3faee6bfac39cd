/*
 * Provides the login/logout entry. Its title switches between the login and logout strings
 * depending on the session state. Its info combines the logged-in username with a fixed
 * description. On action it calls the option fragment's logoutUser or loginUser. The entry reports
 * an active licence for every backend.
 */
package de.rendavia.mticket.options.items;

import app.timetable.R;
import android.text.SpannableStringBuilder;

import de.rendavia.mticket.backend.Backend;
import de.rendavia.mticket.options.BaseOptionFragment;
import de.rendavia.mticket.sharedprefs.MobileShopAuthType;
import de.rendavia.mticket.sharedprefs.MobileShopSession;


public class LoginOptionItem extends BaseOptionItem {
    @Override
    public boolean isRequiredLicenceActive(final Backend backend) {
        return true;
    }

    @Override
    public String getInfo() {
        SpannableStringBuilder info = new SpannableStringBuilder();
        // The name stays null when the user is not logged in or the auth type is neither
        // user/password, authorization nor TCONNECT.
        String username = null;
        MobileShopAuthType authType = MobileShopSession.getAuthType(getContext());
        String description = getContext().getString(R.string.tickeos_option_login_description);

        // Here only the login flag is checked, while getText and onAction also require
        // isAuthenticated, so the info can show a name even when the title still reads as login.
        if (MobileShopSession.isLoggedIn(getContext())) {
            if (authType == MobileShopAuthType.USER_PASSWORD
                    || authType == MobileShopAuthType.AUTHORIZATION) {
                username = MobileShopSession.peekUsername(getContext());
            } else if (authType == MobileShopAuthType.TCONNECT) {
                username = MobileShopSession.getTConnectUsername(getContext());
            }
        }

        if (username != null) {
            info.append(username);
        }

        // An empty description string is skipped entirely, leaving just the username or an empty
        // info.
        if (description.length() > 0) {
            if (info.length() > 0) {
                // A blank line is inserted only when both parts are present, for example the
                // username, then a blank line, then the description.
                info.append("\n\n");
            }

            info.append(description);
        }
        return info.toString();
    }

    @Override
    public String getText() {
        String loginText;
        MobileShopAuthType authType = MobileShopSession.getAuthType(getContext());

        // Both the authenticated and the logged-in flags must be true to count as logged in; if
        // either is false, the entry offers login.
        boolean loggedIn = MobileShopSession.isAuthenticated(getContext()) && MobileShopSession.isLoggedIn(getContext());

        if (loggedIn) {
            loginText = getContext().getString(R.string.logout);
        } else {
            loginText = getContext().getString(R.string.login);
        }
        return loginText;
    }

    @Override
    public void onAction(BaseOptionFragment optionFragment) {
        // The action uses the fragment stored through setOptionFragment, not the parameter, and
        // does nothing when none has been stored.
        if (getOptionFragment() != null) {
            boolean loggedIn = MobileShopSession.isAuthenticated(getContext()) && MobileShopSession.isLoggedIn(getContext());

            if (loggedIn) {
                getOptionFragment().logoutUser();
            } else {
                getOptionFragment().loginUser();
            }
        }
    }
}
