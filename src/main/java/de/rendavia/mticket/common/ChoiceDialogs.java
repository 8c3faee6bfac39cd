/*
 * Prepares an AlertDialog builder from ChoiceItems. Two or more items become a tappable list
 * handled by ChoiceClickListener, and exactly one item becomes the positive button. An empty list
 * leaves the builder without items or buttons.
 */
package de.rendavia.mticket.common;

import android.app.AlertDialog;
import android.content.Context;

import java.util.ArrayList;

public final class ChoiceDialogs {


    public static AlertDialog.Builder buildChoiceDialog(Context context, ArrayList<ChoiceItem> items) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        int size = items.size();
        if (size > 1) {
            CharSequence[] labels = new CharSequence[size];
            for (int i = 0; i < size; i++) {
                labels[i] = items.get(i).label;
            }
            builder.setItems(labels, new ChoiceClickListener(items));
        } else if (size == 1) {
            items.get(0);
            builder.setMessage(null);
            // The item itself is the button's listener, so its onClick receives the positive
            // button's which value.
            builder.setPositiveButton(items.get(0).label, items.get(0));
        }
        return builder;
    }

}
