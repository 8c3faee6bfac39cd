package de.rendavia.mticket.model.login;

import de.rendavia.mticket.model.auth.Authorization;

import java.util.List;

/**
 * Answer to a successful login: the tokens the following requests are authorised with.
 */
public class LoginResponse {
    private List<Authorization> authorizations;

    public List<Authorization> getAuthToken() {
        return authorizations;
    }
}
