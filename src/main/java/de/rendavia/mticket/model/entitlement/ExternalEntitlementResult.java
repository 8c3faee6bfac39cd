package de.rendavia.mticket.model.entitlement;

import de.rendavia.mticket.model.error.ErrorDetail;

import java.util.List;

/**
 * Answer to a submitted entitlement link: the field errors, none when it was linked.
 */
public class ExternalEntitlementResult {
    private List<ErrorDetail> errors;

    public boolean hasErrors() {
        return errors != null && !errors.isEmpty();
    }

    public List<ErrorDetail> getErrors() {
        return errors;
    }
}
