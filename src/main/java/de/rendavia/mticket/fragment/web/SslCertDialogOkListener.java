/*
 * OK button of the certificate details dialog; showing the kept error builder creates a new
 * dialog, returning the user to the proceed, cancel and details choices.
 */
package de.rendavia.mticket.fragment.web;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * open parent dialog again when the certificate dialog is confirmed
 */
final class SslCertDialogOkListener implements DialogInterface.OnClickListener {
	final EosWebViewClient client;
	final AlertDialog.Builder builder;

	SslCertDialogOkListener(EosWebViewClient client, AlertDialog.Builder builder) {
		this.client = client;
		this.builder = builder;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.builder.show();
	}
}
