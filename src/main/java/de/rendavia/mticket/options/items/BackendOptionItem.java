/*
 * Provides the settings entry that switches the active backend. The info line always shows the
 * current backend's name. On action, the entry hides the fragment's horizontal progress bar and
 * opens a choice dialog listing the backends. If the user picks a different backend, a
 * confirmation dialog appears; on confirmation, the progress bar is shown and a BackendChangeTask
 * starts with that backend. The fragment's view must contain progressbar_horizontal and
 * progressbar_text, and the host activity must be a TickeosActivity, otherwise an
 * IllegalStateException or a null dereference stops the action.
 */
package de.rendavia.mticket.options.items;

import app.timetable.R;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.backend.Backend;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.options.BaseOptionFragment;
import de.rendavia.mticket.util.BackendChangeTask;


public class BackendOptionItem extends BaseOptionItem {
    @Override
    public boolean isRequiredLicenceActive(final Backend backend) {
        // The entry does not depend on any backend licence flag; it reports false for every
        // backend.
        return false;
    }

    @Override
    public String getInfo() {
        // This ignores the resolved info text and reads the backend name on each call, so the list
        // shows the new name after a change without calling resolveTextAndInfo again.
        return BackendManager.getInstance().getName();
    }

    @Override
    public void onAction(BaseOptionFragment optionFragment) {
        if (!(optionFragment.getActivity() instanceof TickeosActivity)) {
            throw new IllegalStateException("Activity must be a intsance of TickeosActivity");
        }
        // The bar is hidden before the choice is shown, so a bar left visible by an earlier change
        // does not stay on screen while the user picks.
        final RelativeLayout progressbarHorizontal = optionFragment.getView().findViewById(R.id.progressbar_horizontal);
        progressbarHorizontal.setVisibility(View.GONE);
        final TextView progressbarText = optionFragment.getView().findViewById(R.id.progressbar_text);
        final TickeosActivity activity = (TickeosActivity) optionFragment.getActivity();
        AlertDialog dialog = BackendManager
                .showBackendChoice(activity, activity.getString(R.string.dialog_backend_choice), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The clicked index is mapped back through BackendManager.getBackends(),
                        // so the choice dialog's entries must follow that list's order; for
                        // example, which = 1 selects the second backend of that list.
                        final Backend backend = BackendManager.getBackends().get(which);
                        // Picking the backend that is already active skips confirmation and only
                        // closes the choice dialog below.
                        if (!backend.equals(BackendManager.getInstance())) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setTitle(R.string.backend);
                            builder.setMessage(R.string.dialog_backend_change_confirm);
                            // Making the dialog non-cancelable forces an explicit answer, so the
                            // progress UI is never left half set up by a back press.
                            builder.setCancelable(false);
                            builder.setPositiveButton(R.string.dialog_set, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The progress text and bar are set before the task starts so
                                    // that they are visible while the change runs.
                                    progressbarText.setText(R.string.progress_backend_change);
                                    progressbarHorizontal.setVisibility(View.VISIBLE);
                                    new BackendChangeTask(activity).execute(backend);
                                    dialog.dismiss();
                                }
                            });
                            builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                        }
                        // The choice dialog is closed in both branches; the confirmation dialog is
                        // a separate window and stays open.
                        dialog.dismiss();
                    }
                });
        // The dialog returned by showBackendChoice is shown here, not inside that call's listener.
        dialog.show();
    }
}
