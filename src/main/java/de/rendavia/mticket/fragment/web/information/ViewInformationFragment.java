package de.rendavia.mticket.fragment.web.information;

import android.webkit.WebViewClient;

import de.rendavia.mticket.fragment.web.BaseWebFragment;
import de.rendavia.mticket.fragment.web.EosWebViewClient;

/**
 * Fragment used to display a WebView with a title bar.
 */
public class ViewInformationFragment extends BaseWebFragment {

    private EosWebViewClient viewClient;

    /**
     * Default constructor.
     */
    public ViewInformationFragment() {

    }

    /**
     * ViewInformationFragment constructor.
     *
     * @param url      String
     * @param headline String
     */
    public ViewInformationFragment(final String url, final String headline) {
        super(url, headline);
    }

    /**
     * ViewInformationFragment constructor.
     *
     * @param url      String
     * @param headline String
     * @param useBO    byte, not used
     */
    public ViewInformationFragment(final String url, final String headline, final byte useBO) {
        // The byte only selects this overload. The two flags given to the base class are always
        // true here, unlike in the two-argument constructor.
        super(url, headline, true, true);
    }

    /**
     * Creates the {@link EosWebViewClient} object on first use.
     *
     * @return {@link EosWebViewClient}
     */
    @Override
    protected final WebViewClient createWebViewClient() {
        // The client is created once and cached, so every call returns the same instance, and the
        // error listener is registered only once.
        if (this.viewClient == null) {
            this.viewClient = new EosWebViewClient(getActivity());
            this.viewClient.setErrorListener(this);
        }
        return this.viewClient;
    }

    @Override
    protected void setupNavigation() {
        super.setupNavigation();

        getNavigationController().setTitle((CharSequence) getHeadline());
    }

    @Override
    public boolean isAuthenticationRequired() {
        // This fragment never requires authentication.
        return false;
    }
}
