package de.rendavia.mticket.view.field;

import android.app.AlertDialog;
import android.app.Dialog;

import de.rendavia.mticket.view.LayoutFieldView;

/**
 * A dialog field whose dialog is an AlertDialog that the subclass fills (buildDialog). It keeps
 * the value the dialog produced.
 */
public abstract class AlertDialogField extends DialogField {
    protected String value;

    public AlertDialogField(LayoutFieldView layoutFieldView) {
        super(layoutFieldView);
    }

    public abstract AlertDialog.Builder buildDialog(AlertDialog.Builder builder);

    /** The value as the field shows it. */
    protected abstract String getDisplayValue();

    @Override
    public Dialog createDialog() {
        return buildDialog(new AlertDialog.Builder(getContext()).setTitle(getAttribute().getLabel())).create();
    }
}
