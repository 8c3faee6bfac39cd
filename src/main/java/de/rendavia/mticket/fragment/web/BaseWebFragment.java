package de.rendavia.mticket.fragment.web;

import app.timetable.R;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewDatabase;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.timetable.ErrorListener;

import de.rendavia.mticket.ErrorDialog;
import de.rendavia.mticket.TickeosActivity.OnBackPressedListener;
import de.rendavia.mticket.TickeosBaseFragment;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.tracking.TrackerRegistry;

import java.util.HashMap;
import java.util.Map;

/**
 * Base class for fragments extending from TickeosBaseFragment that show a web page in a webview.
 */
public abstract class BaseWebFragment extends TickeosBaseFragment implements View.OnTouchListener,
        OnBackPressedListener, ErrorListener {

    /**
     * Bundle argument keys.
     */
    private static final String KEY_REDIRECT_URL = "redirect_url";

    private static final String KEY_HEADLINE = "headline";

    private static final String KEY_ENABLE_PRINT = "print";

    private static final String KEY_ENABLE_SHARE = "share";

    private static final String KEY_ENABLE_ZOOM = "zoom_enabled";


    WebView webView;

    /**
     * Basic constructor for extending classes. Please take a look at the
     * constructor (String, String, boolean, boolean)
     */
    public BaseWebFragment() {
    }

    /**
     * Creates a WebViewFragment with print and share options disabled.
     */
    public BaseWebFragment(final String redirectUrl, final String headline) {
        this(redirectUrl, headline, false, false);
    }

    /**
     * Should set the mandatory arguments for the WebFragment. Please make sure, your
     * fragment is able to process them correctly. The two flags enable the print and the
     * share option.
     */
    public BaseWebFragment(final String redirectUrl, final String headline, boolean isShowingPrice, boolean isShowRefund) {
        Bundle bundle = initArguments();
        bundle.putString(BaseWebFragment.KEY_REDIRECT_URL, redirectUrl);
        bundle.putString(BaseWebFragment.KEY_HEADLINE, headline);
        bundle.putBoolean(KEY_ENABLE_PRINT, isShowingPrice);
        bundle.putBoolean(KEY_ENABLE_SHARE, isShowRefund);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true); // Tell the system that we want to add some items to the action bar
    }

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        LinearLayout mainLayout = (LinearLayout) inflater.inflate(R.layout.fragment_view_web, container, false);

        this.webView = (WebView) mainLayout.findViewById(R.id.tickeos_webview);


        mProgressbarHorizontal = (RelativeLayout) mainLayout.findViewById(R.id.progressbar_horizontal); // Progress bar
        mProgressbarText = (TextView) mainLayout.findViewById(R.id.progressbar_text); // Text beside horizontal progress bar

        // if we're on a debuggable build and KITKAT is available, enable remote web debugging
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        final String redirectUrl = this.getRedirectUrl(); // get the URL we should load in our webview

        if (this.webView != null) {
            this.webView.setWebViewClient(this.createWebViewClient()); // client supplied by the extending class
            this.webView.setWebChromeClient(new ProgressWebChromeClient());
            this.webView.setOnTouchListener(this);
            this.webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

            this.webView.getSettings().setAppCacheEnabled(false);
            this.webView.getSettings().setJavaScriptEnabled(true);
            this.webView.getSettings().setBuiltInZoomControls(isZoomEnabled()); // Zoom Controls
            this.webView.getSettings().setSupportZoom(isZoomEnabled());
            this.webView.getSettings().setUseWideViewPort(isZoomEnabled());
            this.webView.getSettings().setDefaultZoom(this.getZoomDensity());
            this.webView.getSettings().setSaveFormData(false);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                this.webView.getSettings().setSavePassword(false);    // Disable Password Manager on older versions
            }
        }

        // Restore state and then return
        if (savedInstanceState != null) {
            this.webView.restoreState(savedInstanceState);

        } else {
            // finally load the url without extra headers
            Map<String, String> extraHeaders = new HashMap<>();
            this.webView.loadUrl(redirectUrl, extraHeaders);
        }

        return mainLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        mActivity.setLocalOnBackPressedListener(this);
    }

    @Override
    public void onStop() {
        mActivity.unsetLocalOnBackPressedListener(this);
        super.onStop();
    }

    @Override
    @SuppressLint("NewApi")
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        LogCat.v("BaseWebFragment", "onSaveInstanceState");
        this.webView.saveState(outState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().flush();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onDestroyView() {
        // delete the Form History of Webview, we don't need them cached
        WebViewDatabase webviewDB = WebViewDatabase.getInstance(this.getActivity());
        if (webviewDB != null) {
            if (webviewDB.hasFormData()) {
                webviewDB.clearFormData(); // deletes the Textfield History
            }

            if (webviewDB.hasHttpAuthUsernamePassword()) {
                webviewDB.clearHttpAuthUsernamePassword(); // delete the HTTP-Auth-Informationen
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 && webviewDB.hasUsernamePassword()) {
                webviewDB.clearUsernamePassword(); // delete the HTTP-Passwort
            }
        }

        if (this.webView != null) {
            this.webView.stopLoading();
        }

        super.onDestroyView();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: // finger has touched
            case MotionEvent.ACTION_UP:   // finger has lifted up

                if ((v != null) && (!v.hasFocus())) {
                    v.requestFocus();
                }

                break;
            default:
                break;
        }

        return false;
    }

    /**
     * Leaves this screen through the fragment manager.
     */
    protected void closeFragment() {
        this.getEosFragmentManager().popBackStack();
    }

    @Override
    protected void setupNavigation() {
        getNavigationController().setTitle((CharSequence) getHeadline()); // Set title of this screen
        getNavigationController().setBackEnabled(true); // Show back-Button here
    }

    /**
     * @return The URL where the Webview should be directed to.
     */
    private String getRedirectUrl() {
        if (!hasArguments() || !getArguments().containsKey(KEY_REDIRECT_URL)) {
            throw new RuntimeException("No Argument 'URL' found! You have to provide this argument here.");
        }

        return getArguments().getString(KEY_REDIRECT_URL);
    }

    /**
     * @return The headline argument, or an empty string if none was set.
     */
    protected final String getHeadline() {
        if (!hasArguments() || !getArguments().containsKey(KEY_HEADLINE) || getArguments().getString(KEY_HEADLINE) == null) {
            return "";
        }

        return getArguments().getString(KEY_HEADLINE);
    }

    /**
     * @return The ZoomDensity that should be set to the webview. MEDIUM if the argument
     * was never defined or is invalid
     */
    private WebSettings.ZoomDensity getZoomDensity() {
        try {
            WebSettings.ZoomDensity settingZoomDensity = WebSettings.ZoomDensity.MEDIUM;

            if (hasArguments() && getArguments().containsKey("zoom_density")) {
                settingZoomDensity = WebSettings.ZoomDensity.valueOf(getArguments().getString("zoom_density"));
            }

            return settingZoomDensity;

        } catch (Exception e) {
            return WebSettings.ZoomDensity.MEDIUM;
        }
    }

    /**
     * @return Whether zooming is enabled; true unless the argument says otherwise.
     */
    private boolean isZoomEnabled() {
        if (!hasArguments() || !getArguments().containsKey(KEY_ENABLE_ZOOM)) {
            return true;
        }

        return getArguments().getBoolean(KEY_ENABLE_ZOOM, true);
    }

    /**
     * @return The WebviewClient that will be used by the webview.
     */
    protected abstract WebViewClient createWebViewClient();

    @Override
    public void onErrorOccurred(HttpResponseStatus e) {
        switch (e.getStatusCode()) {
            case -6:
            case -8:
            case -2:
                webView.setVisibility(View.INVISIBLE);

                AlertDialog.Builder buyTimeout = ErrorDialog.buildErrorDialog(getContext(), new HttpResponseStatus(2));
                buyTimeout.setPositiveButton(R.string.error_network_buy_timeout_retry, new ReloadClickListener(this));
                buyTimeout.setNegativeButton(R.string.error_network_buy_timeout_cancel, new CancelClickListener(this));
                buyTimeout.setNeutralButton(null, null);
                buyTimeout.setCancelable(false);
                AlertDialog dialog = buyTimeout.create();
                dialog.show();

                TrackerRegistry.getInstance().trackErrorEvent("global", ErrorDialog.getErrorMessage(getActivity(), new HttpResponseStatus(2), null).toString());
                break;
            default:
                break;
        }
    }

    /* ****** Options Menu ************************************************************************* */

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.customer_consent, menu);
        menu.removeItem(R.id.tickeos_main_menu_info);

        if (!hasArguments() || !getArguments().getBoolean(KEY_ENABLE_SHARE)) {
            menu.removeItem(R.id.action_customer_consent_share);
        }

        if (!hasArguments() || !getArguments().getBoolean(KEY_ENABLE_PRINT) || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            menu.removeItem(R.id.action_customer_consent_print);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();

        if (itemId == R.id.action_customer_consent_share) { // User wants to share the current webview URL
            Intent intentShareURL = new Intent(Intent.ACTION_SEND);
            intentShareURL.setType("text/plain");
            intentShareURL.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.tickeos_app_name) + " " + this.webView.getTitle());
            intentShareURL.putExtra(Intent.EXTRA_TEXT, getRedirectUrl());
            startActivity(Intent.createChooser(intentShareURL, "Share URL"));
            return true;
        } else if (itemId == R.id.action_customer_consent_print && ((EosWebViewClient) this.createWebViewClient()).isPageFinished()) { // User wants to print the actual website
            ((EosWebViewClient) this.createWebViewClient()).createWebPrintJob(this.webView);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * If the webview can go back any more, than go back inside the webview. If not, leave
     * the back press to the activity.
     */
    @Override
    public boolean onBackPressed() {
        if (this.webView != null && this.webView.canGoBack()) {
            this.webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * Normal Progress bar used for webviews
     */
    private final class ProgressWebChromeClient extends WebChromeClient {
        private long lastProgressTime = 0;

        private boolean loading = false;

        @Override
        public void onProgressChanged(WebView view, int progress) {
            if (BaseWebFragment.this.isResumed()) { // Don't show Progressbar in background
                if (progress == 100) { // progress bar done
                    updateProgressBar(false, "");
                    System.currentTimeMillis();
                    loading = false;
                } else if (!loading) { // Progressbar will be shown...
                    lastProgressTime = System.currentTimeMillis();
                    updateProgressBar(true, "");
                    loading = true;
                }
            }
        }
    }
}
