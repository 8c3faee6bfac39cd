package de.rendavia.mticket;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.timetable.ErrorListener;
import app.timetable.LoginListener;

import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.fragment.login.LoginFragment;
import de.rendavia.mticket.internal.TickeosLibraryManager;
import de.rendavia.mticket.model.PaymentProvider;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.sharedprefs.MobileShopSession;
import de.rendavia.mticket.view.NavigationController;

import java.util.ArrayDeque;

/**
 * The shop's activity. It shows the screen that its start intent's LibraryAction asks for
 * (TickeosLibraryManager.dispatchAction), runs back presses through the open drawer, the
 * screens' own back listeners and the fragment back stack, and routes browser callbacks (done and
 * cancel URIs) back to the fragment that opened the browser.
 */
public class TickeosActivity extends TickeosFragmentActivity implements ErrorListener, LoginListener {

    private static final String TAG = "TickeosActivity";

    /** Extra of the start intent: the bundle with the LibraryAction and its arguments. */
    public static final String EXTRA_DATA = "de.rendavia.mticket.TickeosLibrary.DATA";
    /** Extra in the action bundle: the TickeosLibrary.LibraryAction to show. */
    public static final String EXTRA_ACTION = "de.rendavia.mticket.TickeosLibrary.ACTION";
    /** Extra of an app shortcut's intent: the name of the LibraryAction to show. */
    public static final String EXTRA_SHORTCUT_ACTION = "de.rendavia.mticket.TickeosLibrary.SHORTCUT_ACTION";
    /** Result extra: the data the fragment registered with its browser request. */
    public static final String EXTRA_RESULT_EXTRAS = TickeosActivity.class.getName() + ".RESULT_EXTRAS";
    /** Result extra: the buy data the browser step hands back for the purchase's retry. */
    public static final String EXTRA_BUY_DATA = TickeosActivity.class.getName() + ".BUY_DATA";

    private static final String KEY_NAVIGATOR = TickeosActivity.class.getName() + ".NAVIGATOR";

    /**
     * Asked on a back press when no screen handles it and the back stack is empty, before the
     * activity finishes. Screens register their own with setLocalOnBackPressedListener.
     */
    public interface OnBackPressedListener {
        /**
         * @return true when the press was handled
         */
        boolean onBackPressed();
    }

    private static OnBackPressedListener onBackPressedListener;

    /** Set by the host app (MobileShopHelper). */
    public static void setOnBackPressedListener(OnBackPressedListener listener) {
        onBackPressedListener = listener;
    }

