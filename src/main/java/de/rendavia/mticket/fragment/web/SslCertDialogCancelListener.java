/*
 * Calling show on the kept error builder creates a fresh dialog from it, so the user gets back the
 * same proceed, cancel and details choices.
 */
package de.rendavia.mticket.fragment.web;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * open parent dialog again when the certificate dialog is cancelled
 */
final class SslCertDialogCancelListener implements DialogInterface.OnCancelListener {
	final EosWebViewClient client;
	final AlertDialog.Builder builder;

	SslCertDialogCancelListener(EosWebViewClient client, AlertDialog.Builder builder) {
		this.client = client;
		this.builder = builder;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		this.builder.show();
	}
}
