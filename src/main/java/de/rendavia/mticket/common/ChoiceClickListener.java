/*
 * Sends a tap on a list-style choice dialog to the ChoiceItem at the tapped position.
 */
package de.rendavia.mticket.common;

import android.content.DialogInterface;

import java.util.ArrayList;

final class ChoiceClickListener implements DialogInterface.OnClickListener {

    final ArrayList items;

    ChoiceClickListener(ArrayList items) {
        this.items = items;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Positions outside the list, such as negative button values, are ignored.
        if (which >= 0 && which < items.size()) {
            ((ChoiceItem) items.get(which)).onClick(dialog, which);
        }
    }
}
