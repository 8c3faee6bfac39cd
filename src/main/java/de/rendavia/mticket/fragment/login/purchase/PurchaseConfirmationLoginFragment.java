/*
 * Confirms a purchase by asking the user to log in again, optionally via fingerprint, and then
 * sends the buy request. The Cart and a non-persistent cart context arrive through the arguments.
 * The confirm button is rebuilt to match the payment method and price. After a successful login
 * the fragment either starts payment initialisation, warns that products were removed, or runs a
 * BuyRequestCall in a RequestTask. The int phase tracks the fingerprint step across saved state;
 * cancel, authentication and onResume all set it to 2. Buy errors go to error dialogs or a
 * PurchaseErrorHandler, which calls back through the retry listener methods to refire the request
 * or abandon the purchase.
 */
package de.rendavia.mticket.fragment.login.purchase;

import app.timetable.R;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import de.rendavia.mticket.BaseCartFragment;
import de.rendavia.mticket.ErrorDialog;
import de.rendavia.mticket.PaymentAvailabilityResolver;
import de.rendavia.mticket.RequestTask;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.buyticket.summary.SummaryFragment;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.common.PriceFormatter;
import de.rendavia.mticket.fragment.PurchaseErrorHandler;
import de.rendavia.mticket.fragment.PurchaseRetryListener;
import de.rendavia.mticket.fragment.context.CartContextHolder;
import de.rendavia.mticket.fragment.context.CartContextProvider;
import de.rendavia.mticket.fragment.login.BaseLoginFragment;
import de.rendavia.mticket.internal.TickeosLibraryManager;
import de.rendavia.mticket.model.cart.PricedCart;
import de.rendavia.mticket.model.cart.CartPriceResponse;
import de.rendavia.mticket.model.payment.PaymentMethod;
import de.rendavia.mticket.model.buy.Cart;
import de.rendavia.mticket.model.buy.ProductBuyInfo;
import de.rendavia.mticket.request.ApiResponse;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.request.buy.BuyRequestCall;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.MobileShopPrefs;
import de.rendavia.mticket.sharedprefs.MobileShopSession;
import de.rendavia.mticket.tracking.TrackerRegistry;
import de.rendavia.mticket.util.KeyboardUtil;
import de.rendavia.mticket.util.LocaleUtil;
import de.rendavia.mticket.util.ProgressDialogs;

import app.timetable.ErrorResult;

import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.util.Objects;

/**
 * Anonymous buying is switched off, so only a logged-in user can finish the purchase.
 */
