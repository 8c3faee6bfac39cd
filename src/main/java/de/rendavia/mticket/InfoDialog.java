package de.rendavia.mticket;

import app.timetable.R;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;


/**
 * Factory class for an info dialog.
 */
public final class InfoDialog {

  /**
   * @param context Context to create AlertDialog.
   * @return Created dialog builder from context.
   */
  public static AlertDialog.Builder createInfoDialog(final Context context) {
    // Info title plus the default neutral dialog_set button from BaseDialog.newBuilder.
    return BaseDialog.newBuilder(context)
        .setTitle(R.string.info);
  }

}
