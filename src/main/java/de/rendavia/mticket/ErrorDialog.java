package de.rendavia.mticket;

import app.timetable.R;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import de.rendavia.mticket.action.DialogAction;
import de.rendavia.mticket.common.NetworkUtil;
import de.rendavia.mticket.model.error.ErrorAction;
import de.rendavia.mticket.model.error.ErrorDialogInfo;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.util.StringUtils;


import java.util.List;

/**
 * Factory for error dialog builders.
 */
public final class ErrorDialog extends BaseDialog {

  /**
   * Sequence of buttons, Variables saves positions for one, two and three buttons.
   * The n-th action of the error dialog is put on the n-th button of the matching row.
   */
  private static final int[][] ERROR_BUTTON_ORDER = new int[][]{new int[]{}, new int[]{DialogInterface.BUTTON_NEUTRAL},
      new int[]{DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_POSITIVE},
      new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_POSITIVE}};

  private ErrorDialog(final Context context) {
    super(context);
  }

  /**
   * Error title plus the default neutral dialog_set button from BaseDialog.newBuilder.
   */
  public static Builder createErrorBuilder(final Context context) {
    return BaseDialog.newBuilder(context)
        .setTitle(R.string.error);
  }

  @Override
  @Deprecated
  protected final void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  public static Builder buildErrorDialog(final Context context, final HttpResponseStatus status) {
    final Builder builder = createErrorBuilder(context);

    // Called first even when the server sends dialog info, because it also sets the title and
    // possibly the Wi-Fi button. The server's own message then overrides the text.
    CharSequence msg = getErrorMessage(context, status, builder);
    if (status.getErrorDialog() != null) {
      final ErrorDialogInfo errorDialog = status.getErrorDialog();
      if (errorDialog.getMessage() != null) {
        msg = errorDialog.getMessage();
      }

      final List<ErrorAction> actions = errorDialog.getActions();
      // With more than three actions, only the first three are shown. With none, the row is empty
      // and the default neutral button stays.
      int[] order = ERROR_BUTTON_ORDER[Math.min(actions.size(), ERROR_BUTTON_ORDER.length - 1)];

      int num = 0;
      for (int dispId : order) {
        final ErrorAction action = actions.get(num);
        final String text = action.getTitle();
        DialogAction listener = null;
        // Only "action" entries get a listener, built from the "identifier" param. "cancel" and
        // any other type get a null listener and only close the dialog.
        if ("action".equals(action.getType())) {
          listener = DialogAction.create(context, (String) action.getParams().get("identifier"));
        } else if ("cancel".equals(action.getType())) {
          // do nothing
        }

        switch (dispId) {
          case DialogInterface.BUTTON_NEGATIVE:
            builder.setNegativeButton(text, listener);
            break;
          case DialogInterface.BUTTON_POSITIVE:
            builder.setPositiveButton(text, listener);
            break;
          case DialogInterface.BUTTON_NEUTRAL:
            builder.setNeutralButton(text, listener);
            break;
          default:
            // unused
        }
        num++;
      }
    }
    return builder.setMessage(msg);
  }

  public static Builder buildErrorDialogWithText(final Context context, final CharSequence message) {
    final Builder builder = createErrorBuilder(context);
    builder.setMessage(message);
    return builder;
  }

  public static Builder buildErrorDialogWithResId(final Context context, final int message) {
    Builder builder = createErrorBuilder(context);
    builder.setMessage(message);
    return builder;
  }

  /**
   * Returns the generic error message for the error that occured in {@code status}. <br /> It also sets the title of the builder on the corresponding API return code
   *
   * @param context Context for {@link android.content.res.Resources}
   * @param status  Status information. This method uses information from
   *                <ul>
   *                <li>{@link HttpResponseStatus#getStatusCode()}</li>
   *                </ul>
   * @param builder This method sets the title of the builder on the corresponding API return code
   * @return The generic message for {@code status}
   */
  public static CharSequence getErrorMessage(final Context context, final HttpResponseStatus status, @Nullable final AlertDialog.Builder builder) {
    // Codes 0 to 5 are not HTTP statuses. Each one maps to a network-side message. Any code not
    // listed falls to the generic unknown-error text.
    int message; // (R.string.)
    int title; // (R.string.)
    boolean wifiSettingsButton = false;

    final int statusCode = status.getStatusCode();

    switch (statusCode) {

      // Code 0 checks connectivity. With a network it reports unreachable. Without one it reports
      // no internet and offers the Wi-Fi button.
      case 0:
        // plus check for network connectivity
        if (NetworkUtil.isNetworkAvailable(context)) {
          message = R.string.error_network_unreachable;
          title = R.string.error_network_unreachable_title;
        } else {
          message = R.string.error_network_no_internet;
          title = R.string.error_network_unreachable_title;
          wifiSettingsButton = true;
        }
        break;
      case 400: // == HTTP 400 BadRequest
        message = R.string.error_request_structure_wrong;
        title = R.string.error_unknown_error_occured_title;
        break;
      case 401: // == HTTP 401 Unauthorized
        message = R.string.error_wrong_auth;
        title = R.string.error_wrong_auth_title;
        break;
      case 404: // == HTTP 404 Not Found
        message = R.string.error_not_found;
        title = R.string.error_network_unreachable_title;
        break;
      case 500: // == HTTP 500 Internal Server Error
        title = R.string.error_internal_server_error_title;
        message = R.string.error_internal_server_error;
        break;
      case 503: // == HTTP 503 Service Unavailable
        title = R.string.error_system_maintenance_title;
        message = R.string.error_system_maintenance;
        break;
      case 1:
        title = R.string.error_network_unreachable_title;
        message = R.string.error_network_no_http_response;
        break;
      case 5:
        message = R.string.error_invalid_signature;
        title = R.string.error_network_unreachable_title;
        break;
      case 2:
        title = R.string.error_network_unreachable_title;
        message = R.string.error_network_connection_timeout;
        break;
      case 3:
        message = R.string.error_network_socket_timeout;
        title = R.string.error_network_unreachable_title;
        break;
      case 4:
        message = R.string.error_network_no_internet;
        title = R.string.error_network_unreachable_title;
        wifiSettingsButton = true;
        break;
      // 410 and 409 share the outdated title, but 410 shows the OS-version message and 409 the
      // app-version message.
      case 410:
        title = R.string.error_app_version_outdated_title;
        message = R.string.error_os_version_outdated;
        break;
      case 409:
        title = R.string.error_app_version_outdated_title;
        message = R.string.error_app_version_outdated;
        break;
      default:
        // unspecified HTTP error
        title = R.string.error_unknown_error_occured_title;
        message = R.string.error_unknown_error_occured;
        break;

    }

    // The builder is optional. With null, only the message is computed.
    if (builder != null) {
      builder.setTitle(title);

      // check if WIFI button should be shown
      if (wifiSettingsButton) {
        // Takes the positive slot. In buildErrorDialog, a server action mapped to POSITIVE
        // replaces it.
        builder.setPositiveButton(R.string.dialog_settings, new WifiSettingsListener(context));
      }
    }

    // error message from the server overrides the standard message
    CharSequence tmpMsg = context.getText(message);
    // The title still comes from the status code even when the server message replaces the text.
    if (StringUtils.hasText(status.getServerMessage())) {
      tmpMsg = status.getServerMessage();
    }

    return tmpMsg;
  }
}