public class PurchaseConfirmationLoginFragment extends BaseLoginFragment implements DialogInterface.OnCancelListener,
                                                                                    PurchaseRetryListener,
                                                                                    FingerprintAuthListener
{
    /**
     * Keys are prefixed with the fully qualified class name so they don't clash with the base
     * class's entries in the same argument and state bundles.
     */
    private static final String ARG_REQUEST = PurchaseConfirmationLoginFragment.class.getName() + ".REQUEST";
    private static final String ARG_USERNAME = PurchaseConfirmationLoginFragment.class.getName() + ".USERNAME";
    private static final String ARG_PASSWORD = PurchaseConfirmationLoginFragment.class.getName() + ".PASSWORD";
    private static final String ARG_REMEMBER_LOGIN = PurchaseConfirmationLoginFragment.class.getName() + ".REMEMBER_LOGIN";
    private static final String ARG_PHASE = PurchaseConfirmationLoginFragment.class.getName() + ".PHASE";
    private static final String ARG_REQUEST_PENDING = PurchaseConfirmationLoginFragment.class.getName() + ".REQUEST_PENDING";
    private static final String ARG_DIALOG_STATE = PurchaseConfirmationLoginFragment.class.getName() + ".DIALOG_STATE";

    /**
     * Created lazily in onCreateView and kept across view recreation, so dialog state survives a
     * rotation.
     */
    PurchaseErrorHandler errorHandler;
    /**
     * Read from the arguments in onCreate. It is used by login success, every buy attempt and the
     * activity results.
     */
    Cart purchaseRequest;

    /**
     * Kept so onSaveInstanceState can cancel a running request and mark it for reissue.
     */
    private RequestTask<ProductBuyInfo> buyRequestTask;
    private boolean rememberLogin;
    /**
     * 0 is the initial value. A saved value of 1 makes onCreate rebuild the fingerprint UI. 2 is
     * set after cancel, authentication or any onResume. The value is saved under ARG_PHASE.
     */
    int phase = 0;

    private FingerprintAuthDialog authDialog = null;
    private BiometricPrompt biometricPrompt = null;

    public PurchaseConfirmationLoginFragment()
    {
    }

    /**
     * Stores the Cart in the arguments. The cart context is stored only when the provider is not
     * persistent and is a CartContextHolder. This lets a recreated instance, built with the no-arg
     * constructor, restore both.
     */
    public PurchaseConfirmationLoginFragment(CartContextProvider cartInfoProvider, Cart purchaseRequest) {
        this();

        // The base class may already have created an arguments bundle, so a new one is set only
        // when none exists.
        if (getArguments() == null) {
            setArguments(new Bundle());
        }

        if (!cartInfoProvider.isPersistent()) {
            if (cartInfoProvider instanceof CartContextHolder) {
                CartContextHolder ctx = (CartContextHolder) cartInfoProvider;
                getArguments().putParcelable(ARG_CART_CONTEXT, ctx);
            }
        }

        getArguments().putParcelable(ARG_REQUEST, purchaseRequest);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setTrackLoginButton(getString(R.string.tickeos_tracking_purchase_confirmation_login_button_buy));
        setTrackForgotPasswordButton(getString(R.string.tickeos_tracking_purchase_confirmation_login_button_forgot_password));
        // Restores the Cart on every creation, including recreation, before any login callback can
        // use it.
        if(getArguments() != null && getArguments().containsKey(PurchaseConfirmationLoginFragment.ARG_REQUEST))
        {
            purchaseRequest = getArguments().getParcelable(PurchaseConfirmationLoginFragment.ARG_REQUEST);
            LogCat.v(PurchaseConfirmationLoginFragment.class.getSimpleName(), "onCreate getArguments().containsKey(ARG_REQUEST)");
        }
        if (savedInstanceState != null)
        {
            phase = savedInstanceState.getInt(ARG_PHASE);
            // Only a saved phase of 1 rebuilds the fingerprint UI. On API 28 (P) and newer this is
            // a BiometricPrompt; on older versions it is a FingerprintAuthDialog that restores its
            // own saved bundle.
            if (phase == 1) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

                    BiometricPrompt.Builder builder = new BiometricPrompt.Builder(getContext());
                    builder.setTitle(getString(R.string.tickeos_msg_fingerprint));
                    // The negative-button callback runs on the main executor. requireNonNull
                    // throws with the given message when the context is null.
                    builder.setNegativeButton(getString(R.string.dialog_cancel), Objects.requireNonNull(getContext(), "Biometric prompt builder negative Button needs context. Context has been null.").getMainExecutor(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            phase = 2;
                        }
                    });

                    biometricPrompt = builder.build();
                } else {
                    FingerprintAuthDialog dialog = new FingerprintAuthDialog(getActivity(), this);
                    // This fragment listens for both authentication and cancel, so either outcome
                    // moves phase to 2.
                    dialog.setOnCancelListener(this);
                    authDialog = dialog;

                    authDialog.onRestoreInstanceState(savedInstanceState.getBundle(ARG_DIALOG_STATE));

                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The flag is set before super.onCreateView so it is already in place when the base class
        // builds the view.
        setBuyAnonEnabled(false);
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // name cannot be changed for a Transaction
        setAllowNameChange(false);

        // registration is not available in this Fragment
        hideRegisterButtons();

        PaymentMethod payMethod = getCartContextProvider().getCartContext().getPayment();
        CartPriceResponse cartPrice = getCartContextProvider().getCartContext().getCartPriceResponse();
        // Checks run in a fixed order: the Google Pay id, then the PayPal provider, then inline
        // login, then a priced cart, then a plain inline button. When there is no payment method,
        // the base class's button is kept.
        if (payMethod != null)
        {
            if (payMethod.getId().equalsIgnoreCase("logpay_wallet_google_pay")) {
                getContext();
            } else if (payMethod.getProviderName().equalsIgnoreCase("paypal")) {
                // Check PayPal Channel
                if(new PaymentAvailabilityResolver(getContext()).checkAvailability(payMethod.getAvailabilityKeys()) == 0)
                {
                    mButtonContainer.removeAllViews();
                    if(payMethod.hasLogo())
                    {
                        mButtonLogin = inflater.inflate(R.layout.tickeos_button_buy_with_paypal_logo_left, mButtonContainer, false);
                    }
                    else
                    {
                        // German uses the layout with the logo on the right; every other language
                        // uses the logo-left layout.
                        if(LocaleUtil.getLanguage(getContext().getResources()).equals("de"))
                        {
                            mButtonLogin = inflater.inflate(R.layout.tickeos_button_proceed_with_paypal_logo_right, mButtonContainer, false);
                        }else
                        {
                            mButtonLogin = inflater.inflate(R.layout.tickeos_button_proceed_with_paypal_logo_left, mButtonContainer, false);
                        }
                    }
                    // Gives the inflated PayPal button a fixed id, since it does not come from the
                    // usual login layout.
                    mButtonLogin.setId(4321);
                    mButtonContainer.addView(mButtonLogin);
                    mButtonLogin.setOnClickListener(this);
                }
            } else if (payMethod.isInlineLogin())
            {
                mButtonContainer.removeAllViews();
                // With attachToRoot true, inflate returns the container, so findViewById is needed
                // to reach the button itself.
                mButtonLogin = inflater.inflate(R.layout.tickeos_button_login_inline, mButtonContainer, true).findViewById(R.id.btn_login);
                mButtonLogin.setClickable(true);
                mButtonLogin.setOnClickListener(this);

                if (mButtonLogin instanceof Button) {
                    ((Button) mButtonLogin).setText(getString(R.string.login_btn_confirm));
                }

            } else if (cartPrice != null && cartPrice.getCart() != null) {

                PricedCart cart = cartPrice.getCart();

                String priceString;
                // The alternative price is used only when it exists and is applicable. For
                // example, a cart total of 12.50 with an applicable alternative of 11.00 shows the
                // formatted 11.00 in the button text.
                if(payMethod.hasAlternativePrice() && payMethod.getAlternativePrice().isApplicable())
                {
                    priceString = PriceFormatter.format(payMethod.getAlternativePrice().getTotalPrice(), cart.getCurrency());
                }
                else
                {
                    priceString = PriceFormatter.format(cart.getTotalPrice(), cart.getCurrency());
                }

                mButtonContainer.removeAllViews();
                mButtonLogin = inflater.inflate(R.layout.tickeos_button_login_inline, mButtonContainer, true).findViewById(R.id.btn_login);
                mButtonLogin.setClickable(true);
                mButtonLogin.setOnClickListener(this);
                if (mButtonLogin instanceof Button) {

                    // The zero check compares the cart total, not the alternative price. A zero
                    // total shows the validate text when the cart holds only credits, and the
                    // zero-price text otherwise.
                    if(cart.getTotalPrice().compareTo(BigDecimal.ZERO) == 0) {
                        if(hasOnlyCreditsInCard()) {
                            // only validate - without payment
                            ((Button) mButtonLogin).setText(getString(R.string.login_btn_buy_validate));
                        }else {
                            // without any payment
                            ((Button) mButtonLogin).setText(getString(R.string.login_btn_buy_price_zero));
                        }
                    }else {
                        ((Button) mButtonLogin).setText(String.format(getString(R.string.login_btn_buy_for), priceString));
                    }
                }
            }
            else
            {
                mButtonContainer.removeAllViews();
                mButtonLogin = inflater.inflate(R.layout.tickeos_button_login_inline, mButtonContainer, true).findViewById(R.id.btn_login);
                mButtonLogin.setClickable(true);
                mButtonLogin.setOnClickListener(this);
            }
        }
        if (errorHandler == null) {
            errorHandler = new PurchaseErrorHandler(getActivity(), getCartContextProvider(), this);
        }
        // The keyboard opens only on a fresh confirmation: no error dialog is showing and the
        // fingerprint phase is still 0.
        if (!errorHandler.isDialogShowing() && phase == 0) {
            KeyboardUtil.showKeyboard(mEditTextPassword);
        }
        // custom IME action id, handled in onEditorAction
        mEditTextPassword.setImeActionLabel(getResources().getString(R.string.login_btn_buy_short),
                                            101);
        mEditTextPassword.setOnEditorActionListener(this);
        if (mCheckboxStayLoggedIn != null)
        {
            mCheckboxStayLoggedIn.setText(mActivity.getResources().getString(R.string.login_confirm_chk_stay));

            // When CHECKBOX_LOGIN is false the box is unchecked and made INVISIBLE, which keeps
            // its layout space. Otherwise it shows the last saved CHECKBOX_CONFIRM_PURCHASE value,
            // which defaults to false.
            if (!MobileShopPrefs.getBoolean(mActivity, MobileShopPrefKey.CHECKBOX_LOGIN, true)) {
                // Hide checkbox if login isn't optional for user
                mCheckboxStayLoggedIn.setChecked(false);
                mCheckboxStayLoggedIn.setVisibility(View.INVISIBLE);
            } else {
                boolean remember = MobileShopPrefs.getBoolean(mActivity, MobileShopPrefKey.CHECKBOX_CONFIRM_PURCHASE, false);
                mCheckboxStayLoggedIn.setChecked(remember);
                mCheckboxStayLoggedIn.setVisibility(View.VISIBLE);
            }
        }

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // A buy request that was cancelled in onSaveInstanceState is reissued here.
        // onLoginSuccessfull runs again with the saved remember flag, after the view exists so the
        // progress UI can update.
        if (savedInstanceState != null && savedInstanceState.getBoolean(
                ARG_REQUEST_PENDING, false))
        {
            rememberLogin = savedInstanceState.getBoolean(ARG_REMEMBER_LOGIN);
            onLoginSuccessfull(rememberLogin);
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onResume() {
        super.onResume();
         // Whatever the previous phase, onResume ends with phase 2. A later save therefore stores
         // 2, and onCreate does not rebuild the fingerprint UI.
         if (phase == 0 || phase == 1) {
             if(MobileShopPrefs.getBoolean(getContext(),
                     MobileShopPrefKey.CHECKBOX_FINGERPRINT_CONFIRMATION, true)){
                 BackendManager.getInstance();
             }
         }

        // cancel an open dialog, else it would be visible again
        if (authDialog != null)
        {
            authDialog.cancel();
        }

        phase = 2;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // For request codes 28 or 29 with RESULT_OK, the purchase data is added to the result
        // intent under EXTRA_EXTRAS before the base class handles the result.
        if ((requestCode == 28 || requestCode == 29) &&
            resultCode == Activity.RESULT_OK)
        {
            Bundle extras = new Bundle();
            putBuyData(purchaseRequest, extras);
            data.putExtra(BaseCartFragment.EXTRA_EXTRAS, extras);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putBoolean(ARG_REMEMBER_LOGIN, rememberLogin);
        outState.putInt(ARG_PHASE, phase);

        // A running buy request is cancelled rather than left running. The pending flag tells
        // onViewCreated to fire it again.
        if (buyRequestTask != null && buyRequestTask.isRunning())
        {
            buyRequestTask.cancel();
            outState.putBoolean(ARG_REQUEST_PENDING, true);
        }
        // Dialog state is saved only on the pre-P path, where authDialog exists. onCreate reads it
        // back when phase is 1.
        if (authDialog != null)
        {
            Bundle bundleState = authDialog.onSaveInstanceState();
            outState.putBundle(ARG_DIALOG_STATE,bundleState);
        }
    }

    @Override
    public void onDestroy() {

        // The dialog is cancelled and both fingerprint references are dropped before the fragment
        // is destroyed.
        if(authDialog != null){
            authDialog.cancel();
            authDialog = null;
        }
        if (biometricPrompt != null)
        {
            biometricPrompt = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onLoginSuccessfull(boolean rememberLoginState)
    {
        // The flag is stored in the field so onSaveInstanceState can persist it for a reissue
        // after recreation.
        this.rememberLogin = rememberLoginState;
        MobileShopSession.setConfirmedPurchase(mActivity,rememberLoginState);

        // Payment initialisation comes first. Next comes the removed-products warning when the
        // cart has missing products. Only after both does the buy request fire.
        if (isPaymentInitRequired(getCartContextProvider(), purchaseRequest))
        {
            initPayment(getCartContextProvider(), purchaseRequest);
        } else if (purchaseRequest.getMissingProductCount() > 0) {

            // When the price request body has changes, a SummaryFragment on the back stack reloads
            // its cart before the user is sent back to it.
            if(getCartContextProvider().getCartContext().getCartPriceRequestBody().getChangedCount() > 0)
            {
                SummaryFragment summaryFragment = (SummaryFragment) getEosFragmentManager().findFragment(
                        SummaryFragment.class.getSimpleName());
                if (summaryFragment != null)
                {
                    summaryFragment.reloadCart();
                }
            }

            // The dialog is not cancelable, so its single button, which pops one back-stack entry,
            // is the only way out.
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                    .setTitle(R.string.dialog_buy_product_was_removed_title)
                    .setMessage(getContext().getResources().getString(R.string.dialog_buy_product_was_removed))
                    .setPositiveButton(R.string.dialog_set, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            getEosFragmentManager().popBackStack();
                        }
                    })
                    .setCancelable(false);
            builder.show();
        }
        else
        {
            // The progress dialog and bar opened here are closed in the task's onStopped or in
            // onStartingErrorHandling.
            ProgressDialogs.show(getActivity());
            updateProgressBar(true, getString(R.string.dialog_progress_wait_purchase));
            fireBuyRequest();
        }
    }

    private void fireBuyRequest()
    {
        LogCat.i(PurchaseConfirmationLoginFragment.class.getSimpleName(), "fireOrRefireBuyRequest() ");
        // The cart is prepared before BuyRequestCall is built from it. A retry also passes through
        // here and prepares it again.
        purchaseRequest.prepareForPurchase();

        final BuyRequestCall request = new BuyRequestCall(getActivity(), purchaseRequest);
        buyRequestTask = new RequestTask<ProductBuyInfo>(mActivity)
        {
            @Override
            protected void deliverResult(ProductBuyInfo result)
            {
                handleProductBuyInfo(purchaseRequest, result);
            }

            // Clean-up runs whenever the task stops. It resets the login UI and closes both
            // progress indicators opened before the request.
            @Override
            protected void onStopped()
            {

                LogCat.i(PurchaseConfirmationLoginFragment.class.getSimpleName(), "doCleanup()");
                onPostLogin();
                updateProgressBar(false, "");
                ProgressDialogs.dismiss(getActivity());
            }

            @Override
            protected void handleFailure(ApiResponse errorResult)
            {
            }

            @Override
            protected void handleResponse(ErrorResult errorResult)
            {
                HttpResponseStatus errorStatus = errorResult.getResponse().getStatus();
                // A 401 shows the wrong-confirmation-credentials dialog. Any other status goes to
                // the shared error handler, which may call back into the retry methods below.
                if (errorStatus.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED)
                {
                    CharSequence title = getActivity().getText(R.string.error_wrong_confirm_auth_title);
                    CharSequence message = getActivity().getText(R.string.error_wrong_confirm_auth);

                    ErrorDialog.createErrorBuilder(getActivity()).setTitle(title).setMessage(message).show();
                    TrackerRegistry.getInstance().trackErrorEvent("global", message.toString());
                }
                else
                {
                    errorHandler.handleError(errorStatus, purchaseRequest);
                }
                // The confirmed-purchase session flag is cleared after each error response of
                // either kind.
                MobileShopSession.clearConfirmedPurchase(mActivity,true);
            }
        };
        buyRequestTask.execute(request);
    }

    @Override
    protected void setupNavigation()
    {
        super.setupNavigation();
        getNavigationController().setTitle(mActivity.getResources().getString(R.string.headline_confirm));
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        // Action 101 is always consumed, even when the button is disabled, so the keyboard's
        // default action does not run. Other ids return false and keep default handling.
        if (actionId == 101)
        {
            // only trigger onClick if button is enabled
            if (mButtonLogin.isEnabled())
            {
                onClick(mButtonLogin);
            }
            return true;
        }
        return false;
    }

    @Override
    protected void saveCheckboxState(boolean checked)
    {
        MobileShopPrefs.putBoolean(getActivity(), MobileShopPrefKey.CHECKBOX_CONFIRM_PURCHASE, checked);
        // Choosing to remember the login turns off fingerprint confirmation. Unchecking leaves
        // that preference unchanged.
        if (checked){
            MobileShopPrefs.putBoolean(getActivity(), MobileShopPrefKey.CHECKBOX_FINGERPRINT_CONFIRMATION, false);
        }
    }

    /**
     * Performs the same UI clean-up as the task's onStopped before the error handler shows its
     * dialogs.
     */
    @Override
    public void onStartingErrorHandling()
    {
        onPostLogin();
        updateProgressBar(false, "");
        ProgressDialogs.dismiss(getActivity());
    }

    @Override
    public void onUnhandledError(HttpResponseStatus errorStatus)
    {
        onWrongAuth(errorStatus);
    }

    @Override
    protected void onWrongAuth(HttpResponseStatus httpResponseStatus)
    {

        ErrorDialog.buildErrorDialog(getActivity(), httpResponseStatus).show();
        TrackerRegistry.getInstance().trackErrorEvent("global", ErrorDialog
                .getErrorMessage(getActivity(), httpResponseStatus, null).toString());
    }

    /**
     * Reopens the progress UI that onStartingErrorHandling closed, before the handler calls
     * onExecutePurchaseRetry.
     */
    @Override
    public void onPrePurchaseRetry()
    {
        ProgressDialogs.show(getActivity());
        updateProgressBar(true, getString(R.string.dialog_progress_wait_purchase));
        onPreRequest();
    }

    @Override
    public void onExecutePurchaseRetry(CartContextProvider contextProvider, Cart purchaseRequest)
    {
        fireBuyRequest();
    }

    @Override
    public void onPurchaseCanceled()
    {
        MobileShopSession.clearConfirmedPurchase(getActivity(),false);
        TickeosLibraryManager.notifyPurchaseInterrupted();
        clearGlobalCartContext();
        mActivity.getEosFragmentManager().clearBackStack();
    }

    @Override
    protected void doAnonymousPurchase() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void onAuthenticated(FingerprintAuthDialog dialog)
    {
        dialog.dismiss();
        phase = 2;
        onLoginSuccessfull(false);
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        phase = 2;
    }

    @Override
    public boolean isAuthenticationRequired() {
        return true;
    }
}
