/*
 * Runs the cart summary screen. It builds form blocks from the credits in the cart context's price
 * response, keeps the form's values across stops and recreation as a JSON snapshot, and sends a
 * new price request when product or voucher fields change. Each price response rebuilds the form,
 * refreshes the payment fields and rebuilds the buy button. The label and layout of that button
 * depend on the session auth type and the chosen payment method. The request body, price response,
 * payment method and last auth type all live in the shared cart context, and `buildSummary` must
 * run before anything that needs `formFieldHandler`.
 */
package de.rendavia.mticket.buyticket.summary;

import app.timetable.R;
import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import de.rendavia.mticket.PaymentAvailabilityResolver;
import de.rendavia.mticket.BaseCartFragment;
import de.rendavia.mticket.ErrorDialog;
import de.rendavia.mticket.ImageCallback;
import de.rendavia.mticket.RequestTask;
import de.rendavia.mticket.backend.Backend;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.buyticket.payment.PaymentUtils;
import de.rendavia.mticket.buyticket.productlist.ProductListFragment;
import de.rendavia.mticket.buyticket.productlist.ProductListPagerFragment;
import de.rendavia.mticket.c.CardScanner;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.common.PriceFormatter;
import de.rendavia.mticket.credit.CreditUtil;
import de.rendavia.mticket.fragment.dashboard.DashboardFragment;
import de.rendavia.mticket.helper.ErrorHandler;
import de.rendavia.mticket.helper.FingerprintUtil;
import de.rendavia.mticket.helper.FocusUtil;
import de.rendavia.mticket.util.KeyboardUtil;
import de.rendavia.mticket.util.LocaleUtil;
import de.rendavia.mticket.util.ProgressDialogs;
import de.rendavia.mticket.internal.DeviceIdentifier;
import de.rendavia.mticket.internal.TickeosLibraryManager;
import de.rendavia.mticket.model.buy.Cart;
import de.rendavia.mticket.model.cart.CartPriceRequestBody;
import de.rendavia.mticket.model.cart.CartPriceResponse;
import de.rendavia.mticket.model.cart.CartProduct;
import de.rendavia.mticket.model.cart.PricedCart;
import de.rendavia.mticket.model.product.CustomerCredit;
import de.rendavia.mticket.model.error.ErrorDetail;
import de.rendavia.mticket.model.resource.ImageRequest;
import de.rendavia.mticket.model.payment.PaymentMethod;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.request.cart.CartPriceRequest;
import de.rendavia.mticket.sharedprefs.MobileShopAuthType;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.MobileShopPrefs;
import de.rendavia.mticket.sharedprefs.MobileShopSession;
import de.rendavia.mticket.tracking.TrackerRegistry;
import de.rendavia.mticket.tracking.TrackingProduct;
import de.rendavia.mticket.view.Block;
import de.rendavia.mticket.view.CustomerConsentView;
import de.rendavia.mticket.view.FieldHandler;
import de.rendavia.mticket.view.FormAdapter;
import de.rendavia.mticket.view.FieldViewListener;
import de.rendavia.mticket.view.FormField;
import de.rendavia.mticket.view.LayoutFieldView;
import de.rendavia.mticket.view.PaymentChoiceHelper;

import app.timetable.ErrorListener;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Summary page of the cart: shows the price summary with its form fields and starts the purchase.
 */
