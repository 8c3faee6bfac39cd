/*
 * Base for the cart and purchase screens. It sends the buy request for a Cart, resumes a request
 * that was running when the state was saved, and keeps the cart icon in the options menu up to
 * date. A purchase starts in executeBuyRequest, which checks login confirmation, payment setup and
 * removed products before fireOrRefireBuyRequest sends the request. The RequestTask result reaches
 * handleProductBuyInfo, which either finishes the purchase or opens a browser, payment-parameter,
 * customer-data or error screen. Those screens report back through onActivityResult, and
 * retryBuyRequest then sends the stored cart again. Cart state is shared through a
 * CartContextProvider, taken from the fragment arguments or else from the global
 * CartContextStorage.
 */
package de.rendavia.mticket;

import app.timetable.R;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.buyticket.payment.PaymentParameterFragment;
import de.rendavia.mticket.buyticket.payment.PaymentPreferenceHolder;
import de.rendavia.mticket.buyticket.payment.PaymentUtils;
import de.rendavia.mticket.buyticket.payment.QuickCheckoutPreferences;
import de.rendavia.mticket.buyticket.product.ProductFragment;
import de.rendavia.mticket.buyticket.productlist.ProductListFragment;
import de.rendavia.mticket.buyticket.summary.SummaryFragment;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.common.ServerTime;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.fragment.PurchaseErrorHandler;
import de.rendavia.mticket.fragment.PurchaseRetryListener;
import de.rendavia.mticket.fragment.context.CartContext;
import de.rendavia.mticket.fragment.context.CartContextProvider;
import de.rendavia.mticket.fragment.context.CartContextStorage;
import de.rendavia.mticket.fragment.customerdata.CustomerDataFragment;
import de.rendavia.mticket.fragment.login.purchase.PurchaseConfirmationLoginFragment;
import de.rendavia.mticket.fragment.ticketlist.TicketListTabId;
import de.rendavia.mticket.fragment.web.information.ViewInformationFragment;
import de.rendavia.mticket.fragment.web.interaction.BrowserInteractionFragment;
import de.rendavia.mticket.helper.AuthorizationChecker;
import de.rendavia.mticket.util.ProgressDialogs;
import de.rendavia.mticket.internal.TickeosLibraryManager;
import de.rendavia.mticket.model.PaymentProvider;
import de.rendavia.mticket.model.product.Attribute;
import de.rendavia.mticket.model.product.CustomerCredit;
import de.rendavia.mticket.model.buy.Cart;
import de.rendavia.mticket.model.buy.ProductBuyInfo;
import de.rendavia.mticket.model.cart.CartPriceRequestBody;
import de.rendavia.mticket.model.cart.CartPriceResponse;
import de.rendavia.mticket.model.cart.CartProduct;
import de.rendavia.mticket.model.credit.CreditEntry;
import de.rendavia.mticket.model.customer.CustomerFieldConfig;
import de.rendavia.mticket.model.error.ErrorDetail;
import de.rendavia.mticket.model.message.InAppMessage;
import de.rendavia.mticket.model.payment.PaymentMethod;
import de.rendavia.mticket.model.payment.app.AppPaymentData;
import de.rendavia.mticket.model.location.Place;
import de.rendavia.mticket.credit.CreditPeer;
import de.rendavia.mticket.storage.location.LocationDao;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.request.buy.BuyRequestCall;
import de.rendavia.mticket.sharedprefs.MobileShopAuthType;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.MobileShopPrefs;
import de.rendavia.mticket.sharedprefs.MobileShopSession;
import de.rendavia.mticket.tracking.TrackerRegistry;
import de.rendavia.mticket.tracking.TrackingCart;

import app.timetable.LoginListener;
import app.timetable.ErrorResult;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Abstract base that drives the purchase flow for its subclasses. They can hook into each request
 * through onPreRequest and onPostRequest, and must set mInlineMessagePanel before the message
 * callbacks refresh the message views.
 */
public abstract class BaseCartFragment extends TickeosBaseFragment implements PurchaseRetryListener, MessageNotifier, TicketDownloadListener {

    /**
     * REQUEST- & RESULT CODES
     */

    /*
     * Buy Request
     */
    private static final int REQUEST_BROWSER_BUY = 24;
    /**
     * Used as the target request code for both browser paths in handleBrowserData. In
     * onActivityResult this code first has its done URI removed from the activity, whatever the
     * result code is.
     */
    protected static final int REQUEST_BUY_BY_DONE_URL = 27;
    /**
     * The customer-data screen and the payment-parameter screen use these two codes.
     * onActivityResult treats both the same way: on RESULT_OK the returned extras bundle is handed
     * to retryBuyRequest.
     */
    private static final int REQUEST_BUY_CUSTOMER_DATA_MISSING = 25;
    private static final int REQUEST_PAYMENT_PARAMETER = 26;
    /**
     * onActivityResult takes no action for this code, and the result does not reach super either.
     */
    protected static final int REQUEST_MOBILEPAY_PAYMENT = 28;
    public static final int REQUEST_GOOGLE_PAY = 29;
    public static final int REQUEST_FIRST_SUB = 30;

    /* **************************************************************************** */
    /**
     * PRIVATE FIELDS
     */

    private static final String TAG = "BaseCartFragment";

    /*
     * Argument Keys
     */
    private static final String KEY_REQUEST_PENDING = BaseCartFragment.class.getName() + ".REQUEST_PENDING";
    /**
     * KEY_REQUEST_PENDING and this key are written only when a buy request is running at save
     * time. onViewCreated resumes the request only when both are present.
     */
    private static final String KEY_BUY_REQUEST_BODY = BaseCartFragment.class.getName() + ".BUY_REQUEST_BODY";

    /**
     * The key is built from ProductListFragment's class name, not from this class, so it shares
     * that class's key prefix.
     */
    private static final String ARG_PAGE = ProductListFragment.class.getName() + ".PAGE";

