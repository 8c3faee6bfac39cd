/*
 * Dialog button handler that makes the fragment's webview visible again, then pops the fragment
 * off the back stack to leave the screen.
 */
package de.rendavia.mticket.fragment.web;

import android.content.DialogInterface;
import android.view.View;

final class CancelClickListener implements DialogInterface.OnClickListener {
	final BaseWebFragment fragment;

	CancelClickListener(BaseWebFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.fragment.webView.setVisibility(View.VISIBLE);
		this.fragment.closeFragment();
	}
}
