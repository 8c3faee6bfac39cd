package de.rendavia.mticket;

import app.timetable.R;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;


/**
 * Base class for dialogs. Provides fields for title, message and button.
 */
public abstract class BaseDialog extends AlertDialog implements DialogInterface.OnClickListener {

  @Deprecated
  protected CharSequence titleText;

  @Deprecated
  protected CharSequence messageText;

  /**
   * Standard click listener.
   */
  @Deprecated
  protected OnClickListener buttonListener;

  /**
   * @param context context for underlying dialog creation.
   * @return new instance of dialog builder.
   */
  public static AlertDialog.Builder newBuilder(final Context context) {
    // Every builder starts with a neutral dialog_set button that has no listener, so it just
    // closes the dialog. Callers that set their own neutral button replace it.
    return new Builder(context)
        .setNeutralButton(R.string.dialog_set, null);
  }

  public static AlertDialog.Builder withNeutralButton(final AlertDialog.Builder builder, final int text,
      final OnClickListener listener) {
    return builder.setNeutralButton(text, listener);
  }


  protected BaseDialog(final Context context) {
    super(context);
  }

  /**
   * Applies title, message and positive button from the fields.
   */
  @Override
  @Deprecated
  protected void onCreate(final Bundle savedInstanceState) {
    // The fields are applied before super.onCreate so they are in place when the dialog installs
    // its content.
    setTitle(titleText);
    setMessage(messageText);
    setButton(DialogInterface.BUTTON_POSITIVE, getContext().getText(R.string.dialog_set),
        buttonListener);

    super.onCreate(savedInstanceState);
  }

  @Deprecated
  @Override
  public void onClick(final DialogInterface dialog, final int which) {
  }
}
