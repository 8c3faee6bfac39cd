/*
 * Positive-button handler of the revoke confirmation dialog, holding the behavior whose flag it
 * sets and the field to act on.
 */
package de.rendavia.mticket.view.revoke;

import android.content.DialogInterface;

import de.rendavia.mticket.view.field.BaseFieldView;

final class DeleteClickListener implements DialogInterface.OnClickListener {

    final TConnectRevokeBehavior behavior;
    final BaseFieldView field;

    DeleteClickListener(TConnectRevokeBehavior b, BaseFieldView f) {
        behavior = b;
        field = f;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The flag is set before the "tconnect_revoke" action goes to the field's callback, so a
        // putJsonValue that follows writes the revoke action.
        behavior.revoking = true;
        field.getFieldCallback().performFieldAction("tconnect_revoke", field);
    }
}