    /**
     * When the fragment arguments hold a Parcelable under this key, getCartContextProvider uses it
     * instead of the global CartContextStorage.
     */
    protected static final String ARG_CART_CONTEXT = BaseCartFragment.class.getName() + ".CART_CONTEXT";

    /*
     * Extras
     */
    private static final String EXTRA_BUY_BODY = BaseCartFragment.class.getName() + ".BUY_BODY";
    /**
     * EXTRA_BUY_BODY holds the Cart inside the extras Bundle that is attached under EXTRA_EXTRAS
     * to every sub-screen. retryBuyRequest reads the cart back from that same key.
     */
    private static final String EXTRA_BUY_CONTEXT = BaseCartFragment.class.getName() + ".BUY_CONTEXT";

    /**
     * Set to true only when a browser payment URI is handed to the activity in handleBrowserData.
     * This class never resets it; it is public so that other code can read it.
     */
    public boolean mSaveTempCartPriceResponse;
    /*
     * Services
     */
    private RequestTask<ProductBuyInfo> mRequestHandler;
    /*
     * Session Data
     */
    private Cart mBuyRequestBody;

    /*
     * Error Handling
     */
    PurchaseErrorHandler mErrorHandler;
    /**
     * Subclasses assign this panel. upDateMessagesView uses it without a null check, while
     * notifyMessageInlineDialogCancelClick does check it.
     */
    protected LinearLayout mInlineMessagePanel;
    /**
     * Created lazily and then kept, so the launch-message dialog is always shown through the same
     * manager.
     */
    private MessageDialogManager mLaunchMessageDialog;

    /* **************************************************************************** */
    /**
     * LIFECYCLE HANDLING - Fragment State
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogCat.v(TAG, "onCreate() this=" + this);
        // Without this call onPrepareOptionsMenu is never invoked, and the cart icon and its item
        // count would not be shown.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A recreated fragment restarts the purchase that onSaveInstanceState cancelled, so the
        // request is not lost when the fragment is rebuilt.
        if (savedInstanceState != null) {
            // Restoring resumable request
            boolean requestPending = savedInstanceState.getBoolean(KEY_REQUEST_PENDING, false);
            // Both the pending flag and the cart must be present. The flag alone, or a cart left
            // over without a running request, starts nothing.
            if (requestPending && savedInstanceState.containsKey(KEY_BUY_REQUEST_BODY)) {
                Cart buyRequestBody = savedInstanceState.getParcelable(KEY_BUY_REQUEST_BODY);

                // The cart goes through executeBuyRequest again rather than straight to
                // fireOrRefireBuyRequest. So the login, payment and missing-product checks run
                // once more, and the progress UI is set up again.
                executeBuyRequest(this.getCartContextProvider(), buyRequestBody);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only invalidate options menu if there is already a cart
        if (getGlobalCartContext().getCartPriceRequestBody() != null) {
            // Invalidating the menu triggers onPrepareOptionsMenu, which then decides again
            // whether the cart icon is visible.
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void onPause() {
        // The global cart is persisted on every pause, before super, so edits survive the app
        // being put in the background.
        CartContextStorage.getInstance(getContext()).saveCart();
        super.onPause();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A running request is cancelled and its cart stored, and onViewCreated re-executes that
        // cart after recreation. When no request is running nothing is stored, so nothing resumes.
        if (mRequestHandler != null && mRequestHandler.isRunning()) {
            mRequestHandler.cancel();
            outState.putBoolean(KEY_REQUEST_PENDING, true);
            outState.putParcelable(KEY_BUY_REQUEST_BODY, mBuyRequestBody);
        }
        super.onSaveInstanceState(outState);
    }


    /**
     * LIFECYCLE HANDLING - Menu Items
     */

