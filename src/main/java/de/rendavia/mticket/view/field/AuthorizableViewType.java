package de.rendavia.mticket.view.field;

import de.rendavia.mticket.view.revoke.FieldBehavior;

/**
 * A field view whose click and JSON can be given an extra behaviour (e.g. revoking a T-Connect
 * client's authorization).
 */
public interface AuthorizableViewType {
    void setBehavior(FieldBehavior behavior);
}
