/*
 * Intercepts a webview's navigation and lifecycle callbacks. Navigation is blocked while no
 * network is connected, mailto links open a mail chooser, tel links are swallowed and PDF links
 * are rerouted to an online viewer page. HTTP auth requests are answered from locally stored host
 * and realm credentials. SSL errors raise a dialog whose buttons are the separate listener
 * classes, when the backend enables that check. Load errors go to the registered ErrorListener,
 * and the page-finished flag tells callers whether printing the current page makes sense.
 */
package de.rendavia.mticket.fragment.web;

import app.timetable.R;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.timetable.ErrorListener;

import de.rendavia.mticket.backend.Backend;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.htaccess.HtaccessEntry;
import de.rendavia.mticket.model.log.LogEntry;
import de.rendavia.mticket.model.log.LogEntry.LogLevel;
import de.rendavia.mticket.log.LogMessagePeer;
import de.rendavia.mticket.persistence.HtaccessTable;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.tracking.TrackerRegistry;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

/**
 * This WebViewClient is an additional layer for intercepts in a webviews lifecycle.
 * It handles mail, phone and PDF links, HTTP authentication and SSL errors and can
 * print the current page.
 */
public class EosWebViewClient extends WebViewClient implements ErrorListener {
    /**
     * Used for system services, strings, starting activities and building dialogs; package-visible
     * so the certificate details listener can reach it.
     */
    final Context context;

    /**
     * Receives load errors from onReceivedError; while null, load errors are ignored.
     */
    private ErrorListener errorListener;

    /**
     * False from onPageStarted until onPageFinished for the current load; read through
     * isPageFinished.
     */
    private boolean pageFinished;
    private String printTitle;

    public final void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public EosWebViewClient(Context context) {
        this.context = context;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean interceptUrlLoading = false;

        // If the service is unavailable the connectivity check is skipped and loading goes on as
        // normal.
        final ConnectivityManager connManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager != null) {
            final NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
            if (activeNetwork == null || activeNetwork.getState() != NetworkInfo.State.CONNECTED) {
                // Returning true keeps the webview on its current page, so no navigation happens
                // without a connected network.
                return true;
            }
        }

        if (url.startsWith("mailto:")) {
            sendMail("receiver=" + url.substring("mailto:".length()).replaceFirst("\\?", ";").replace('&', ';') + ";");
            interceptUrlLoading = true; // mails perform intents, so it must be intercepted
        } else if (url.startsWith("tel:")) { // Phone calls are not loaded
            interceptUrlLoading = true;
        } else if (url.endsWith("pdf") && !url.contains("docs.google.com")) { // show PDFs in the Google Docs viewer
            // Encoding keeps the PDF URL's own query characters inside the single url parameter of
            // the viewer.
            view.loadUrl("http://docs.google.com/gview?embedded=true&url=" + Uri.encode(url));
            interceptUrlLoading = true;
        }

