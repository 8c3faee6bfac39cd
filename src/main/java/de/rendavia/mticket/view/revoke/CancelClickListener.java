/*
 * Negative-button handler of the revoke confirmation dialog; clearing the behavior's revoking flag
 * means the next putJsonValue adds no revoke action.
 */
package de.rendavia.mticket.view.revoke;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {

    final TConnectRevokeBehavior behavior;

    CancelClickListener(TConnectRevokeBehavior b) {behavior = b;}

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        behavior.revoking = false;
    }
}
