/*
 * Wraps a DialogInterface.OnClickListener as a View click handler. Each click on the view calls
 * the wrapped listener with the stored dialog and button code, so a dialog button's view can be
 * routed to it.
 */
package de.rendavia.mticket.view.field;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

public final class ButtonClickListener implements View.OnClickListener {
    private final Dialog dialog;
    private final DialogInterface.OnClickListener listener;
    private final int which;

    public ButtonClickListener(Dialog dialog, DialogInterface.OnClickListener onClickListener, int i) {
        this.dialog = dialog;
        this.listener = onClickListener;
        this.which = i;
    }

    @Override
    public final void onClick(View view) {
        this.listener.onClick(this.dialog, this.which);
    }
}
