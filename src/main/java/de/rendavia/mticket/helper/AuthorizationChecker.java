package de.rendavia.mticket.helper;

import android.content.Context;

import de.rendavia.mticket.model.auth.Authorization;
import de.rendavia.mticket.sharedprefs.MobileShopSession;

import java.util.List;

/**
 * Whether the session holds the authorizations that requests of an AUTHORIZATION login need.
 */
public final class AuthorizationChecker {

    private AuthorizationChecker() {
    }

    public static boolean isAuthorized(Context context) {
        List<Authorization> authorizations = MobileShopSession.getAuthorizations(context);
        return authorizations != null && !authorizations.isEmpty();
    }
}
