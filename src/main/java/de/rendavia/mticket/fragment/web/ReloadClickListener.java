/*
 * Dialog button handler for retrying a failed load: dismisses the dialog, reloads the fragment's
 * webview and makes it visible again after the error hid it.
 */
package de.rendavia.mticket.fragment.web;

import android.content.DialogInterface;
import android.view.View;

final class ReloadClickListener implements DialogInterface.OnClickListener {
    final BaseWebFragment fragment;

    ReloadClickListener(BaseWebFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        final BaseWebFragment webFragment = this.fragment;
        webFragment.webView.reload();
        webFragment.webView.setVisibility(View.VISIBLE);
    }
}
