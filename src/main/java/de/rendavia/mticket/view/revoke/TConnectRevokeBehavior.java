/*
 * Asks the user to confirm revoking a field and, once confirmed, adds a "revoke" action value to
 * the next JSON built for that field. The dialog's two listeners write the shared revoking flag,
 * and putJsonValue reads and clears it.
 */
package de.rendavia.mticket.view.revoke;

import app.timetable.R;
import android.app.AlertDialog;

import com.google.gson.JsonObject;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.view.field.BaseFieldView;


public final class TConnectRevokeBehavior extends FieldBehavior {

    private static final String TAG = "TConnectRevokeBehavior";

    /**
     * Package-visible so the dialog listeners can set it; true from a confirmed delete until the
     * next putJsonValue.
     */
    boolean revoking;

    @Override
    public final void showRevokeDialog(BaseFieldView viewType) {
        LogCat.v(TAG, "onClick(): viewType=" + viewType);
        final AlertDialog.Builder b = new AlertDialog.Builder(viewType.getContext());
        b.setMessage(R.string.tickeos_tconnect_revoke_confirmation);
        b.setPositiveButton(R.string.dialog_delete, new DeleteClickListener(this, viewType));
        b.setNegativeButton(R.string.dialog_cancel, new CancelClickListener(this));
        b.create().show();
    }

    @Override
    public final void putJsonValue(BaseFieldView viewType,
            JsonObject jsonObject,
            boolean ignoreLocalErrors,
            boolean forFavorite) {
        LogCat.v(TAG,
                "putJsonValue(): viewType=" + viewType + " json=" + jsonObject +
                        " ignoreLocalErrors" + ignoreLocalErrors +
                        " forFavourite=" + forFavorite);
        LogCat.v(TAG, "putJsonValue() mRevoking=" + revoking);
        if (revoking) {
            viewType.putActionValue(jsonObject, "revoke");
            // Cleared after one use, so later serializations of the same field carry no revoke
            // action.
            revoking = false;
        }
    }

}