        return interceptUrlLoading;
    }

    /**
     * Opens the Mailclient to enter mails. You have to specify the settings with
     * "[parameter]=[value];" in a String. Only receiver and subject are supported so far.
     */
    private void sendMail(String settings) {
        String[] params = settings.split(";"); // Create a paramsrray out of the parameters

        String sender = ""; // later: email address
        String subject = ""; // later: subject of mail

        for (int j = 0; j < params.length; j++) {
            String[] splittedSetting = params[j].split("="); // [0] = Key, [1] = Value
            // Entries without exactly one equals sign are skipped, so a value containing '=' is
            // lost; unknown keys are ignored and missing keys leave empty strings.
            if (splittedSetting.length == 2) {
                if (splittedSetting[0].equals("receiver")) { // Key "receiver"
                    sender = splittedSetting[1];
                } else if (splittedSetting[0].equals("subject")) { // Key "subject"
                    subject = splittedSetting[1];
                }
            }
        }

        // The receiver goes into EXTRA_EMAIL as a one-element array; a chooser lets the user pick
        // the mail app.
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {sender});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        this.context.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
    }

    /**
     * Can be called from fragments to startup Printjob hosted by Android 4.4. For older verions,
     * this won't work but will only generate a log message.
     * <p/>
     * The print job title is the app name and the webviews title.
     */
    final void createWebPrintJob(WebView webView) {
        LogCat.i("EosWebViewClient", "createWebPrintJob");
        // Before KitKat only the log line above is produced and no print job starts.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }

        final PrintManager printManager = (PrintManager) this.context.getSystemService(Context.PRINT_SERVICE);
        // The job title is the app name, a space and the current page title, e.g. "AppName Terms".
        this.printTitle = this.context.getString(R.string.tickeos_app_name) + " " + webView.getTitle();

        // A4 paper, 600 by 600 dpi and no minimum margins.
        PrintAttributes printAttrs = new PrintAttributes.Builder()
                .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setResolution(
                        new PrintAttributes.Resolution("pdf", "pdf",
                                //ensure high-resolution
                                600, 600))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                .build();

        PrintDocumentAdapter printDocumentAdapter = null;
        // Lollipop and later take the job name for the adapter; KitKat uses the parameterless
        // overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            printDocumentAdapter = webView.createPrintDocumentAdapter(printTitle);
        } else {
            printDocumentAdapter = webView.createPrintDocumentAdapter();
        }

        printManager.print(printTitle, printDocumentAdapter, printAttrs);
    }

    @Override
    public void onReceivedHttpAuthRequest(final WebView view, final HttpAuthHandler handler, final String host, final String realm) {
        try {
            // need to create dummy URI because else getHost() won't work
            String candHostPort = "my://".concat(String.valueOf(host));
            URI uri = new URI(candHostPort);

            final HtaccessTable htaccessDbAdapter = new HtaccessTable(this.context, DatabaseProvider.getInstance(this.context));

            List<HtaccessEntry> entryList = htaccessDbAdapter.findByHostAndRealm(uri.getHost(), realm);

            // When several stored entries match, only the first is used.
            if (entryList.size() > 0) { // credential found in locally stored credentials
                final HtaccessEntry entry = entryList.get(0);
                handler.proceed(entry.getUsername(), entry.getPassword()); // take locally stored credentials
            } else {
                // No stored credential: a warning is written to logcat and saved as a log entry in
                // the database, then the request is cancelled so the page gets no credentials.
                LogCat.w("EosWebViewClient", "onReceivedHttpAuthRequest: No HtaccesStorageEntry found for host " + host + " with realm \"" + realm + "\"");
                LogEntry htaccessLogEntry = new LogEntry(LogLevel.LEVEL_WARNING, "Found no HtaccessStorageEntries", this.context);
                htaccessLogEntry.setMessage("Found no HtaccessStorageEntries for host " + host + " with realm \"" + realm + "\"");
                new LogMessagePeer(this.context, DatabaseProvider.getInstance(this.context)).save(htaccessLogEntry);
                handler.cancel();
            }
        } catch (URISyntaxException e) {
            // An unparsable host also cancels the auth request.
            LogCat.e("EosWebViewClient", "onReceivedHttpAuthRequest: URISyntaxException" + e.getMessage());
            handler.cancel();
        }

    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        Backend backendManager = BackendManager.getInstance();

        // With the check disabled, the superclass's default handling applies, which cancels the
        // load.
        if (backendManager.isSslErrorCheckEnabled()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.context);

            // The dialog text is a fixed prefix line followed by the message for the primary
            // error.
            final String errorMsg = context.getString(R.string.ssl_error_msg_pre)
                    + "\n" + getSslErrorMessage(error);

            // Positive proceeds and negative cancels through the handler; neutral opens
            // certificate details and keeps this builder so that dialog can show the error dialog
            // again.
            builder.setTitle(R.string.ssl_error_title)
                    .setMessage(errorMsg)
                    .setPositiveButton(R.string.ssl_error_btn_positive, new SslProceedClickListener(this, handler))
                    .setNegativeButton(R.string.ssl_error_btn_negative, new SslCancelClickListener(this, handler))
                    .setNeutralButton(R.string.ssl_error_btn_neutral, new SslCertDetailsClickListener(this, error, builder));

            builder.show();

            // The same text shown to the user is sent as a global error event to tracking.
            TrackerRegistry.getInstance().trackErrorEvent("global", errorMsg);
        } else {
            super.onReceivedSslError(view, handler, error);
        }
    }

    /**
     * Maps the primary SSL error to a localized message; any other code is inserted as a number
     * into a generic message. Package-visible so the certificate details dialog shows the same
     * text.
     */
    String getSslErrorMessage(SslError error) {
        final String msg;
        switch (error.getPrimaryError()) {
            case SslError.SSL_NOTYETVALID:
                msg = this.context.getString(R.string.ssl_error_msg_not_yet_valid);
                break;
            case SslError.SSL_EXPIRED:
                msg = this.context.getString(R.string.ssl_error_msg_expired);
                break;
            case SslError.SSL_IDMISMATCH:
                msg = this.context.getString(R.string.ssl_error_msg_id_mismatch);
                break;
            case SslError.SSL_UNTRUSTED:
                msg = this.context.getString(R.string.ssl_error_msg_untrusted);
                break;
            default:
                msg = this.context.getString(R.string.ssl_error_msg_unknown, String.valueOf(error.getPrimaryError()));
                break;
        }
        return msg;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        String cookieString = CookieManager.getInstance().getCookie(url);
        // Reset so a print request during a new load sees the page as unfinished.
        this.pageFinished = false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Set before calling the superclass so isPageFinished already reports true afterwards.
        this.pageFinished = true;
        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Loading is stopped before notifying, so the listener, such as a fragment showing a retry
        // dialog for some codes, reacts to a halted page.
        if (this.errorListener != null) {
            view.stopLoading();
            // The webview's error code is wrapped as-is, so negative webview codes reach the
            // listener unchanged.
            this.errorListener.onErrorOccurred(new HttpResponseStatus(errorCode));
        }
    }

    public final boolean isPageFinished() {
        return this.pageFinished;
    }

    @Override
    public void onErrorOccurred(HttpResponseStatus e) {
    }
}