    @SuppressLint("ResourceType")
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The cart menu item is optional. Screens whose menu lacks it skip all cart handling.
        MenuItem cartItem = menu.findItem(R.id.action_cart);
        if (cartItem != null) {
            CartPriceRequestBody cartPriceRequestBody = getGlobalCartContext().getCartPriceRequestBody();
            // The icon shows only when the cart is enabled, the user is logged in, a priced cart
            // exists, and that cart has products or unsaved changes. For example, an empty cart
            // that has changes shows the icon but does not update the count text.
            if (BackendManager.getInstance().isCartEnabled() && MobileShopSession.isLoggedIn(getActivity()) && cartPriceRequestBody != null && (!cartPriceRequestBody.getCart().getCartProducts().isEmpty() || cartPriceRequestBody.getCart().hasChanges())) {
                View cartItemView = cartItem.getActionView();

                // Update amount of items in cart
                TextView amountText = (TextView) cartItemView.findViewById(R.id.tickeos_menu_item_cart_quantity);
                if (amountText != null && !cartPriceRequestBody.getCart().getCartProducts().isEmpty()) {
                    // The badge text is the product count, and the TalkBack description uses the
                    // plural resource with that same count as both the quantity and the format
                    // argument.
                    amountText.setText(String.valueOf(cartPriceRequestBody.getCart().getCartProducts().size()));
                    cartItemView.setContentDescription(getContext().getResources().getQuantityString(R.plurals.tickeos_talkback_cart_menu, cartPriceRequestBody.getCart().getCartProducts().size(), cartPriceRequestBody.getCart().getCartProducts().size()));
                }
                // A menu item with a custom action view does not route its clicks to
                // onOptionsItemSelected by itself, so the click is forwarded by hand.
                cartItemView.setOnClickListener(v -> BaseCartFragment.this.onOptionsItemSelected(cartItem));
                cartItem.setVisible(true);
            } else {
                cartItem.setVisible(false);
            }
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_cart) {
            // The cart item always opens or returns to the summary screen and consumes the event.
            showSummaryFragment();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_BROWSER_BUY) {
            if (resultCode == Activity.RESULT_OK) {
                // The browser screen returns the extras bundle it was given under EXTRA_EXTRAS.
                // That bundle carries the cart to resend.
                Bundle extras = data.getParcelableExtra(EXTRA_EXTRAS);
                retryBuyRequest(extras);
                return;
            }
        } else if (requestCode == REQUEST_BUY_BY_DONE_URL) {
            // The done URI is removed before the result code is checked, so a cancelled browser
            // payment also clears it.
            mActivity.removeDoneUri(data);
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getParcelableExtra(EXTRA_EXTRAS);
                // A buy-data bundle set by the activity under EXTRA_BUY_DATA takes precedence.
                // Otherwise the extras bundle attached to the result is used.
                retryBuyRequest(data.getBundleExtra(de.rendavia.mticket.TickeosActivity.EXTRA_BUY_DATA) != null ? data.getBundleExtra(de.rendavia.mticket.TickeosActivity.EXTRA_BUY_DATA) : bundle);
                return;
            }
        } else if ((requestCode == REQUEST_BUY_CUSTOMER_DATA_MISSING)
                || (requestCode == REQUEST_PAYMENT_PARAMETER)) {
            if (resultCode == Activity.RESULT_OK) {
                // For a result other than RESULT_OK, none of these three branches retries. The
                // method ends without calling super.
                Bundle extras = data.getParcelableExtra(EXTRA_EXTRAS);
                retryBuyRequest(extras);
                return;
            }
        } else {
            if (requestCode == REQUEST_MOBILEPAY_PAYMENT) {
                // nothing to do
            } else if (requestCode == REQUEST_GOOGLE_PAY) {
                getContext();
                return;
            } else {
                // Only request codes not used by this class are passed on to the superclass.
                super.onActivityResult(requestCode, resultCode, data);
            }
        }

    }

    /**
     * Both extras and the Cart inside them must be present, because the method dereferences each
     * without a check.
     */
    private void retryBuyRequest(Bundle extras) {
        Cart buyRequest = extras.getParcelable(EXTRA_BUY_BODY);

        // The 3 is only an initial capacity, and the map grows as PaymentUtils adds entries. The
        // values are the parameters stored for the context's current payment method.
        Map<String, String> filledPaymentFields = new HashMap<>(3);
        PaymentUtils.addPaymentParameters(mActivity, getCartContextProvider().getCartContext().getPayment(), filledPaymentFields);

        // The collected fields are written into the cart before resending. This lets
        // isPaymentInitRequired find the values it checks for.
        buyRequest.fillPaymentFields(filledPaymentFields);

        // The retry goes through the full executeBuyRequest checks, not straight to the network
        // call.
        executeBuyRequest(getCartContextProvider(), buyRequest);
    }


    /* **************************************************************************** */
    /**
     * SUBCLASS HOOKS
     */

    protected void onPreRequest() {
    }

    /**
     * Called from onStopped of every RequestTask, after the progress UI is hidden. onPreRequest is
     * called when each request is fired and also in onPrePurchaseRetry.
     */
    protected void onPostRequest() {
    }


    /* **************************************************************************** */
    /**
     * HELPER METHODS
     */

    private CartPriceRequestBody getCartPriceRequestBody() {
        // The getters below return null when there is no provider. The matching setters
        // dereference the provider directly.
        if (getCartContextProvider() == null) {
            return null;
        } else {
            return getCartContextProvider().getCartContext().getCartPriceRequestBody();
        }
    }

    private void setCartPriceRequestBody(CartPriceRequestBody value) {
        getCartContextProvider().getCartContext().setCartPriceRequestBody(value);
    }

    private CartPriceResponse getCartPriceResponse() {
        if (getCartContextProvider() == null) {
            return null;
        } else {
            return getCartContextProvider().getCartContext().getCartPriceResponse();
        }
    }

    private void setCartPriceResponse(CartPriceResponse value) {
        // Unlike the other setters, the price response is stored together with a Context.
        getCartContextProvider().getCartContext().setCartPriceResponse(value, getContext());
    }

    protected PaymentMethod getPayment() {
        if (getCartContextProvider() == null) {
            return null;
        } else {
            return getCartContextProvider().getCartContext().getPayment();
        }
    }

    private void setPayment(PaymentMethod value) {
        getCartContextProvider().getCartContext().setPayment(value);
    }

    private MobileShopAuthType getCartAuthType() {
        if (getCartContextProvider() == null) {
            return null;
        } else {
            return getCartContextProvider().getCartContext().getAuthType();
        }
    }

    private void setCartAuthType(MobileShopAuthType value) {
        getCartContextProvider().getCartContext().setAuthType(value);
    }

    /* **************************************************************************** */
    /**
     * PUBLIC METHODS
     */
    public void initPayment(CartContextProvider cartContextProvider, Cart requestBody) {
        PaymentMethod payment = cartContextProvider.getCartContext().getPayment();
        CartPriceResponse cartPriceResponse = cartContextProvider.getCartContext().getCartPriceResponse();

        // Only the payment method with this id is handled. For any other method this method has no
        // effect.
        if (payment != null && "logpay_wallet_google_pay".equals(payment.getId())) {
            if (payment.getError() != null) {
                getContext();
                final String message = getString(R.string.tickeos_payment_failed_googlepay);
                ErrorDialog.buildErrorDialogWithText(getContext(), message).show();
                // Error dialogs in this class are paired with a tracking error event in the
                // "global" category that carries the same message.
                TrackerRegistry.getInstance().trackErrorEvent("global", message);
                return;
            }
            final String message = getString(R.string.tickeos_payment_failed_googlepay);
            ErrorDialog.buildErrorDialogWithText(getContext(), message).show();
            TrackerRegistry.getInstance().trackErrorEvent("global", message);
        }

    }

    /**
     * Returns true only for the payment method with this id, and only when some attribute key of
     * some customer credit has no non-null value in the cart's payment fields. Example: credit
     * items with keys a and b and fields {a=x} give true; {a=x, b=y} gives false.
     */
    protected boolean isPaymentInitRequired(CartContextProvider cartContextProvider, Cart requestBody) {
        PaymentMethod payment = cartContextProvider.getCartContext().getPayment();
        Map<String, String> paymentFields = requestBody.getPaymentFields();

        LogCat.v(TAG, "isPaymentInitRequired payment=" + payment + " filledPaymentFields=" + paymentFields);

        if (payment != null && "logpay_wallet_google_pay".equals(payment.getId())) {
            for (CustomerCredit customerCredit : payment.getCustomerCredits()) {
                for (Attribute attribute : customerCredit.getItems()) {
                    if (!paymentFields.containsKey(attribute.getKey()) || paymentFields.get(attribute.getKey()) == null) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public void executeBuyRequest(CartContextProvider cartContextProvider, Cart buyRequest) {
        // A cart with no products is rejected with an exception rather than being sent.
        if (buyRequest.getProducts().size() <= 0)
            throw new IllegalArgumentException("Missing products in buy request");

        // Because && binds tighter than ||, confirmation is needed in two cases. The first is an
        // AUTHORIZATION or USER_PASSWORD type with an unconfirmed purchase. The second is an
        // AUTHORIZATION type without a valid authorization. In either case the login screen takes
        // over, carrying the provider and the cart.
        MobileShopAuthType type = cartContextProvider.getCartContext().getAuthType();

        // check if the purchase needs to be confirmed by a login first
        if (((type == MobileShopAuthType.AUTHORIZATION) || (type == MobileShopAuthType.USER_PASSWORD)) && !MobileShopSession.isConfirmedPurchase(getContext()) || (type == MobileShopAuthType.AUTHORIZATION && !AuthorizationChecker.isAuthorized(getContext()))) {

            //Authentication required
            startFragment(new PurchaseConfirmationLoginFragment(cartContextProvider, buyRequest), null);
            return;
        }

        // When payment setup is still needed, the request is not sent. initPayment handles the
        // next step instead.
        if (isPaymentInitRequired(cartContextProvider, buyRequest)) {
            initPayment(cartContextProvider, buyRequest);
            return;
        }

        // The server reported products that are no longer available. The summary is reloaded if it
        // exists and the priced cart has changed entries, and then a non-cancellable dialog pops
        // the back stack. This step needs a non-null CartPriceRequestBody in the given context.
        if (buyRequest.getMissingProductCount() > 0) {
            // If summary page exists, re-fetch the list.
            if (cartContextProvider.getCartContext().getCartPriceRequestBody().getChangedCount() > 0 && getEosFragmentManager().findFragment("SummaryFragment") != null) {
                SummaryFragment fragment = (SummaryFragment) getEosFragmentManager().findFragment("SummaryFragment");
                fragment.reloadCart();
            }

            new AlertDialog.Builder(getContext()).setTitle(R.string.dialog_buy_product_was_removed_title).setMessage(getContext().getResources().getString(R.string.dialog_buy_product_was_removed)).setPositiveButton(R.string.dialog_set, (dialog, which) -> {
                dialog.dismiss();
                getEosFragmentManager().popBackStack();
            }).setCancelable(false).show();
            return;
        }

        // Stored so that onSaveInstanceState can persist the cart if the fragment is destroyed
        // mid-request.
        this.mBuyRequestBody = buyRequest;

        ProgressDialogs.show(getActivity());
        // The progress views are looked up in the current view, so this must run after the view
        // exists. updateProgressBar then uses them.
        mProgressbarHorizontal = (RelativeLayout) getView().findViewById(R.id.progressbar_horizontal);
        mProgressbarText = (TextView) getView().findViewById(R.id.progressbar_text);
        updateProgressBar(true, getString(R.string.dialog_progress_wait_purchase));
        fireOrRefireBuyRequest(cartContextProvider, buyRequest);
    }

    protected void fireOrRefireBuyRequest(CartContextProvider cartContextProvider, Cart buyRequestBody) {
        LogCat.i(TAG, "fireOrRefireBuyRequest() ");

        // Set here as well because retries from the error handler enter through
        // onExecutePurchaseRetry and bypass executeBuyRequest.
        this.mBuyRequestBody = buyRequestBody;
        onPreRequest();
        BuyRequestCall buyRequestCall = new BuyRequestCall(getActivity(), buyRequestBody);
        // The call's own progress UI is turned off because this fragment shows its own dialog and
        // bar and hides them in onStopped.
        buyRequestCall.setShowProgress(false);

        // Handed to the RequestTask. For user/password or authorization sessions it logs out and
        // shows a 401 error, whose button reopens the login confirmation for the same cart. Any
        // other auth type is handed to the activity.
        final LoginListener authListener = () -> {
            MobileShopAuthType authType = MobileShopSession.getAuthType(getContext());

            if ((authType == MobileShopAuthType.USER_PASSWORD) || (authType == MobileShopAuthType.AUTHORIZATION)) {

                MobileShopSession.logout(getActivity());

                AlertDialog.Builder builder = ErrorDialog.buildErrorDialog(getActivity(), new HttpResponseStatus(401));

                builder.setNeutralButton(R.string.dialog_set, (dialog, which) -> {

                    PurchaseConfirmationLoginFragment fragment = new PurchaseConfirmationLoginFragment(cartContextProvider, buyRequestBody);
                    startFragment(fragment, null);
                });
                builder.create().show();
                TrackerRegistry.getInstance().trackErrorEvent("global", ErrorDialog.getErrorMessage(getActivity(), new HttpResponseStatus(401), null).toString());
            } else {
                mActivity.onUserAuthentificationWrong();
            }
        };
        // Created once and reused. It keeps the provider from the first call and this fragment as
        // its retry listener.
        if (mErrorHandler == null) {
            mErrorHandler = new PurchaseErrorHandler(getActivity(), cartContextProvider, this);
        }
        // Each send replaces mRequestHandler. onSaveInstanceState checks this field to decide
        // whether a request is pending.
        mRequestHandler = new RequestTask<ProductBuyInfo>(authListener, mActivity) {
            @Override
            protected void deliverResult(ProductBuyInfo result) {
                // Successful responses, including those that ask for further steps, are all routed
                // through handleProductBuyInfo.
                handleProductBuyInfo(buyRequestBody, result);
            }

            @Override
            protected void onRequestCancelled() {

                // A cancelled request opens the login confirmation with the same provider and
                // cart, so the user can confirm and send again.
                PurchaseConfirmationLoginFragment fragment = new PurchaseConfirmationLoginFragment(cartContextProvider, buyRequestBody);
                startFragment(fragment, null);
            }

            @Override
            protected void handleResponse(ErrorResult err) {
                HttpResponseStatus status = err.getResponse().getStatus();
                // The HTTP status and the cart go to PurchaseErrorHandler. It was given this
                // fragment as its PurchaseRetryListener, which lets it call
                // onStartingErrorHandling, onPrePurchaseRetry, onExecutePurchaseRetry,
                // onPurchaseCanceled and onUnhandledError.
                mErrorHandler.handleError(status, buyRequestBody);
            }


            @Override
            protected void onStopped() {
                // Runs after the request stops and pairs with onPreRequest, so subclasses can
                // restore their UI.
                ProgressDialogs.dismiss(getActivity());
                updateProgressBar(false, "");
                onPostRequest();
            }
        }.execute(buyRequestCall);
    }


    /**
     * EOS: Request - Callbacks
     */
    public void handleProductBuyInfo(Cart buyRequest, ProductBuyInfo result) {
        // The progress UI is hidden here too, because the branches below may open new screens
        // before onStopped runs.
        ProgressDialogs.dismiss(getActivity());
        updateProgressBar(false, "");

        // The purchase confirmation is cleared unless an app or browser step still follows. So a
        // later purchase with a login auth type has to be confirmed again.
        if (!result.isBrowserRequired() && !result.isAppRequired()) {
            MobileShopSession.clearConfirmedPurchase(getActivity(), false);
        }
        // The checks run in a fixed order and only the first match applies. For example, a
        // response that asks for the browser and also has errors opens the browser.
        if (result.isAppRequired()) {
            handleAppData(result.getAppData(), result);
        } else if (result.isBrowserRequired()) {
            handleBrowserData(result.getBrowserData(), buyRequest);
        } else if (result.getPaymentMethod() != null) {
            addPayment(result.getPaymentMethod(), buyRequest);

        } else if (result.hasFieldErrors() || result.hasDisplayErrors() || result.hasInlineErrors()) {

            // Product, account and inline errors are merged into one list. A persistent provider
            // shows them on the summary screen; a non-persistent (quick checkout) provider shows
            // them on the product screen.
            ArrayList<ErrorDetail> list = new ArrayList<>();
            list.addAll(result.getProductErrorList());
            list.addAll(result.getAccountErrors());
            list.addAll(result.getInlineErrors());
            if (getCartContextProvider().isPersistent()) handleRegularPurchase(list);
            else handleQuickCheckout(list);

        } else if (result.hasProductErrors()) {
            handleProductErrors(result);

        } else if (result.hasAccountErrors()) {
            // Reached only when there are no field, display or inline errors, so account errors
            // alone lead to the customer-data screen.
            handleAccountErrors(buyRequest, result);


        } else if (result.getPurchaseResult() != null && result.getPurchaseResult().isSuccess()) {

            //Purchase finished
            trackPurchaseFinished(buyRequest);
            // The payment is read from the cart context here, so this must happen before
            // clearGlobalCartContext wipes that context a few steps later.
            storePaymentLocally();
            saveLocation(buyRequest);
            handleAnonymousPurchase(buyRequest);
            choseTabToShowFromTicketValidityBegin(result);
            clearGlobalCartContext();
            // After success the whole back stack is cleared, and no purchase screen stays
            // reachable.
            mActivity.getEosFragmentManager().clearBackStack();

            // Notify integrator
            TickeosLibraryManager.notifyPurchaseFinished();
        } else {
            // Covers a response with no purchase result, or one that is not marked as a success.
            handleUnknownError();
        }


    }

    private void storePaymentLocally() {

        PaymentMethod paymentMethod = getPayment();
        if (paymentMethod != null) {
            // The purchased payment method becomes the default in the quick-checkout preferences.
            PaymentPreferenceHolder prefHolder = new PaymentPreferenceHolder(new QuickCheckoutPreferences(getContext()));
            prefHolder.setDefaultPayment(paymentMethod);
        }

    }

    private void handleUnknownError() {
        // Status -1 yields the generic error text from ErrorDialog, both for the dialog and for
        // the tracked message.
        ErrorDialog.buildErrorDialog(getActivity(), new HttpResponseStatus(-1)).show();
        TrackerRegistry.getInstance().trackErrorEvent("global", ErrorDialog.getErrorMessage(getActivity(), new HttpResponseStatus(-1), null).toString());
    }

    private void choseTabToShowFromTicketValidityBegin(ProductBuyInfo result) {
        if (getActivity() != null) {
            // A ticket with a validity begin makes the VALID tab the next active tab in the ticket
            // list. Without one, the stored tab is left as it is.
            if (result.getPurchaseResult().getTicketValidityBegin() != null) {
                MobileShopPrefs.putInt(getActivity(), MobileShopPrefKey.LAST_ACTIVE_TAB, Integer.valueOf(TicketListTabId.VALID.toInt()));
            }

            // Adding newly bought tickets to database
            new CreditPeer(getActivity(), DatabaseProvider.getInstance(getActivity()), BackendManager.getInstance().getKey()).replaceList(result.getTickets());
        }
    }

    private void handleAnonymousPurchase(Cart buyRequest) {
        if (BackendManager.getInstance().isAnonymousAllowed()) {
            BackendManager.getInstance();
        }
    }

    private void trackPurchaseFinished(Cart buyRequest) {
        if (getContext() != null) {
            // The sale event is built from the purchased cart. It is skipped when the fragment is
            // detached.
            TrackerRegistry.getInstance().trackSaleEvent(getString(R.string.tickeos_tracking_sale_event_purchase_finished), TrackingCart.getTrackingCartFromCart(buyRequest, getContext()));
        }
    }

    private void saveLocation(Cart buyRequest) {
        if (getActivity() != null) {
            LocationDao placePeer = new LocationDao(getActivity(), DatabaseProvider.getInstance(getActivity()));

            Collection<CartProduct> cartProducts = buyRequest.getProducts();

            // Places get falling sort orders, starting at the server time, so that places from
            // this purchase sort by recency. Example: time T, product 1 with start, end and one
            // intermediate stop gives T, T-1, T-2; product 2's start gets T-3.
            long timestamp = ServerTime.getServerTimeMillis(placePeer.getContext());
            final List<Place> placesToInsert = new ArrayList<>();

            for (CartProduct cartProduct : cartProducts) {

                List<Place> timetablePlaces = new ArrayList<>();

                Place startPlace = cartProduct.getStartPlace();
                if (startPlace != null) {
                    timetablePlaces.add(startPlace);
                }
                Place endPlace = cartProduct.getEndPlace();
                if (endPlace != null) {
                    timetablePlaces.add(endPlace);
                }

                List<Place> intermediatePlaces = cartProduct.getIntermediatePlaces();
                if (intermediatePlaces != null && intermediatePlaces.size() > 0) {
                    timetablePlaces.addAll(intermediatePlaces);
                }

                for (Place timetablePlace : timetablePlaces) {
                    // Null entries from the intermediate list are skipped and use up no sort
                    // value.
                    if (timetablePlace != null) {
                        timetablePlace.setSortOrder(timestamp);
                        placesToInsert.add(timetablePlace);
                        timestamp--;
                    }
                }
            }

            // All places are saved in one call after the loop, and only while an activity is
            // present.
            placePeer.saveAll(placesToInsert);
        }
    }

    private void handleAccountErrors(Cart buyRequest, ProductBuyInfo result) {
        // The customer-data screen gets the account errors and the customer field configuration
        // from the response. Its result comes back under REQUEST_BUY_CUSTOMER_DATA_MISSING.
        CustomerFieldConfig customerDataInfo = new CustomerFieldConfig(result.getCustomerData());

        ArrayList<ErrorDetail> missingAccountErrorList = new ArrayList<>(result.getAccountErrors());
        CustomerDataFragment fragment = new CustomerDataFragment(missingAccountErrorList, customerDataInfo);
        fragment.setTargetFragment(this, REQUEST_BUY_CUSTOMER_DATA_MISSING);
        Bundle extras = new Bundle();

        // The cart travels in the screen's arguments under EXTRA_EXTRAS. onActivityResult later
        // reads a bundle under that same key from the result data.
        putBuyData(buyRequest, extras);
        ((TickeosBaseFragment) fragment).initArguments().putParcelable(EXTRA_EXTRAS, extras);
        startFragment(fragment, null);
    }

    private void handleProductErrors(ProductBuyInfo result) {
        Fragment productFragment = mActivity.getEosFragmentManager().findFragment("ProductFragment");

        if (productFragment != null) {
            ProductFragment productFragmentTmp = (ProductFragment) productFragment;
            // The back stack is popped to the existing product screen before its errors are set.
            // Without a product screen the errors are not shown anywhere.
            mActivity.getEosFragmentManager().popBackStackByTag("ProductFragment");
            ((ProductFragment) productFragmentTmp).setErrorDetails(result.getProductErrors());
        }
    }

    private void handleQuickCheckout(ArrayList<ErrorDetail> list) {
        Fragment productFragment = mActivity.getEosFragmentManager().findFragment("ProductFragment");

        if (productFragment != null) {
            ProductFragment productFragmentTmp = (ProductFragment) productFragment;
            // Errors are set first. The back stack is popped only when the product screen is not
            // already visible.
            productFragmentTmp.setErrorDetails(list);
            if (!(productFragment.isVisible())) {
                mActivity.getEosFragmentManager().popBackStackByTag("ProductFragment");
            }
        }
    }

    private void handleRegularPurchase(ArrayList<ErrorDetail> list) {
        Fragment summaryFragment = mActivity.getEosFragmentManager().findFragment("SummaryFragment");

        if (summaryFragment != null) {
            SummaryFragment summaryFragmentTmp = (SummaryFragment) summaryFragment;
            // The contact errors are stored on the summary screen. If it is visible they are
            // applied at once; otherwise the stack is popped back to it.
            summaryFragmentTmp.storeContactData(list);
            if (summaryFragmentTmp.isVisible()) {
                ((SummaryFragment) summaryFragmentTmp).applyContactData();
                return;
            }
            mActivity.getEosFragmentManager().popBackStackByTag("SummaryFragment");
        } else {
            LogCat.w(TAG, "handleProductBuyInfo: summary fragment not found to display errors");
            // With no summary screen present, a new one is created that already holds the errors
            // and is started under the "SummaryFragment" tag.
            summaryFragment = new SummaryFragment();
            (( SummaryFragment) summaryFragment).storeContactData(list);
            startFragment(summaryFragment, "SummaryFragment");
        }
    }

    protected void putBuyData(Cart buyRequestB, Bundle extras) {
        // Writes the cart under the key that retryBuyRequest reads. showPaymentParameterFragment
        // writes the same key directly.
        extras.putParcelable(EXTRA_BUY_BODY, buyRequestB);
    }


    // Get Summary fragment and show it
    public void showSummaryFragment() {
        // When this screen was opened from the summary, popping returns to it. An existing summary
        // lower in the stack is popped to by tag; otherwise a new summary is shown.
        if (getTargetFragment() instanceof SummaryFragment) {
            getEosFragmentManager().popBackStack();

        } else {
            if (mActivity.getEosFragmentManager().findFragment("SummaryFragment") != null) {
                mActivity.getEosFragmentManager().popBackStackByTag("SummaryFragment");
            } else {
                mActivity.getEosFragmentManager().showFragment(new SummaryFragment(), "SummaryFragment");
            }
        }
    }

    public void handleBrowserData(PaymentProvider browserData, Cart buyRequest) {
        Bundle extras = new Bundle();
        putBuyData(buyRequest, extras);
        // A browser-type provider is handed to the activity only when the cart has a browser URI.
        // This also marks mSaveTempCartPriceResponse.
        if ("browser".equals(browserData.getType())) {
            if (browserData.getRedirectData() != null) {
                getContext();
                browserData.getRedirectData();
            }
            Uri uri = buyRequest.getBrowserUri();
            // Start browser
            if (uri != null) {
                mActivity.putBrowserData(uri, this, REQUEST_BUY_BY_DONE_URL, extras);
                mSaveTempCartPriceResponse = true;
            }
            Uri.parse(browserData.getUrl());
            LogCat.e("CustomtabsAccessor", "startBrowser: not available on this build");
        } else {
            // The redirect URL is built with REQUEST_BROWSER_BUY, while the in-app browser screen
            // targets REQUEST_BUY_BY_DONE_URL. Both paths therefore come back through the done-URL
            // branch of onActivityResult.
            Uri uri = mActivity.generateRedirectUrl(browserData, BaseCartFragment.this, REQUEST_BROWSER_BUY, buyRequest);
            String headLine = getString(R.string.headline_payment_list);

            // The in-app browser gets the redirect URL, tracking page name, auth flag and the
            // payment list headline, plus the extras with the cart.
            BrowserInteractionFragment fragment = new BrowserInteractionFragment(uri.toString(), browserData.getRedirectUrl(), browserData.getTrackingPageName(), headLine, browserData.isAuthRequired());

            ((TickeosBaseFragment) fragment).initArguments().putParcelable(EXTRA_EXTRAS, extras);
            fragment.setTargetFragment(this, REQUEST_BUY_BY_DONE_URL);
            mActivity.getEosFragmentManager().showFragment(fragment, "BrowserInteractionFragment");
        }
    }

    protected void handleAppData(AppPaymentData data, ProductBuyInfo result) {
        if ("mobile_pay".equals(data.getType())) {

        } else if ("google_pay".equals(data.getType())) {
            getContext();
        }
    }

    private void addPayment(PaymentMethod paymentMethod, Cart buyRequest) {
        // A locked payment method stops the flow silently, with no dialog.
        if (paymentMethod.isLocked()) {
            return;
        }

        if (paymentMethod.hasParameters()) {
            // A payment method that has parameters opens the parameter screen. Without parameters
            // there is nothing to ask for, and a generic error is shown.
            showPaymentParameterFragment(paymentMethod, buyRequest);
        } else {
            String message = getString(R.string.error_unknown_error_occured);
            ErrorDialog.buildErrorDialogWithText(getContext(), message).show();
            TrackerRegistry.getInstance().trackErrorEvent("global", message);

        }
    }

    private void showPaymentParameterFragment(PaymentMethod paymentMethod, Cart buyRequest) {
        PaymentParameterFragment fragment = new PaymentParameterFragment(paymentMethod, buyRequest);
        Bundle extras = new Bundle();
        extras.putParcelable(EXTRA_BUY_BODY, buyRequest);
        (fragment).initArguments().putParcelable(EXTRA_EXTRAS, extras);
        // The parameter screen's result comes back under REQUEST_PAYMENT_PARAMETER and is retried
        // with the cart stored in its extras.
        fragment.setTargetFragment(this, REQUEST_PAYMENT_PARAMETER);
        getEosFragmentManager().showFragment(fragment, "PaymentParameterFragment");
    }

    /* **************************************************************************** */

    public void onMobilePayResultSuccess(String appOrderId, String appTransactionId, String payload, BigDecimal myBigDecimal, Intent data) {
        // The Intent must carry the extras bundle under EXTRA_EXTRAS, because retryBuyRequest
        // reads the cart from it.
        Bundle extras = data.getParcelableExtra(EXTRA_EXTRAS);
        retryBuyRequest(extras);
    }

    public void onMobilePayResultCancel() {
    }

    public void onMobilePayResultFailure(final int errorCode, final String errorMessage, String payload) {
        // The failure message is shown as given and tracked. The error code and payload are not
        // evaluated.
        AlertDialog.Builder builder = ErrorDialog.buildErrorDialogWithText(getContext(), errorMessage);
        builder.create().show();
        TrackerRegistry.getInstance().trackErrorEvent("global", errorMessage);
    }

    public boolean hasOnlyCreditsInCard() {

        List<CartProduct> queryResult = new ArrayList<>();
        ArrayList<CreditEntry> creditEntries = new ArrayList<>();

        CreditPeer creditPeer = new CreditPeer(getActivity(), DatabaseProvider.getInstance(getActivity()), BackendManager.getInstance().getKey());
        // All stored credits are loaded. The cart is checked only when at least one exists.
        creditEntries.addAll(creditPeer.queryAll(null, true, null));

        if (!creditEntries.isEmpty()) {
            // The priced cart must exist at this point. Each cart product whose product id equals
            // a stored credit id is collected.
            List<CartProduct> cartProducts = getCartPriceRequestBody().getCart().getCartProducts();

            for (CreditEntry creditEntry : creditEntries) {
                for (CartProduct cartProduct : cartProducts) {
                    if (cartProduct.getProductId().equals(creditEntry.getId())) {
                        queryResult.add(cartProduct);
                    }
                }
            }

            // True when the number of matches equals the cart size. An empty cart with stored
            // credits gives 0 == 0 and returns true; with no stored credits the result is always
            // false.
            if (queryResult.size() == cartProducts.size()) {
                return true;
            }
        }

        return false;
    }


    @Override
    public void onStartingErrorHandling() {
        // When error handling starts, the navigation button is re-enabled and all progress UI is
        // hidden.
        getNavigationController().setButtonEnabled(true);
        updateProgressBar(false, "");
        ProgressDialogs.dismiss(getActivity());
    }

    @Override
    public void onUnhandledError(HttpResponseStatus status) {
        // Errors that PurchaseErrorHandler does not handle go to the activity's general error
        // handling.
        mActivity.onErrorOccurred(status);
    }

    @Override
    public void onPrePurchaseRetry() {
        // Sets up the same progress UI as executeBuyRequest before the error handler resends
        // through onExecutePurchaseRetry.
        ProgressDialogs.show(getActivity());
        updateProgressBar(true, getString(R.string.dialog_progress_wait_purchase));
        onPreRequest();
    }

    @Override
    public void onExecutePurchaseRetry(CartContextProvider cartContextProvider, Cart buyBody) {
        // The resend skips the checks in executeBuyRequest.
        fireOrRefireBuyRequest(cartContextProvider, buyBody);
    }

    @Override
    public void onPurchaseCanceled() {
        updateProgressBar(false, "");
        ProgressDialogs.dismiss(getActivity());

        // Notify integrator
        TickeosLibraryManager.notifyPurchaseInterrupted();
        clearGlobalCartContext();
        mActivity.getEosFragmentManager().clearBackStack();
    }

    public CartContextProvider getCartContextProvider() {
        // A provider in the arguments wins. Otherwise the global storage singleton serves as the
        // provider.
        if ((getArguments() != null) && getArguments().containsKey(ARG_CART_CONTEXT)) {
            return (CartContextProvider) getArguments().getParcelable(ARG_CART_CONTEXT);
        }
        return CartContextStorage.getInstance(getContext());
    }

    public CartContext getGlobalCartContext() {
        // Always the global context, even when the arguments hold another provider. onStart and
        // onPrepareOptionsMenu read it for the menu icon.
        return CartContextStorage.getInstance(getContext()).getCartContext();
    }

    public void clearGlobalCartContext() {
        // Clears the global cart only, not any context passed in the arguments.
        CartContextStorage.getInstance(getContext()).clearCart();
    }

    @Override
    public void notifyMessageInlineDialogCancelClick() {
        if (mInlineMessagePanel != null) {
            // Hides the inline message panel when its cancel action is clicked.
            mInlineMessagePanel.setVisibility(View.GONE);
        }
    }

    @Override
    public void notifyMessageOpenWebLinkClicked(String link) {
        if (link != null) {
            // Opening a web link needs a TickeosActivity for its fragment manager. Any other host
            // throws.
            if (!(this.getActivity() instanceof TickeosActivity)) {
                throw new IllegalStateException("Couldn't perform Action without TickeosActivity");
            }
            TickeosActivity activity = (TickeosActivity) this.getActivity();

            String headline = activity.getResources().getString(R.string.headline_information);

            // The link is shown inside the app in a ViewInformationFragment titled with the
            // information headline.
            ViewInformationFragment viewInformationFragment = new ViewInformationFragment(link, headline);

            activity.getEosFragmentManager().replaceFragment(viewInformationFragment, null, true, "ViewInformationFragment");
        } else {
            Toast.makeText(this.getContext(), "Link Uri ERROR", Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    public void notifyMessageOpenStoreLinkClicked(String link) {
        if (link != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri data = Uri.parse(link);
            // Store links open outside the app through an ACTION_VIEW intent on the parsed URI.
            intent.setData(data);
            startActivity(intent);
        } else {
            Toast.makeText(this.getContext(), "Link Uri ERROR", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only the first visible inline message is shown, and the first visible launch message as a
     * dialog. mInlineMessagePanel must be set by the subclass before this runs.
     */
    protected void upDateMessagesView() {
        List<InAppMessage> inLineMessages = MessageListProvider.getInstance().getVisibleMessages(getContext(), "inline_dashboard");
        // A null or empty list hides the panel. Otherwise a new manager fills the panel with the
        // first message.
        if (inLineMessages != null && inLineMessages.size() != 0) {
            mInlineMessagePanel.setVisibility(View.VISIBLE);
            MessageDialogManager messageDialogManager = new MessageDialogManager();
            messageDialogManager.setListener(this);
            messageDialogManager.populateInlineLayout(getContext(), inLineMessages.get(0), mInlineMessagePanel);
        } else {
            mInlineMessagePanel.setVisibility(View.GONE);
        }
        // The first visible launch message is shown as a dialog; showing it again replaces the open one.
        List<InAppMessage> launchMessages = MessageListProvider.getInstance().getVisibleMessages(getContext(), "fullscreen_launch");
        if (launchMessages != null && launchMessages.size() != 0) {
            if (mLaunchMessageDialog == null) {
                mLaunchMessageDialog = new MessageDialogManager();
                mLaunchMessageDialog.setListener(this);
            }
            mLaunchMessageDialog.showDialog(getContext(), launchMessages.get(0));
        }
    }

    @Override
    public void notifyMessageFullscreenDialogCancelClick() {
    }

    @Override
    public void onMessageDownloadSuccessful() {
        // A successful download and a download with no changes both redraw the messages. A failed
        // download leaves the current views as they are.
        upDateMessagesView();
    }

    @Override
    public void onMessageDownloadFailed() {
    }

    @Override
    public void onMessageDownloadNoChanges() {
        upDateMessagesView();
    }
}
