/*
 * Positive button of the SSL error dialog: tells the pending handler to proceed, so the webview
 * continues loading despite the reported certificate error.
 */
package de.rendavia.mticket.fragment.web;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

final class SslProceedClickListener implements DialogInterface.OnClickListener {
	final EosWebViewClient client;
	final SslErrorHandler handler;

	SslProceedClickListener(EosWebViewClient client, SslErrorHandler handler) {
		this.client = client;
		this.handler = handler;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.handler.proceed();
	}

}
