package de.rendavia.mticket.fragment.web.interaction;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;

import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.common.UriUtils;
import de.rendavia.mticket.fragment.web.EosWebViewClient;

import java.net.URI;

/**
 * A web view client that watches the loaded urls for the done and cancel urls and
 * reports them to the {@link BrowserInteractionListener}.
 */
public final class BrowserInteractionWebViewClient extends EosWebViewClient {
    private final BrowserInteractionListener listener;
    private final Context context2;
    private final URI doneUri;
    private final URI cancelUri;

    /**
     * Both shouldOverrideUrlLoading and onPageStarted check the urls, so the same url
     * can match several times. The status flag ensures that the listener methods are
     * called only ONCE.
     */
    private boolean handled = false;

    /**
     * Creates BrowserInteractionWebViewClient  object.
     * @param context context
     * @param doneUrl Url that ends the interaction as done.
     * @param cancelUrl Url that ends the interaction as cancelled.
     * @param listener listener
     */
    public BrowserInteractionWebViewClient(
            Context context,
            String doneUrl,
            String cancelUrl,
            BrowserInteractionListener listener) {
        super(context);
        this.context2 = context;
        // TConnectBrowserFragment passes a null cancel url here.
        this.doneUri = UriUtils.parse(doneUrl);
        this.cancelUri = UriUtils.parse(cancelUrl);
        this.listener = listener;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String urlString) {
        LogCat.v("BrowserInteractionWebViewClient", "shouldOverrideUrlLoading url=" + urlString);

        final URI url = UriUtils.parse(urlString);
        // Done is checked before cancel, so a url matching both ends the interaction as done.
        if (UriUtils.matches(doneUri, url)) {
            handleDone(webView, url);
            // Returning true keeps the WebView from loading the matched url itself.
            return true;
        } else if (UriUtils.matches(cancelUri, url)) {
            handleCancel(webView);
            return true;
        }
        else {
            return super.shouldOverrideUrlLoading(webView, urlString);
        }
    }

    @Override
    public final void onPageStarted(WebView webView, String urlString, Bitmap favicon) {
        LogCat.v("BrowserInteractionWebViewClient", "onPageStarted current url= " + urlString);
        LogCat.v("BrowserInteractionWebViewClient", "onPageStarted done url=" + doneUri);
        LogCat.v("BrowserInteractionWebViewClient", "onPageStarted cancel url=" + cancelUri);
        final URI url = UriUtils.parse(urlString);
        // The same checks run here because loads started by the app do not pass through
        // shouldOverrideUrlLoading. The base onPageStarted is skipped for matched urls.
        if (UriUtils.matches(doneUri, url)) {
            handleDone(webView, url);
        }
        else if (UriUtils.matches(cancelUri, url)) {
            handleCancel(webView);
        }
        else {
            super.onPageStarted(webView, urlString, favicon);
        }
    }

    private void handleDone(WebView webView, final URI url) {
        // Loading stops on every match, even after the listener has already been called.
        webView.stopLoading();
        if (!handled) {
            handled = true;
            listener.onDone(url);
        }
    }

    private void handleCancel(WebView webView) {
        webView.stopLoading();
        if (!handled) {
            handled = true;
            listener.onCancel();
        }
   }

/**
 * Blocks all later listener calls. The owning fragment calls this from onDestroy.
 */
public void markHandled() {
        handled = true;
    }
}
