/*
 * Runs an authorization page for a TConnectServer: the web view opens the server's auth URI, and a
 * BrowserInteractionWebViewClient watches for the server's done URI. The server travels as a
 * Parcelable in the fragment arguments and is restored in onCreate. That must happen before
 * createWebViewClient, which reads server.getDoneUri(). On done, the query parameters that the
 * server names are copied into a result Intent with the server id. That Intent is delivered as
 * RESULT_OK, and then the fragment is popped. Back press and closeFragment query the server table
 * and sync the backend before popping, without a result.
 */
package de.rendavia.mticket.fragment.web.tconnect;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebViewClient;

import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.serverdb.ServerTable;
import de.rendavia.mticket.fragment.web.BaseWebFragment;
import de.rendavia.mticket.fragment.web.interaction.BrowserInteractionListener;
import de.rendavia.mticket.fragment.web.interaction.BrowserInteractionWebViewClient;
import de.rendavia.mticket.model.tconnect.TConnectServer;

import java.net.URI;

public class TConnectBrowserFragment extends BaseWebFragment implements BrowserInteractionListener {

    /**
     * Private key under which the server Parcelable is kept in the arguments.
     */
    private static final String SERVER_EXTRA = TConnectBrowserFragment.class.getName() + ".SERVER";

    /**
     * Public keys of the extras placed in the result Intent by onDone.
     */
    public static final String EXTRA_SERVER_ID = TConnectBrowserFragment.class.getName() + ".SERVER_ID";
    public static final String EXTRA_REQUEST_CODE = TConnectBrowserFragment.class.getName() + ".REQUEST_CODE";
    public static final String EXTRA_ERROR = TConnectBrowserFragment.class.getName() + ".ERROR";
    public static final String EXTRA_ERROR_MESSAGE = TConnectBrowserFragment.class.getName() + ".ERROR_MESSAGE";

    private TConnectServer server;
    private BrowserInteractionWebViewClient interaction;

    public TConnectBrowserFragment() {
    }

    /**
     * server must not be null; its auth URI becomes the page URL.
     */
    public TConnectBrowserFragment(TConnectServer server, String title) {
        super(server.getAuthUri(), title);
        initArguments().putParcelable(SERVER_EXTRA, server);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        server = getArguments().getParcelable(SERVER_EXTRA);
    }

    @Override
    protected final WebViewClient createWebViewClient() {
        if (interaction == null) {
            // Created once and reused; this fragment receives its onDone and onCancel callbacks
            // and its errors.
            interaction = new BrowserInteractionWebViewClient(getActivity(), server.getDoneUri(), null, this);
            interaction.setErrorListener(this);
        }
        return interaction;
    }

    @Override
    public final void onDone(URI doneUri) {
        // The URI is converted to an android Uri for getQueryParameter. For example, a done URI
        // ending in ?code=abc gives requestCode "abc" when getRequestCodeParam() returns "code".
        final Uri uri = Uri.parse(doneUri.toString());
        final String requestCode = uri.getQueryParameter(server.getRequestCodeParam());
        // A missing request code is only logged; the result is still delivered, with a null
        // request code extra.
        if (requestCode == null) {
            LogCat.w("TConnectBrowserFragment", "onBrowserInteractionDone: requestCodeParam \"" +
                    server.getRequestCodeParam() + "\" not found in doneUri=" + doneUri);
        }

        Intent result = new Intent();
        // The server id is stored as a string, so an id of 7 becomes "7".
        result.putExtra(EXTRA_SERVER_ID, String.valueOf(server.getServerId()));
        result.putExtra(EXTRA_REQUEST_CODE, requestCode);

        final String errorParam = server.getRequestErrorParam();
        // Error extras are added only when the server names the parameter, and the value may still
        // be null if the URI lacks it.
        if (errorParam != null) {
            result.putExtra(EXTRA_ERROR, uri.getQueryParameter(errorParam));
        }
        final String errorMessageParam = server.getRequestErrorDescParam();
        if (errorMessageParam != null) {
            result.putExtra(EXTRA_ERROR_MESSAGE, uri.getQueryParameter(errorMessageParam));
        }

        // The result is delivered before the fragment is popped.
        deliverResult(Activity.RESULT_OK, result);
        getEosFragmentManager().popBackStack();
    }

    @Override
    public final void onCancel() {
        getEosFragmentManager().popBackStack();
    }

    /**
     * Consumes the back press by returning true after closing.
     */
    @Override
    public boolean onBackPressed() {
        closeFragment();
        return true;
    }

    @Override
    protected final void closeFragment() {
        // The return value of queryAll is not used; closing then syncs and pops without delivering
        // a result.
        new ServerTable(getContext()).queryAll(null, true, null);
        BackendManager.sync();
        getEosFragmentManager().popBackStack();
    }

    @Override
    public boolean isAuthenticationRequired() {
        // The page can be shown without the user being logged in.
        return false;
    }
}