public class SummaryFragment extends BaseCartFragment implements ImageCallback, FieldViewListener,
        ErrorListener {

    /**
     * Field key looked up in `buildSummary`; `cardioAvailable` is true only when the built form
     * contains this field, and the card scan menu item also needs that flag to be visible.
     */
    private static final FormField paymentMethodField = new FormField(null, "payment_method", "Pan");

    /**
     * The price request now running; `onStopped` only cleans up when `priceTask` still points at
     * that task, so a task replaced by a newer request leaves the newer one's state alone.
     */
    RequestTask<CartPriceResponse> priceTask;
    /**
     * Buy data built from the validated form on the buy button click and handed to
     * `executeBuyRequest`.
     */
    Cart pendingBuyData;
    /**
     * Stays null until `buildSummary` sees a non-null price response, which is why the methods
     * that use it check for null first.
     */
    FieldHandler formFieldHandler;
    ScrollView scrollView;
    private ViewGroup buttonContainer;
    private ViewGroup tickeosNavigationContainer;
    private View buyButton;
    /**
     * Error details stored by `storeContactData` and shown on the form by `applyContactData` in
     * `onStart`; `onStop` clears them, so they are shown for one start only.
     */
    private ArrayList<ErrorDetail> pendingContactData;
    /**
     * JSON snapshot of the form, taken in `onStop` and `onSaveInstanceState` and read back into
     * the rebuilt form in `onCreateView`.
     */
    private JsonObject savedFormData;
    /**
     * The class name prefix keeps this bundle key from clashing with keys stored by the base
     * class.
     */
    private static final String bundleJsonKey = SummaryFragment.class.getName() + ".jsonFields";
    /**
     * Starts true so that field changes are ignored until `buildSummary` has built a form from a
     * price response; only then does it become false and allow price requests.
     */
    private boolean priceLoading = true;
    private CustomerConsentView customerConsentView;
    /**
     * Set by `buildSummary` and read by `onPrepareOptionsMenu` to show or hide the card scan item.
     */
    private boolean cardioAvailable;
    private ErrorHandler errorHandler;
    /**
     * Blocks now in the summary container; `buildSummary` clears and refills this list and passes
     * it to `FormAdapter`.
     */
    private ArrayList<Block> summaryViews = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // `onErrorOccurred` offers each error status to this handler first and builds its own
        // dialog only when the handler did not take the status.
        errorHandler = new ErrorHandler(getContext(), getEosFragmentManager(), getCartContextProvider());
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        // Without this call the fragment's `onCreateOptionsMenu` and `onPrepareOptionsMenu` would
        // not be called.
        setHasOptionsMenu(true);

        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.fragment_summary, container, false);

        scrollView = (ScrollView) layout.findViewById(R.id.main_scroll_view);
        // The message panel is looked up inside the scroll view, so the messages scroll together
        // with the form.
        mInlineMessagePanel = (LinearLayout) scrollView.findViewById(R.id.messages_panel);

        buttonContainer = (ViewGroup) layout.findViewById(R.id.navigation_button_container);
        tickeosNavigationContainer = (ViewGroup) layout.findViewById(R.id.tickeos_navigation_container);
        mProgressbarHorizontal = (RelativeLayout) layout.findViewById(R.id.progressbar_horizontal);
        mProgressbarText = (TextView) layout.findViewById(R.id.progressbar_text);
        customerConsentView = (CustomerConsentView) layout.findViewById(R.id.customer_consent_view);

        // Restore JSON data
        if (savedInstanceState != null && savedFormData == null && savedInstanceState.containsKey(bundleJsonKey)) {
            String json = savedInstanceState.getString(bundleJsonKey);
            // The bundle string was written by `onSaveInstanceState` from `collectFormData`, which
            // always returns an object, so the cast matches what was stored.
            savedFormData = (JsonObject) new JsonParser().parse(json);
        }

        if (BackendManager.getInstance().isAnonymousAllowed()) {
            BackendManager.getInstance();
        }

        // The snapshot is taken into a local before `buildSummary`, which creates the form handler
        // the restored values are read into.
        JsonObject savedData = savedFormData;

        buildSummary();

        if (savedData != null && formFieldHandler != null) {
            if (savedData != null) {
                formFieldHandler.readJson(savedData);
            }
        }
        // The payment method from the cart context is applied after the restored values, so the
        // payment fields reflect the context and not the snapshot.
        updatePaymentFields(getCartContextProvider().getCartContext().getPayment());

        // Shows the cached response's discounts and credit values as messages on the new form.
        applyPriceResponse(getCartContextProvider().getCartContext().getCartPriceResponse());


        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs here because contact data stored while the fragment was stopped can only be shown
        // once the form exists.
        applyContactData();
        upDateMessagesView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Activity results that `onActivityResult` deferred while the fragment was not resumed are
        // replayed here.
        replayDeferredActivityResults();

        // A cart that lost products gets a non-cancelable dialog; its only button reloads the
        // cart, which sends a new price request.
        if (getCartContextProvider().getCartContext().getCartPriceRequestBody().getRemovedCount() > 0) {

            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.dialog_cart_product_was_removed_title)
                    .setMessage(getContext().getResources().getString(R.string.dialog_cart_product_was_removed))
                    .setPositiveButton(R.string.dialog_set, new DialogInterface.OnClickListener() {
                        // DISMISS DIALOG AND RELOAD CART
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            reloadCart();
                        }
                    }).setCancelable(false).show();

        }

        // Tracking
        TrackerRegistry.getInstance().trackPageEvent((Activity) getContext(),
                getString(R.string.tickeos_tracking_view_summary));
    }

    /**
     * Merges received contact data into the form fields below "customer".
     *
     * @param contactDataMap A Java map with the contact data key-values.
     */
    @Override
    protected void onContactDataReceived(HashMap<String, String> contactDataMap) {
        // Gson turns the map into a flat JSON object, so {"email": "x"} becomes {"email": "x"};
        // unlike other callers, this path does not check `formFieldHandler` for null.
        JsonObject contactJson = GsonProvider.getGson().toJsonTree(contactDataMap).getAsJsonObject();

        formFieldHandler.applyContactData(contactJson);
    }

    /**
     * Reload shopping cart
     */
    public final void reloadCart() {
        // Delegates to `sendCartUpdateRequest`, which throws `IllegalStateException` when the cart
        // context has no request body or no price response.
        sendCartUpdateRequest();
    }


    @Override
    public void onAttach(Context context) {
        // Registered before `super.onAttach` and removed in `onDetach`; while attached,
        // `onImageLoaded` refreshes the payment fields when the image for the selected method
        // arrives.
        TickeosLibraryManager.addResourceListener((ImageCallback) this);
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Closes any progress dialog opened by `sendCartUpdateRequest` so it does not stay on
        // screen after the fragment leaves.
        ProgressDialogs.dismiss(getActivity());
        TickeosLibraryManager.removeResourceListener((ImageCallback) this);
    }

    @Override
    public void onStop() {
        pendingContactData = null;

        // Passing true also writes the field values back into their models, so the snapshot and
        // the models agree when the fragment comes back.
        savedFormData = collectFormData(true /* updateModels */);

        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        savedFormData = collectFormData(true /* updateModels */);
        // Stored as a JSON string so the form survives recreation; `onCreateView` parses it back
        // with `JsonParser`.
        outState.putString(bundleJsonKey, GsonProvider.getGson().toJson(savedFormData));
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Defer results until the fragment is resumed
        if (!isResumed()) {
            // Results that arrive while the fragment is not resumed are held and handled later by
            // `replayDeferredActivityResults` in `onResume`.
            deferActivityResult(requestCode, resultCode, data);
            return;
        }

        // 30 is the request code this class passes to `startCardScan`, so this branch handles a
        // finished card scan.
        if (requestCode == 30) {
            // Card scan result
            if (formFieldHandler != null) {
                // Merge scanned card data into the form
                CardScanner.handleScanResult(data, formFieldHandler);
            } else {
                LogCat.e("SummaryFragment", "onActivityResult: cardio: fieldhandler == null");
            }
        } else if (requestCode == 32) {
            // Returning from the camera permission dialog
            if (CardScanner.checkCameraPermission(this, 31, false)) {
                CardScanner.startCardScan(SummaryFragment.this, 30);
            }
        } else if (requestCode == REQUEST_MOBILEPAY_PAYMENT || requestCode == REQUEST_GOOGLE_PAY) {

            // On success, buy data with the cart is put into the result intent under
            // `EXTRA_EXTRAS` before the base class handles the result; this relies on `data` being
            // non-null for `RESULT_OK`.
            if (resultCode == Activity.RESULT_OK) {
                Cart cart = createBuyData(true /* withCart */);

                Bundle extras = new Bundle();
                putBuyData(cart, extras);
                data.putExtra(EXTRA_EXTRAS, extras);
            }
            super.onActivityResult(requestCode, resultCode, data);

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Reacts only to request code 31 when the first permission is `CAMERA`, and reads
        // `grantResults[0]` as that permission's result; a grant starts the scan with code 30, and
        // a denial opens the permission dialog, whose result comes back as code 32.
        if (requestCode == 31 && permissions.length > 0 &&
                Manifest.permission.CAMERA.equals(permissions[0])) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted, start the card scan
                CardScanner.startCardScan(SummaryFragment.this, 30);
            } else {
                CardScanner.showCameraPermissionDialog(getActivity(), 32);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected boolean checkAuthChanged() {
        // When the base check already reports a change, the summary-specific reset below is
        // skipped.
        if (super.checkAuthChanged()) {
            return true;
        }

        // The cart context's auth type is the one stored by the last price response; when the
        // session's auth type differs, the payment method is cleared and the cart is repriced, yet
        // the method still returns false.
        if (MobileShopSession.getAuthType(getContext()) != getCartContextProvider().getCartContext().getAuthType()) {
            // Summary view specific logic: reset payment method if auth type has changed
            // and reload the CartPriceRequest
            setPaymentMethod(null);
            sendCartUpdateRequest();
        }
        return false;
    }

    @Override
    public boolean isAuthenticationRequired() {
        // The summary screen always requires an authenticated session.
        return true;
    }

    /* Menu Actions and Listener */

    /**
     * Adds the cart and card scan menu items.
     *
     * @param menu     The options menu in which you place your items.
     * @param inflater An activity can instantiate a menu resource.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Both menu resources go into the same menu; `onPrepareOptionsMenu` then decides which of
        // their items are visible.
        inflater.inflate(R.menu.summary, menu);
        inflater.inflate(R.menu.cardio, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Allow backends to hide add and/or clear menu items
     *
     * @param menu The options menu as last shown or first initialized by
     *             {@link #onCreateOptionsMenu}.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // Hide menu items if cart is disabled
        boolean cartEnabled = BackendManager.getInstance().isCartEnabled();
        TickeosLibraryManager.getProductListIntent();
        BackendManager.getInstance();
        BackendManager.getInstance();

        // Both items are assumed to exist in the summary menu; a disabled cart hides both.
        menu.findItem(R.id.action_cart_add).setVisible(cartEnabled);
        menu.findItem(R.id.action_cart_clear).setVisible(cartEnabled);

        MenuItem cardio = menu.findItem(R.id.action_cardio);

        if (cardio != null) {
            // The scan item shows only when three conditions hold: the card.io activity class is
            // present, the backend supports card scanning, and the form has the payment method
            // field. `buildSummary` invalidates the menu so this is checked again after each
            // rebuild.
            cardio.setVisible(DeviceIdentifier.isClassAvailable("io.card.payment.CardIOActivity")
                    && BackendManager.getInstance().isCardScanSupported() && cardioAvailable);
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // defocus items if still focused
        View view = getActivity().getCurrentFocus();
        // The focused input loses focus before any menu action runs.
        if (view != null) {
            view.clearFocus();
        }

        int id = item.getItemId();
        Backend backend = BackendManager.getInstance();

        if (id == R.id.action_cart_add) {
            // If user clicked on "Add more products"
            TrackerRegistry.getInstance().trackButtonEvent(
                    getString(R.string.tickeos_tracking_summary_button_card_add));


            // The loop finds the type of the product added most recently, meaning the one with the
            // largest `getAddedAt`. With products added at 100 (type "x") and 200 (type
            // "timetable"), the result is "timetable". An empty cart, or one where every time is
            // 0, keeps the default "direct".
            Intent intent = TickeosLibraryManager.getProductListIntent();
            String internalCategory = "direct";
            long lastAdded = 0;
            for (CartProduct product : getCartContextProvider().getCartContext().getCartPriceRequestBody().getCart().getCartProducts()) {
                if (product.getAddedAt() > lastAdded) {
                    lastAdded = product.getAddedAt();
                    internalCategory = product.getType();
                }
            }
            switch (internalCategory) {
                // When the last added product is a timetable product, this branch either opens the
                // product list intent or finishes the activity; no fragment navigation happens.
                case "timetable":
                    if (intent != null) {
                        startIntentActivity(intent);
                    } else {
                        getActivity().finish();
                    }
                    return true;
                default:
                    break;
            }

            // For other types, the order is: the external product list intent first, then the
            // dashboard, then the product list pager. If the target fragment is already that
            // screen, the back stack is popped instead of pushing a new fragment.
            if (intent != null) {
                startIntentActivity(intent);
            } else if (backend.hasDashboard()) {
                if (getTargetFragment() instanceof DashboardFragment) {
                    getEosFragmentManager().popBackStack();
                } else {
                    startFragment(new DashboardFragment(), "DashboardFragment");
                }
            } else {
                if (getTargetFragment() instanceof ProductListFragment) {
                    getEosFragmentManager().popBackStack();
                } else {
                    BackendManager.getInstance();
                    ProductListPagerFragment f = new ProductListPagerFragment();
                    // The pager is told it was opened from the "direct" origin.
                    f.initArguments().putString("origin", "direct");
                    getEosFragmentManager().showFragment(f, "ProductListPagerFragment");
                }
            }
            return true;
        } else if (id == R.id.action_cart_clear) {
            // If user clicked on "Reset shopping cart"
            TrackerRegistry.getInstance().trackButtonEvent(
                    getString(R.string.tickeos_tracking_summary_button_card_clear));

            // Get user confirmation
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.dialog_cart_clear_title)
                    .setMessage(R.string.dialog_cart_clear)
                    .setPositiveButton(R.string.dialog_set,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Tracking
                                    CartPriceRequestBody request = getCartContextProvider().getCartContext().getCartPriceRequestBody();
                                    CartPriceResponse response = getCartContextProvider().getCartContext().getCartPriceResponse();
                                    for (CartProduct product : request.getCart().getCartProducts()) {
                                        CartProduct responseProduct = response.getCart().findProduct(product.getProductId());
                                        if (responseProduct != null) {
                                            product.setQuantity(responseProduct.getQuantity());
                                            product.setStatus(responseProduct.getStatus());
                                        }

                                        // The dialog callback can run after the fragment has been
                                        // detached, and `getString` and the tracking product need
                                        // a context, so events are skipped without one.
                                        if (getContext() != null) {
                                            TrackerRegistry.getInstance().trackCartEvent(
                                                    getString(R.string.tickeos_tracking_remove_product_from_cart),
                                                    TrackingProduct.getTrackingProduct(product, getContext()));
                                        }
                                    }

                                    // Delete shopping cart
                                    request.setCustomerCredit(null);
                                    response.clearErrors();
                                    request.getCart().getCartProducts().clear();
                                    request.getCart().reset();
                                    response.getCart().reset();

                                    sendCartUpdateRequest();

                                }
                            }
                    )
                    .setNegativeButton(R.string.dialog_cancel, null);
            AlertDialog dlg = builder.create();
            dlg.show();

            return true;
        } else if (id == R.id.action_cardio) {
            // The menu path passes true to `checkCameraPermission`; when the permission is already
            // granted the scan starts at once, and otherwise the answer arrives in
            // `onRequestPermissionsResult` with code 31.
            if (CardScanner.checkCameraPermission(this, 31, true)) {
                CardScanner.startCardScan(SummaryFragment.this, 30);
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /* PaymentMethod */

    @Override
    public final void onImageLoaded(ImageRequest imageRequest, File image) {
        // Only an image whose key equals the selected payment method's id triggers a refresh; with
        // no method selected, loaded images are ignored.
        PaymentMethod paymentMethod = getCartContextProvider().getCartContext().getPayment();
        if (paymentMethod != null && imageRequest.getKey().equals(paymentMethod.getId())) {
            updatePaymentFields(paymentMethod);
        }
    }

    public final void setPaymentMethod(PaymentMethod paymentMethod) {
        // The method is stored in the cart context first, because later rebuilds and
        // `updateButtonState` read it from there.
        getCartContextProvider().getCartContext().setPayment(paymentMethod);
        updatePaymentFields(paymentMethod);
    }

    private void updatePaymentFields(PaymentMethod paymentMethod) {
        if (formFieldHandler != null) {
            // Builds {"payment_method": {"payment_choice": <method as JSON>}} so that `readJson`
            // sets the payment choice field; a null method is written as a JSON null.
            JsonObject modelData = new JsonObject();
            JsonObject paymentChoice = new JsonObject();
            paymentChoice.add("payment_choice", GsonProvider.getGson().toJsonTree(paymentMethod));
            modelData.add("payment_method", paymentChoice);
            formFieldHandler.readJson(modelData);
        }

        // The hidden parameter fields are filled after the choice field, from the same method.
        fillHiddenPaymentFields(paymentMethod);
    }

    private void fillHiddenPaymentFields(PaymentMethod paymentMethod) {
        if (formFieldHandler != null) {
            Map<String, String> paymentParameters = new HashMap<String, String>();
            // `PaymentUtils` fills a map from parameter name to value. Each name is looked up as a
            // field under "payment_method"; a name with no matching field is logged and skipped,
            // not treated as an error.
            PaymentUtils.addPaymentParameters(mActivity, paymentMethod, paymentParameters);
            for (Map.Entry<String, String> parameter : paymentParameters.entrySet()) {
                LayoutFieldView field = formFieldHandler.findField(
                        new FormField(null, "payment_method", parameter.getKey()));
                if (field != null) {
                    field.getViewType().setValue(parameter.getValue());
                } else {
                    LogCat.e("SummaryFragment", "fillHiddenPaymentFields " + " field=" + parameter.getKey() + " not found");
                }
            }
        }
    }

    /* Build and update stuff */

    /**
     * Rebuild summary dialog based on current response, and build formFieldHandler.
     */
    final void buildSummary() {
        // While this flag is true, `onFieldChanged` returns early, so building the blocks cannot
        // start a price request. When the response is null the flag stays true and field changes
        // stay ignored.
        priceLoading = true;   // prevent price reload

        LinearLayout summaryBlocksContainer = (LinearLayout) scrollView.findViewById(R.id.tickeos_summary_inflation_area);
        // The container and the block list are emptied together, so `summaryViews` always matches
        // the blocks on screen.
        summaryBlocksContainer.removeAllViews();
        summaryViews.clear();

        CartPriceResponse currentResponse = getCartContextProvider().getCartContext().getCartPriceResponse();
        if (currentResponse != null) {
            PaymentMethod pm = getCartContextProvider().getCartContext().getPayment();
            // The blocks come from the response's credits, extended with the payment choice
            // entries. When a method is selected, its summary entries are added as well;
            // `sortCredits` then fixes the display order.
            List<CustomerCredit> credits = currentResponse.getCart().getCreditInfo().getCredits();
            credits = PaymentChoiceHelper.addPaymentChoices(credits, pm);
            if (pm != null) {
                credits = PaymentChoiceHelper.addPaymentSummary(credits, pm.getSummary());
            }

            if (BackendManager.getInstance().isAnonymousAllowed() &&
                    (MobileShopSession.getAuthType(getActivity()) == MobileShopAuthType.ANONYMOUS)) {
                BackendManager.getInstance();
            }

            if (BackendManager.getInstance().isAnonymousAllowed()) {
                BackendManager.getInstance();
            }

            CreditUtil.sortCredits(credits);

            for (CustomerCredit credit : credits) {
                BackendManager.getInstance();
                // Each credit becomes a `Block`; blocks without fields are dropped, so they are
                // neither shown nor part of the form handler.
                Block blockView = new Block(getActivity(), credit, this, false);
                if (blockView.getFields().size() > 0) {
                    summaryViews.add(blockView);
                    summaryBlocksContainer.addView(blockView);
                }
                BackendManager.getInstance();
            }

            // The new handler covers only the kept blocks and reports field changes back to
            // `onFieldChanged`.
            formFieldHandler = new FormAdapter(getActivity(), summaryViews, this);

            priceLoading = false;    // enable price reload

            // Refresh options menu to get the camera icon if payment method field is available
            cardioAvailable = formFieldHandler.findField(paymentMethodField) != null;

            // Invalidating the menu makes `onPrepareOptionsMenu` run again with the new
            // `cardioAvailable` value.
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    /**
     * Sets up title and buy button; the button state follows the current price response.
     */
    @Override
    protected void setupNavigation() {
        // Remove all previously added navigation elements
        getNavigationController().reset();

        // Change title based on the active backend
        String title = BackendManager.getInstance().isCartEnabled() ?
                getString(R.string.headline_cart) : getString(R.string.headline_summary);
        // The title reads as a cart when the backend has the cart enabled, and as a summary
        // otherwise.
        getNavigationController().setTitle(title);

        String text;
        String analyticsText;
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());

        CartPriceResponse response = getCartContextProvider().getCartContext().getCartPriceResponse();
        PaymentMethod pm = getCartContextProvider().getCartContext().getPayment();
        analyticsText = "";

        // The session auth type decides whether the button asks for a confirmation or shows a
        // price.
        MobileShopAuthType authType = MobileShopSession.getAuthType(getActivity());

        // confirmation button
        if (((authType == MobileShopAuthType.AUTHORIZATION || authType == MobileShopAuthType.USER_PASSWORD) &&
                !MobileShopSession.isConfirmedPurchase(getContext())) ||
                (authType == MobileShopAuthType.AUTHORIZATION
                        && !FingerprintUtil.isFingerprintEnabled(getContext())
                )
        ) {
            boolean checkboxAlreadyChecked = MobileShopPrefs.getBoolean(getContext(),
                    MobileShopPrefKey.CHECKBOX_FINGERPRINT_CONFIRMATION, true);

            if (Build.VERSION.SDK_INT >= 23) {
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.USE_FINGERPRINT) ==
                        PackageManager.PERMISSION_GRANTED && FingerprintUtil.isFingerprintEnabled(getContext())) {
                    FingerprintManagerCompat.from(SummaryFragment.this.getActivity());

                    if (checkboxAlreadyChecked) {
                        BackendManager.getInstance();
                    }
                    text = getString(R.string.tickeos_btn_summary_confirm);
                    analyticsText = getString(R.string.tickeos_tracking_summary_button_confirm);
                } else {
                    // fallback
                    text = getString(R.string.tickeos_btn_summary_confirm);
                    analyticsText = getString(R.string.tickeos_tracking_summary_button_confirm);
                }
            } else {
                // fallback
                text = getString(R.string.tickeos_btn_summary_confirm);
                analyticsText = getString(R.string.tickeos_tracking_summary_button_confirm);
            }
        } else if (pm != null) {

            // This tracking label is compared again further down to detect the buy case.
            analyticsText = getString(R.string.tickeos_tracking_summary_button_buy);

            // Label priority runs in this order. A proceed-payment method shows the proceed text.
            // A partial payment with a summary amount shows that amount. Otherwise the response's
            // cart total is shown, and with no response a label without a price. The
            // partial-payment case reads the currency from `response`, so it expects a response to
            // be present.
            if (pm.isProceedPayment()) {
                text = getString(R.string.button_proceed_payment);
            } else if (pm.isPartialPayment() && pm.getSummary().hasAmount()) {
                BigDecimal amount = pm.getSummary().getAmount();
                String currency = response.getCart().getCurrency();
                text = String.format(getString(R.string.button_buy), PriceFormatter.format(amount, currency));
            } else if (response != null) {
                BigDecimal amount = response.getCart().getTotalPrice();
                String currency = response.getCart().getCurrency();

                // `compareTo` treats 0.00 and 0 as equal, where `equals` would not. A zero total
                // shows the validate label when the cart holds only credits, and the price-zero
                // label otherwise.
                if (amount != null && amount.compareTo(BigDecimal.ZERO) == 0) {
                    if (hasOnlyCreditsInCard()) {
                        text = getString(R.string.button_buy_validate);
                    } else {
                        text = getString(R.string.button_buy_price_zero);
                    }
                } else {
                    // A total of 12.50 in "EUR" becomes the `button_buy` format string filled with
                    // `PriceFormatter.format(12.50, "EUR")`; a null amount also takes this branch.
                    text = String.format(getString(R.string.button_buy), PriceFormatter.format(amount, currency));
                }


            } else {
                text = getString(R.string.button_buy_without_price);
            }
        } else {
            // default button without price
            text = getString(R.string.button_buy_without_price);
        }

        // `setupNavigation` runs again after every price response, so the previous button is
        // removed before a new one is inflated.
        buttonContainer.removeAllViews();

        if (getString(R.string.tickeos_tracking_summary_button_buy).equals(analyticsText)) {
            if (pm != null) {
                String code = pm.getId();
                if (code.equalsIgnoreCase("logpay_wallet_google_pay")) {
                    getContext();
                }
            }
        }

        // Methods of type "paypal" get their own layouts only when `checkAvailability` returns 0
        // for the method's availability keys.
        if (pm != null && pm.getType().equalsIgnoreCase("paypal")) {
            // Check whether PayPal can be used on this device
            int errCode = new PaymentAvailabilityResolver(getContext())
                    .checkAvailability(pm.getAvailabilityKeys());
            if (errCode == 0) {
                // Inflate PayPal button
                if (pm.requiresConfirmation()) {
                    // A method that requires confirmation gets the PayPal logo button once the
                    // confirm-purchase checkbox preference is set, and the plain navigation button
                    // before that.
                    if (MobileShopPrefs.getBoolean(mActivity,
                            MobileShopPrefKey.CHECKBOX_CONFIRM_PURCHASE,
                            false)) {
                        buyButton = layoutInflater.inflate(R.layout.tickeos_button_buy_with_paypal_logo_left,
                                buttonContainer, false);

                        buttonContainer.addView(buyButton);
                    } else {
                        View view = layoutInflater.inflate(R.layout.tickeos_button_navigation,
                                buttonContainer, /*attachToRoot*/ true);

                        buyButton = view.findViewById(R.id.btn_navigation);
                    }
                } else {
                    int id;

                    String lang = LocaleUtil.getLanguage(getContext().getResources());
                    // For proceed-style PayPal buttons, a German UI uses the layout with the logo
                    // on the right; every other language uses the logo on the left.
                    if (lang.equals("de")) {
                        id = R.layout.tickeos_button_proceed_with_paypal_logo_right;
                    } else {
                        id = R.layout.tickeos_button_proceed_with_paypal_logo_left;
                    }

                    buyButton = layoutInflater.inflate(id, buttonContainer, false);
                    buttonContainer.addView(buyButton);
                }
            }
        } else {
            // Default/fallback case
            View view = layoutInflater.inflate(R.layout.tickeos_button_navigation, buttonContainer, /*attachToRoot*/ true);
            buyButton = view.findViewById(R.id.btn_navigation);
        }

        buyButton.setVisibility(View.VISIBLE);
        // Only a `Button` shows the text; other button layouts still get it as the content
        // description.
        if (buyButton instanceof Button) {
            ((Button) buyButton).setText(text);
        }
        buyButton.setContentDescription(text);
        // The anonymous listener needs a final copy of the tracking label.
        final String buttonTrackingLabel = analyticsText;

        // Local copy to forward text for analytics
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracking
                TrackerRegistry.getInstance().trackButtonEvent(buttonTrackingLabel);

                View view = getActivity().getCurrentFocus();
                if (view != null) {
                    view.clearFocus();
                }

                // Without a form handler the click only tracks the event and clears focus.
                if (formFieldHandler != null) {
                    // `validate` returns true when errors exist. A valid form builds buy data with
                    // the cart and starts the buy request; an invalid form focuses the first
                    // invalid field and scrolls to it with the keyboard hidden.
                    boolean hasErrors = formFieldHandler.validate(true);
                    if (!hasErrors) {
                        // Remember buy data
                        pendingBuyData = createBuyData(true /* withCart */);
                        executeBuyRequest(getCartContextProvider(), pendingBuyData);
                    } else {
                        FocusUtil.focusFirstInvalid(getView());
                        KeyboardUtil.hideKeyboardAndScroll(formFieldHandler, scrollView);
                    }
                }
            }
        });

        // The freshly inflated button takes its enabled state from the current response.
        updateButtonState();

        BackendManager.getInstance();
    }

    /**
     * Update buyButton.setEnabled state. Sets the button enabled state depending on the
     * error state of the cart price response.
     */
    final void updateButtonState() {
        CartPriceRequestBody request = getCartContextProvider().getCartContext().getCartPriceRequestBody();
        CartPriceResponse response = getCartContextProvider().getCartContext().getCartPriceResponse();
        PaymentMethod pm = getCartContextProvider().getCartContext().getPayment();
        // The button is enabled only when all of these hold: a request body and a price response
        // exist, the response has no errors, its cart has no discounts, its credit info exists and
        // holds no credits, a payment method is chosen, and the cart is payable. For example, a
        // response with a discount message disables it.
        if (request != null && response != null && !response.hasErrors() && response.getCart() != null &&
                !response.getCart().hasDiscounts() && response.getCart().getCreditInfo() != null &&
                !response.getCart().getCreditInfo().hasCredits() && pm != null &&
                response.getCart().isPayable()
                ) {
            setButtonEnabled(true);
        } else {
            setButtonEnabled(false);
        }
    }

    private JsonObject collectFormData(boolean updateModels) {
        JsonObject modelData = new JsonObject();

        if (formFieldHandler != null) {
            // The `updateModels` flag is passed through; the third argument is always false here.
            formFieldHandler.writeJson(modelData, updateModels, false);
        }
        return modelData;
    }

    /**
     * Create a buy data object from the form data.
     *
     * @param cartRequired Whether the cart, customer credit and total price are added.
     */
    final Cart createBuyData(boolean cartRequired) {
        // Reads the form without touching the models and lets Gson map the matching JSON names
        // onto a `Cart`.
        JsonObject modelData = collectFormData(false);
        Cart cart = GsonProvider.getGson().fromJson(modelData, Cart.class);

        CartPriceRequestBody priceRequest =
                getCartContextProvider().getCartContext().getCartPriceRequestBody();
        CartPriceResponse priceResponse =
                getCartContextProvider().getCartContext().getCartPriceResponse();

        // With `cartRequired`, the cart contents come from the request body, and the customer
        // credit and total price from the response. `sendCartUpdateRequest` passes false because
        // it needs only the form's products.
        if (cartRequired) {
            cart.setCart(priceRequest.getCart());
            cart.setCustomerCredit(priceResponse.getCustomerCredit());
            cart.setTotalPrice(priceResponse.getCart().getTotalPrice());
        }
        BackendManager.getInstance();

        return cart;
    }

    /* Cart price response handling */

    @Override
    public final void onFieldChanged(LayoutFieldView changedField) {
        // Ignores changes while `buildSummary` is rebuilding, or before any response has built the
        // form.
        if (priceLoading) {
            return;
        }
        String type = changedField.getModel().getType();
        String subType = changedField.getModel().getSubType();

        // Only product, voucher, and fixed-with-voucher fields change the price, so only they
        // start a price request; other fields just keep their values.
        if ("product".equals(type) || "voucher".equals(type)) {
            sendCartUpdateRequest();
        } else if ("fixed".equals(type)) {
            if ("voucher".equals(subType)) {
                sendCartUpdateRequest();
            }
        }
    }

    final void sendCartUpdateRequest() {
        CartPriceRequestBody request = getCartContextProvider().getCartContext().getCartPriceRequestBody();
        CartPriceResponse response = getCartContextProvider().getCartContext().getCartPriceResponse();

        // Both the request body and the previous response must already be in the cart context; a
        // missing one throws `IllegalStateException`.
        if (request == null) {
            throw new IllegalStateException("request == null");
        }
        if (response == null) {
            throw new IllegalStateException("response == null");
        }

        // The progress dialog and the progress bar are both cleared again in `deliverResult` or in
        // `onStopped`.
        ProgressDialogs.show(getActivity());
        String progressText = getString(R.string.dialog_cart_udpate);
        updateProgressBar(true, progressText);

        // Get current version of product list model
        Cart modelData = createBuyData(false);
        // The form's product list is copied into the request only when the form reports a change.
        if (modelData.isProductsChanged()) {
            request.getCart().setProducts(modelData.getProducts());
        }
        // The customer credit from the previous response is sent back with the new request.
        request.setCustomerCredit(response.getCustomerCredit());
        // Anonymous sessions pass 2 to CartPriceRequest, and all others pass 1.
        int auth = (MobileShopSession.getAuthType(getActivity()) == MobileShopAuthType.ANONYMOUS) ? 2 : 1;

        // While the request still counts removed products, every update shows this notice again;
        // its button only dismisses it.
        if (request.getRemovedCount() > 0) {
            Context context = getContext();
            new AlertDialog.Builder(context)
                    .setTitle(R.string.dialog_cart_product_was_removed_title)
                    .setMessage(getContext().getResources().getString(R.string.dialog_cart_product_was_removed))
                    .setPositiveButton(R.string.dialog_set, new DialogInterface.OnClickListener() {
                        // DISMISS DIALOG
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }).setCancelable(false).show();
        }

        CartPriceRequest factory = CartPriceRequest
                .create(getActivity(), request, auth);
        getActivity();

        // The task is stored before `execute`, which is what lets `onStopped` tell whether it is
        // still the current request.
        priceTask = new RequestTask<CartPriceResponse>(this) {

            @Override
            protected final void deliverResult(CartPriceResponse response) {
                // The auth type is saved with the response so that `checkAuthChanged` can later
                // compare the session against it.
                getCartContextProvider().getCartContext().setCartPriceResponse(response, getContext());
                getCartContextProvider().getCartContext().setAuthType(MobileShopSession.getAuthType(getContext()));

                // Rebuild views
                buildSummary();

                // Select payment method if only one is defined
                if (response.getPaymentMethods().size() == 1) {
                    PaymentMethod pm = (PaymentMethod) response.getPaymentMethods().get(0);
                    setPaymentMethod(pm);
                }
                // The context's payment method is applied to the rebuilt form in every case,
                // including when none was selected above.
                updatePaymentFields(getCartContextProvider().getCartContext().getPayment());

                // Drop request products that are missing in the response
                PricedCart responseCart = response.getCart();
                if (responseCart != null) {
                    CartPriceRequestBody requestBody =
                            getCartContextProvider().getCartContext().getCartPriceRequestBody();
                    requestBody.getCart().setAppliedCredit(responseCart.getAppliedCredit());

                    Iterator<CartProduct> requestProducts = requestBody.getCart().getCartProducts().iterator();
                    while (requestProducts.hasNext()) {
                        CartProduct r = requestProducts.next();
                        boolean removed = true;
                        for (CartProduct y : responseCart.getCartProducts()) {
                            if (r.getProductId().equals(y.getProductId())) {
                                // Keep products where ID matches
                                removed = false;
                            }
                        }
                        if (removed) {
                            requestProducts.remove();
                        }
                    }
                }

                // Apply discounts and credits
                applyPriceResponse(response);

                updateButtonState();

                updateProgressBar(false, "");
                ProgressDialogs.dismiss(getActivity());
                setupNavigation();
            }

            @Override
            protected final void onStopped() {
                // Cleanup runs only for the current task; if the session is not logged in, the
                // fragment back stack is also cleared.
                if (priceTask == this) {
                    priceTask = null;
                    updateProgressBar(false, "");
                    ProgressDialogs.dismiss(getActivity());

                    if (!MobileShopSession.isLoggedIn(getContext())) {
                        getEosFragmentManager().clearBackStack();
                    }
                    updateButtonState();
                }

                super.onStopped();
            }
        }.execute(factory);
    }

    @Override
    public final void onLoadingChanged(boolean loading) {
        // This view does not react to this event
    }

    @Override
    public void onErrorOccurred(HttpResponseStatus status) {
        // Errors the handler takes are not shown here; every other status gets an error dialog and
        // a tracking event in the "global" category.
        if (!errorHandler.handleError(status)) {
            ErrorDialog.buildErrorDialog(getActivity(), status).show();

            String message = ErrorDialog.getErrorMessage(getActivity(), status, null).toString();
            TrackerRegistry.getInstance().trackErrorEvent("global", message);
        }
    }

    /**
     * Store contact data; it is applied to the form when the fragment starts.
     *
     * @param data The contact data entries.
     */
    public final void storeContactData(ArrayList<ErrorDetail> data) {
        // Storing contact data also enables the buy button right away.
        setButtonEnabled(true);
        pendingContactData = data;
    }

    /**
     * Apply locally-cached contact data into views.
     */
    public final void applyContactData() {
        // Needs both stored data and a built form; the error details are shown on the fields and
        // the view scrolls to them.
        if (pendingContactData != null && formFieldHandler != null) {
            formFieldHandler.showErrors(pendingContactData);
            KeyboardUtil.hideKeyboardAndScroll(formFieldHandler, scrollView);
        }
    }

    /**
     * Indicate possibility to order.
     *
     * @param enable New enabled state of the buy button.
     */
    private void setButtonEnabled(boolean enable) {
        // Before the first `setupNavigation` there is no button, and the call does nothing.
        if (buyButton != null) {
            buyButton.setEnabled(enable);
        }
    }

    /**
     * Apply cart discount and credit values of the cart price response.
     *
     * @param response The context information for price, discounts and credit.
     */
    private void applyPriceResponse(CartPriceResponse response) {
        // A null response leaves the form as it is; without a form handler, nothing is shown
        // either.
        if (response == null) {
            return;
        }

        PricedCart cart = response.getCart();
        if (cart != null && formFieldHandler != null) {
            if (cart.hasDiscounts()) {
                formFieldHandler.showErrors(cart.getDiscounts());
            }

            // The credit info is expected to be present whenever the cart is.
            if (cart.getCreditInfo().hasCredits()) {
                formFieldHandler.showErrors(cart.getCreditInfo().getCreditValues());
            }
        }
    }

    private boolean startIntentActivity(Intent intent) {
        if (intent == null) {
            return false;
        }
        // A copy of the intent gets the active backend's key as an extra, leaving the caller's
        // intent unchanged.
        Intent newIntent = new Intent(intent);
        newIntent.putExtra("de.rendavia.mticket.TickeosLibrary.BACKEND", BackendManager.getInstance().getKey());

        try {
            startActivity(newIntent);
            return true;
        } catch (ActivityNotFoundException e) {
            LogCat.stackTrace("SummaryFragment", e);
            return false;
        }
    }

}
