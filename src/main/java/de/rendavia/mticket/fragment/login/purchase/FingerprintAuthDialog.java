/*
 * Shows a non-cancelable dialog that runs a fingerprint scan each time it starts, and reports
 * progress through a status text and an icon. onCreate binds the views. onStart creates a
 * CancellationSignal when none exists and starts authentication, and an anonymous callback updates
 * the views as results arrive. A successful scan cancels the signal and, half a second later,
 * hands the dialog to the FingerprintAuthListener if it is still showing. Errors or the password
 * button cancel the dialog instead, and onStop cancels the signal so authentication ends once the
 * dialog is no longer visible.
 */
package de.rendavia.mticket.fragment.login.purchase;

import de.rendavia.mticket.util.KeyboardUtil;
import app.timetable.R;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;


import de.rendavia.mticket.tracking.TrackerRegistry;

public final class FingerprintAuthDialog extends Dialog implements View.OnClickListener {
    /**
     * Receives the dialog once a scan succeeds; it is set only in the constructor.
     */
    FingerprintAuthListener listener;
    TextView statusText;
    ImageView icon;
    /**
     * Shared by onStart, the callback and onStop; it is created in onStart when null, and the
     * error callback reads it to tell a cancellation this dialog made from a real error.
     */
    CancellationSignal cancellationSignal;

    public FingerprintAuthDialog(final Context context, FingerprintAuthListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tickeos_dialog_fingerprint);

        findViewById(R.id.btn_use_password).setOnClickListener(this);
        statusText = findViewById(R.id.fingerprint_status);
        icon = findViewById(R.id.fingerprint_icon);

        // Back presses and outside taps cannot dismiss the dialog, so the password button is the
        // way out.
        setCancelable(false);
    }

    @Override
    protected final void onStart() {
        super.onStart();
        if (cancellationSignal == null) {
            cancellationSignal = new CancellationSignal();
        }

        FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(getContext());
        icon.setImageResource(R.drawable.ic_fingerprint);
        // No CryptoObject and zero flags are passed, so the scan only checks for an enrolled
        // fingerprint and unlocks no key.
        fingerprintManager.authenticate(null, 0, cancellationSignal, new FingerprintManagerCompat.AuthenticationCallback() {
            // Set by every success, help or failure callback, so the error path knows whether the
            // user has already seen feedback.
            private boolean hadFeedback = false;

            @Override
            public final void onAuthenticationSucceeded(final FingerprintManagerCompat.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);

                hadFeedback = true;
                // Cancelling stops further scanning; any error callback that follows finds the
                // signal cancelled and does nothing.
                cancellationSignal.cancel();
                statusText.setText(R.string.tickeos_fingerprint_status_auth_success);
                statusText.setTextColor(KeyboardUtil.resolveColor(getContext(), R.color.tickeos_text_color_success));
                icon.setImageResource(R.drawable.ic_fingerprint_success);
                // Waits 500 ms so the success state stays visible, and isShowing skips the
                // listener if the dialog closed during that delay.
                statusText.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        if (isShowing()) {
                            listener.onAuthenticated(FingerprintAuthDialog.this);
                        }
                    }
                }, 500);
            }

            @Override
            public final void onAuthenticationHelp(final int helpMsgId, final CharSequence helpString) {
                super.onAuthenticationHelp(helpMsgId, helpString);

                hadFeedback = true;
                // The help text comes from the system, for example a prompt to hold the finger
                // still.
                statusText.setText(helpString);
                statusText.setTextColor(KeyboardUtil.resolveColor(getContext(), R.color.tickeos_text_color_description));
                icon.setImageResource(R.drawable.ic_fingerprint);
            }

            @Override
            public final void onAuthenticationFailed() {
                super.onAuthenticationFailed();

                hadFeedback = true;
                // A failed match does not end the scan, so the user can try again while the dialog
                // stays open.
                statusText.setText(R.string.tickeos_fingerprint_status_auth_failed);
                statusText.setTextColor(KeyboardUtil.resolveColor(getContext(), R.color.tickeos_text_color_error));
                icon.setImageResource(R.drawable.ic_fingerprint_error);
            }

            @Override
            public final void onAuthenticationError(final int errMsgId, final CharSequence error) {
                super.onAuthenticationError(errMsgId, error);
                icon.setImageResource(R.drawable.ic_fingerprint_error);
                // An error after this dialog's own cancel is ignored. Otherwise the dialog is
                // cancelled, and if feedback had already been shown, the error text is also shown
                // in an alert and tracked.
                if (!cancellationSignal.isCanceled()) {
                    if (!hadFeedback) {
                        cancel();
                    } else {
                        cancel();
                        new AlertDialog.Builder(getContext())
                                .setMessage(error)
                                .show();
                        TrackerRegistry.getInstance().trackErrorEvent("global", error.toString());
                    }
                }
            }
        }, null);
    }

    @Override
    protected final void onStop() {
        // Null when onStop runs before onStart has created the signal.
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
        }
        super.onStop();
    }

    @Override
    public final void onClick(final View view) {
        // The use-password button only cancels the dialog; whatever cancel listener the caller set
        // decides what happens next.
        cancel();
    }
}
