package app.timetable;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import de.allavan.uptrade.android.fahrinfo.rnv.R;

/**
 * Offered on a long press on a history row: removes the entry from the history. A removal
 * returns result code 2, so the list is drawn again.
 */
public final class HistoryEntryFragment extends BaseDialogFragment implements DialogInterface.OnClickListener {
    static final int RESULT_CHANGED = 2;

    private Point entry;

    public HistoryEntryFragment() {
    }

    public HistoryEntryFragment(Point entry) {
        this.entry = entry;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The entry is not kept over recreation; without it there is nothing to offer.
        if (entry == null) {
            finishAndDismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String name = entry == null ? null : entry.getLocation().getName();
        return new AlertDialog.Builder(getActivity())
                .setTitle(name)
                .setItems(new CharSequence[]{getString(R.string.dialog_delete)}, this)
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        HistoryStore.getInstance().remove(entry);
        setResult(RESULT_CHANGED, null);
        finishAndDismiss();
    }
}
