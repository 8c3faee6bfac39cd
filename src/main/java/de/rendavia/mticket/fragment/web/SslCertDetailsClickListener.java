/*
 * Neutral button of the SSL error dialog: builds a second dialog listing the error text, the
 * certificate's subject and issuer names and its validity window, with dates formatted in the
 * default locale. Both its OK button and its cancellation hand the original error builder to
 * listeners that show it again, returning the user to the proceed or cancel choice.
 */
package de.rendavia.mticket.fragment.web;

import app.timetable.R;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.http.SslCertificate;
import android.net.http.SslError;


import java.text.DateFormat;
import java.util.Locale;

final class SslCertDetailsClickListener implements DialogInterface.OnClickListener {
	final EosWebViewClient client;
	final SslError error;
	final AlertDialog.Builder builder;

	SslCertDetailsClickListener(EosWebViewClient client, final SslError error, AlertDialog.Builder builder) {
		this.client = client;
		this.error = error;
		this.builder = builder;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		AlertDialog.Builder certificateBuilder = new AlertDialog.Builder(client.context);
		certificateBuilder.setTitle(R.string.ssl_cert_title);

		// The certificate comes from the error itself; the message calls getters on it and on its
		// issued-to and issued-by names.
		SslCertificate cert = error.getCertificate();

		// Medium date and medium time style in the device locale, used for the not-before and
		// not-after dates.
		DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault());

		// message
		String message = client.getSslErrorMessage(error) + "\n" + client.context.getString(R.string.ssl_cert_issued_to) + "\n" +
				client.context.getString(R.string.ssl_cert_issued_cname) + "\n" + cert.getIssuedTo().getCName() + "\n" +
				client.context.getString(R.string.ssl_cert_issued_oname) + "\n" + cert.getIssuedTo().getOName() + "\n" +
				client.context.getString(R.string.ssl_cert_issued_uname) + "\n" + cert.getIssuedTo().getUName() + "\n" +
				client.context.getString(R.string.ssl_cert_issued_by) + "\n" + client.context.getString(R.string.ssl_cert_issued_cname) + "\n" +
				cert.getIssuedBy().getCName() + "\n" + client.context.getString(R.string.ssl_cert_issued_oname) + "\n" +
				cert.getIssuedBy().getOName() + "\n" + client.context.getString(R.string.ssl_cert_issued_uname) + "\n" +
				cert.getIssuedBy().getUName() + "\n" + client.context.getString(R.string.ssl_cert_validity) + "\n" +
				client.context.getString(R.string.ssl_cert_issued_at) + "\n" + dateFormat.format(cert.getValidNotBeforeDate()) + "\n" +
				client.context.getString(R.string.ssl_cert_issued_until) + "\n" + dateFormat.format(cert.getValidNotAfterDate());
		// Each label is followed by a newline and its value, giving sections for issued to, issued
		// by and validity.
		certificateBuilder.setMessage(message);

		// both cancelling and confirming reopen the SSL error dialog
		certificateBuilder.setCancelable(true);
		certificateBuilder.setOnCancelListener(new SslCertDialogCancelListener(client, builder));
		certificateBuilder.setPositiveButton(R.string.dialog_set, new SslCertDialogOkListener(client, builder));

		certificateBuilder.show();
	}
}
