/*
 * Shows a web page in a BaseWebFragment until BrowserInteractionWebViewClient sees the done URL or
 * the cancel URL. The constructor stores both URLs and the authentication flag in the fragment
 * arguments. onCreate reads the flag back, and createWebViewClient reads the URLs to build the
 * client, with this fragment as both its listener and its error listener. On done, the fragment
 * syncs the backend, pops itself and delivers RESULT_OK with no data. On cancel, it only pops.
 * onDestroy marks the client handled, so URL matches that arrive later do not reach a destroyed
 * fragment.
 */
package de.rendavia.mticket.fragment.web.interaction;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebViewClient;

import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.fragment.web.BaseWebFragment;
import de.rendavia.mticket.tracking.TrackerRegistry;

import java.net.MalformedURLException;
import java.net.URI;

/**
 * Shows a web page that ends when its done or cancel URL is reached.
 */
public class BrowserInteractionFragment extends BaseWebFragment implements BrowserInteractionListener {

    /**
     * Created lazily by createWebViewClient; onDestroy also uses it.
     */
    private BrowserInteractionWebViewClient webViewClient;
    /**
     * Page name for tracking on resume; the empty string means nothing is tracked.
     */
    private String trackingPageName = "";
    /**
     * Defaults to true and is replaced in onCreate by the value stored in the arguments.
     */
    private boolean authRequired = true;

    /**
     * Default constructor.
     */
    public BrowserInteractionFragment() {
    }

    /**
     * Creates BrowserInteractionFragment object with main url and the urls
     * that end it as done or cancelled.
     *
     * @param url Main browser url.
     * @param doneUrl Url that ends the interaction as done.
     * @param cancelUrl Url that ends the interaction as cancelled.
     * @param headline Headline of the fragment.
     * @param authRequired Whether authentication is required.
     */
    public BrowserInteractionFragment(final String url, final String doneUrl, final String cancelUrl, final String headline, final boolean authRequired) {
        super(url, headline);

        // Only url and doneUrl are checked; cancelUrl may be null and is stored as given.
        if (url == null) {
            throw new NullPointerException("url");
        }
        if (doneUrl == null) {
            throw new NullPointerException("doneUrl");
        }

        // Values go into the arguments bundle rather than fields, so they are still available when
        // the fragment is recreated through the default constructor.
        initArguments().putString("done_url", doneUrl);
        initArguments().putString("cancel_url", cancelUrl);
        initArguments().putBoolean("auth_required", authRequired);
    }

    @Override
    public void onDestroy() {
        if (webViewClient != null) {
            webViewClient.markHandled();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!trackingPageName.equals("")) {
            TrackerRegistry.getInstance().trackPageEvent((Activity)getContext(), trackingPageName);
        }
    }

    @Override
    protected final WebViewClient createWebViewClient() {
        if (webViewClient == null) {
            // The client is built once from the stored URLs and then reused on later calls.
            final String doneUrl = getArguments().getString("done_url");
            final String cancelUrl = getArguments().getString("cancel_url");
            webViewClient = new BrowserInteractionWebViewClient(getActivity(), doneUrl, cancelUrl, this);
            webViewClient.setErrorListener(this);
        }
        return webViewClient;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the key is missing, the result is true, the same as the field default.
        this.authRequired = getArguments().getBoolean("auth_required", true);
    }

    @Override
    public boolean isAuthenticationRequired() {
        return authRequired;
    }

    @Override
    public final void onDone(final URI doneUri) {
        try {
            if (false) {
                throw (MalformedURLException) null;
            }
            if (false) {
                throw (DoneInteractionException) null;
            }
            if (false) {
                throw (CancelInteractionException) null;
            }
            // Any of the caught exceptions is only logged, and the fragment then still closes and
            // reports success.
            BackendManager.sync();
        } catch (MalformedURLException | DoneInteractionException | CancelInteractionException e) {
            LogCat.stackTrace("BrowserInteractionFragment", e);
        }
        // The fragment is popped first, and then RESULT_OK is delivered without a result Intent.
        getEosFragmentManager().popBackStack();
        deliverResult(Activity.RESULT_OK, null);
    }

    @Override
    public final void onCancel() {
        // Cancelling delivers no result; the fragment is only removed from the back stack.
        getEosFragmentManager().popBackStack();
    }
}
