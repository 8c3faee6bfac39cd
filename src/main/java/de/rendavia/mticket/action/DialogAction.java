package de.rendavia.mticket.action;

import android.content.Context;
import android.content.DialogInterface;

/**
 * This class executes the configured actions when an dialog button is pressed.
 */
public abstract class DialogAction implements DialogInterface.OnClickListener {
    private final Context context;

    protected abstract void performAction();

    public DialogAction(Context context) {
        this.context = context;
    }

    public final Context getContext() {
        return this.context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        performAction();
    }

    /**
     * Create a DialogAction object of the given action.
     * @param context context required for performing the action.
     * @param action action to execute.
     * @return DialogAction instance, or null if the action is unknown.
     */
    public static DialogAction create(Context context, String action) {
        if ("resubmit-registration-mail".equals(action)) {
            return new ResubmitMailAction(context);
        }
        return null;
    }
}