    private final ArrayDeque<OnBackPressedListener> localListeners = new ArrayDeque<>();
    private BrowserCallbackManager browserCallbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fragments keep their views for reuse (ProductFragment.onDestroyView) and detach them
        // in onDestroyView, which needs the order in which the view leaves its container after it.
        FragmentManager.enableNewStateManager(false);
        super.onCreate(savedInstanceState);
        browserCallbackManager = new BrowserCallbackManager(this, fragmentNavigator);
        boolean restored = false;
        if (savedInstanceState != null) {
            if (BrowserCallbackManager.hasState(savedInstanceState)) {
                browserCallbackManager.restoreState(savedInstanceState);
            }
            Bundle navigatorState = savedInstanceState.getBundle(KEY_NAVIGATOR);
            restored = navigatorState != null && fragmentNavigator.restoreState(navigatorState);
        }
        if (!restored) {
            TickeosLibraryManager.dispatchAction(this, startData(getIntent()), true);
        }
        handleBrowserCallback(getIntent());
    }

    /**
     * The start intent's action bundle. An app shortcut can only carry the action's name
     * (EXTRA_SHORTCUT_ACTION), which becomes the bundle's action.
     */
    private static Bundle startData(Intent intent) {
        Bundle data = intent.getBundleExtra(EXTRA_DATA);
        if (data == null) {
            data = new Bundle();
        }
        String shortcutAction = intent.getStringExtra(EXTRA_SHORTCUT_ACTION);
        if (shortcutAction != null) {
            data.putSerializable(EXTRA_ACTION, TickeosLibrary.LibraryAction.valueOf(shortcutAction));
        }
        return data;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!handleBrowserCallback(intent)) {
            Bundle data = intent.getBundleExtra(EXTRA_DATA);
            if (data != null) {
                TickeosLibraryManager.dispatchAction(this, data, false);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        browserCallbackManager.saveState(outState);
        Bundle navigatorState = new Bundle();
        fragmentNavigator.saveState(navigatorState);
        outState.putBundle(KEY_NAVIGATOR, navigatorState);
    }

    /**
     * A done or cancel URI that a fragment registered: its fragment gets onActivityResult with the
     * request's code, OK for done and CANCELED for cancel, and the registered data as
     * EXTRA_RESULT_EXTRAS.
     */
    private boolean handleBrowserCallback(Intent intent) {
        Uri uri = intent != null ? intent.getData() : null;
        if (uri == null) {
            return false;
        }
        FragmentRequest request = browserCallbackManager.getRequest(uri);
        if (request == null) {
            return false;
        }
        Fragment fragment = request.fragmentRef.get();
        Intent result = new Intent();
        result.setData(uri);
        if (request.data != null) {
            result.putExtra(EXTRA_RESULT_EXTRAS, request.data);
        }
        if (fragment != null) {
            fragment.onActivityResult(request.requestCode, BrowserCallbackManager.resultCodeFor(uri), result);
        } else {
            LogCat.w(TAG, "browser callback for a fragment that is gone: " + uri);
            browserCallbackManager.unregister(uri);
        }
        return true;
    }

    public FragmentNavigator getEosFragmentManager() {
        return fragmentNavigator;
    }

    public NavigationController getNavigationController() {
        return fragmentContainer;
    }

    public void setLocalOnBackPressedListener(OnBackPressedListener listener) {
        localListeners.remove(listener);
        localListeners.push(listener);
    }

    public void unsetLocalOnBackPressedListener(OnBackPressedListener listener) {
        localListeners.remove(listener);
    }

    @Override
    public void onBackPressed() {
        if (!onDrawerBackPressed()) {
            return;
        }
        OnBackPressedListener local = localListeners.peek();
        if (local != null && local.onBackPressed()) {
            return;
        }
        if (fragmentNavigator.getBackStackCount() > 0) {
            fragmentNavigator.popBackStack();
            return;
        }
        if (onBackPressedListener != null && onBackPressedListener.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    /** Shows the error dialog for a failed request. */
    @Override
    public void onErrorOccurred(HttpResponseStatus status) {
        if (!isFinishing()) {
            ErrorDialog.buildErrorDialog(this, status).show();
        }
    }

    /** The backend refused the stored login: the session is dropped and the login screen shown. */
    @Override
    public void onUserAuthentificationWrong() {
        MobileShopSession.logout(this);
        fragmentNavigator.clearBackStack();
        fragmentNavigator.showFragment(new LoginFragment(), "LoginFragment");
    }

    /**
     * Registers a browser step: when the browser comes back through one of the callback URIs
     * whose key uri carries, fragment gets onActivityResult with requestCode and data.
     */
    public void putBrowserData(Uri uri, Fragment fragment, int requestCode, Parcelable data) {
        browserCallbackManager.register(uri, fragment, requestCode, data);
    }

    /**
     * The provider's page URL with a fresh pair of done and cancel callback URIs as "done_url" and
     * "cancel_url"; the done URI is registered for fragment like putBrowserData does.
     */
    public Uri generateRedirectUrl(PaymentProvider provider, Fragment fragment, int requestCode, Parcelable data) {
        BrowserUris uris = generateUriPair();
        browserCallbackManager.register(uris.getDoneUri(), fragment, requestCode, data);
        return Uri.parse(provider.getUrl()).buildUpon()
                .appendQueryParameter("done_url", uris.getDoneUri().toString())
                .appendQueryParameter("cancel_url", uris.getCancelUri().toString())
                .build();
    }

    public BrowserUris generateUriPair() {
        return browserCallbackManager.createCallbackUris();
    }

    /** Forgets the browser request that the result's done URI belongs to. */
    public void removeDoneUri(Intent data) {
        browserCallbackManager.handleIntent(data);
    }

    public void hideKeyboard() {
        View focus = getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
