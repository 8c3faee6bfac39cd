/*
 * Dialog button that does nothing itself, so the click simply lets the dialog close.
 */
package de.rendavia.mticket.c;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // the dialog only closes
    }
}
