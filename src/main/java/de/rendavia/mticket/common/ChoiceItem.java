/*
 * Labelled dialog choice; subclasses supply onClick, which runs when its list entry or button is
 * tapped.
 */
package de.rendavia.mticket.common;

import android.content.DialogInterface;

public abstract class ChoiceItem implements DialogInterface.OnClickListener {

    CharSequence label;

    public ChoiceItem(CharSequence label) {
        this.label = label;
    }

    @Override
    public abstract void onClick(DialogInterface dialog, int which);
}
