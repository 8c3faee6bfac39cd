/*
 * Shows the entry or detail form for one payment method and saves it, scans a card into it, sets
 * it as default or removes it. The arguments bundle carries the method, the buy-context flag and
 * the cart, and onCreate copies them into fields. onCreateView then builds one Block per customer
 * credit and wraps them in a FormAdapter, which all later reads, validation and error display go
 * through. Saving either posts an HTML form and follows the redirect to a callback request, or
 * passes a PaymentResultBody to the base class, whose answer arrives in handlePaymentResponse.
 * Each outcome is reported to the caller through deliverPaymentResult as an Intent action with
 * optional data.
 */
package de.rendavia.mticket.buyticket.payment;

import app.timetable.R;
import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;


import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import de.rendavia.mticket.ErrorDialog;
import de.rendavia.mticket.ImageCallback;
import de.rendavia.mticket.RequestTask;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.c.CardScanner;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.common.PriceFormatter;
import de.rendavia.mticket.common.UriUtils;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.util.KeyboardUtil;
import de.rendavia.mticket.util.ProgressDialogs;
import de.rendavia.mticket.internal.DeviceIdentifier;
import de.rendavia.mticket.internal.TickeosLibraryManager;
import de.rendavia.mticket.log.LogMessagePeer;
import de.rendavia.mticket.model.buy.Cart;
import de.rendavia.mticket.model.cart.CartPriceResponse;
import de.rendavia.mticket.model.error.ErrorDetail;
import de.rendavia.mticket.model.resource.ImageRequest;
import de.rendavia.mticket.model.log.LogEntry;
import de.rendavia.mticket.model.payment.PaymentCallbackBody;
import de.rendavia.mticket.model.payment.PaymentDefaultChange;
import de.rendavia.mticket.model.payment.PaymentMethod;
import de.rendavia.mticket.model.payment.PaymentMethodList;
import de.rendavia.mticket.model.payment.PaymentRemoval;
import de.rendavia.mticket.model.payment.PaymentResponse;
import de.rendavia.mticket.model.payment.PaymentResultBody;
import de.rendavia.mticket.model.payment.PaymentResultData;
import de.rendavia.mticket.model.product.CustomerCredit;
import de.rendavia.mticket.request.ApiResponse;
import de.rendavia.mticket.request.HtmlFormRequest;
import de.rendavia.mticket.request.payment.RedirectRequest;
import de.rendavia.mticket.tracking.TrackerRegistry;
import de.rendavia.mticket.view.Block;
import de.rendavia.mticket.view.FormAdapter;
import de.rendavia.mticket.view.FormField;
import de.rendavia.mticket.view.LayoutFieldView;

import java.io.File;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class PaymentParameterFragment extends BasePaymentFragment
        implements View.OnClickListener, ImageCallback {
    /**
     * Key for extras value: PaymentMethod
     */
    public static final String PAYMENT_KEY = PaymentParameterFragment.class.getName() + ".PAYMENT";

    /**
     * Key for extras value: true if fragment is called in buy context
     */
    public static final String IN_BUY_KEY = PaymentParameterFragment.class.getName() + ".IN_BUY";

    /**
     * Key for extras value: Request object for buy context
     */
    public static final String REQUEST_KEY = PaymentParameterFragment.class.getName() + ".REQUEST";

    /**
     * Bundle key under which the entered field values are saved across instance state.
     */
    private static final String VALUES_KEY = PaymentParameterFragment.class.getName() + ".VALUES";

    /**
     * Template used only to look up the card number field; card scanning is offered only when the
     * form contains it.
     */
    private static final FormField PAYMENT_METHOD_FIELD = new FormField(null, "payment_method", "Pan");

    /**
     * Created in onCreateView; stays null until the view exists, which is why collectFieldValues
     * and the save button check it.
     */
    FormAdapter fieldHandler;
    PaymentMethod payment;
    boolean inBuy;
    Cart request;

    /**
     * Field values kept from the previous view (onDestroyView or saved state) until the next
     * onCreateView applies them and sets this back to null.
     */
    private HashMap<String, String> savedValues;
    /**
     * When non-null, these errors are shown on the fields right after the view is built.
     */
    private ArrayList<ErrorDetail> formFields;
    private View rootView;

    public PaymentParameterFragment() {
        super();
    }

    public PaymentParameterFragment(final PaymentMethod payment, boolean modal) {
        this(payment, modal, false, null);
    }

    public PaymentParameterFragment(final PaymentMethod payment, final Cart request) {
        this(payment, false, true, request);
    }

    /**
     * Everything goes into the arguments bundle rather than only fields, so a fragment recreated
     * through the no-arg constructor can still read it in onCreate; a null payment is rejected at
     * once.
     */
    private PaymentParameterFragment(final PaymentMethod payment,
            boolean modal, boolean inBuy, Cart request) {
        super(modal);
        if (payment == null) {
            throw new NullPointerException("payment == null");
        }
        initArguments().putParcelable(PAYMENT_KEY, payment);
        initArguments().putBoolean(IN_BUY_KEY, inBuy);
        initArguments().putParcelable(REQUEST_KEY, request);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        payment = getArguments().getParcelable(PAYMENT_KEY);
        inBuy = getArguments().getBoolean(IN_BUY_KEY);
        request = getArguments().getParcelable(REQUEST_KEY);

        // Only on recreation: restores values saved by onSaveInstanceState so onCreateView can
        // refill the form.
        if (savedInstanceState != null) {
            savedValues = (HashMap<String, String>) savedInstanceState
                    .getSerializable(VALUES_KEY);
        }
    }

    @Override
    public boolean isAuthenticationRequired() {
       return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_paymentparameter, container, false);

        mProgressbarHorizontal = (RelativeLayout) rootView
                .findViewById(R.id.progressbar_horizontal);
        mProgressbarText = (TextView) rootView
                .findViewById(R.id.progressbar_text);

        // Needs rootView, so it can only run after the inflate above.
        updateHeadline();
        ArrayList<Block> blocks = new ArrayList<>();
        ViewGroup inflationArea = (ViewGroup) rootView
                .findViewById(R.id.tickeos_payment_parameter_inflation_area);

        // Add block
        for (CustomerCredit credential : payment.getCustomerCredits()) {
            Block block = new Block(getActivity(), credential, this, false);
            // For stored payments, fields marked as hidden are not shown
            if (payment.isStored()) {
                for (LayoutFieldView field : block.getFields()) {
                    if (field.getViewType().isHidden()) {
                        field.setVisibility(View.GONE);
                    }
                }
            }
            blocks.add(block);
            inflationArea.addView(block);
        }

        fieldHandler = new FormAdapter(getActivity(), blocks);

        // Show the scan card block if the card.io scanner is available...
        boolean cardScanPossible = DeviceIdentifier.isClassAvailable("io.card.payment.CardIOActivity");
        // ...if card scanning is supported...
        cardScanPossible = cardScanPossible &&
                BackendManager.getInstance().isCardScanSupported();
        // ...and if the card number field is present
        cardScanPossible = cardScanPossible && fieldHandler.findField(PAYMENT_METHOD_FIELD) != null;
        // The scan block is inserted at index 0 and the view that was first is hidden, so the scan
        // block takes its place at the top.
        if (cardScanPossible) {
            ViewGroup paymentsArea = (ViewGroup) rootView.findViewById(R.id.tickeos_payment);
            LayoutInflater scanCreditCardInflater = LayoutInflater.from(getActivity());
            View cardScanBlock = scanCreditCardInflater
                    .inflate(R.layout.tickeos_block_scan_credit_card, paymentsArea, false);
            View scanCreditCardButton = cardScanBlock
                    .findViewById(R.id.tickeos_scan_credit_card);
            scanCreditCardButton.setOnClickListener(this);
            paymentsArea.getChildAt(0).setVisibility(View.GONE);
            paymentsArea.addView(cardScanBlock, 0);
        }

        // Restoring must follow the FormAdapter's creation, since readJson fills its fields.
        if (savedValues != null) {
            // The values entered before are kept in the savedValues field.
            // Apply them to the UI fields now...
            JsonObject values = GsonProvider.getGson().toJsonTree(savedValues).getAsJsonObject();
            // Wrapped under "payment_method", the same key getFieldValues unwraps, so readJson
            // gets the shape writeJson produces.
            JsonObject param = new JsonObject();
            param.add("payment_method", values);

            fieldHandler.readJson(param);
            // savedValues is no longer needed now, reset it
            savedValues = null;
        }

        // Both checks guard the showErrors call, so errors are shown only when a list exists and
        // the form is built.
        if (formFields != null && fieldHandler != null) {
            fieldHandler.showErrors(formFields);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Results that arrived while the fragment was not resumed were deferred in
        // onActivityResult; they are replayed here, once the fragment is resumed again.
        replayDeferredActivityResults();
        TrackerRegistry.getInstance().trackPageEvent((Activity) getContext(),
                getString(R.string.tickeos_tracking_view_payment_parameter));
    }

    @Override
    public void onAttach(Context context) {
        // Registers for resource updates so onImageLoaded can refresh the logo; onDetach
        // unregisters after super.
        TickeosLibraryManager.addResourceListener(this);
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        TickeosLibraryManager.removeResourceListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Empty fields are included so that restoring brings back the form exactly as left, blanks
        // included.
        outState.putSerializable(VALUES_KEY, getFieldValues(true));
    }

    @Override
    public void onDestroyView() {
        // Values are captured here, before rootView is cleared, so a view rebuilt later in the
        // same instance gets them back in onCreateView.
        savedValues = getFieldValues(true);
        // A cancelled result with the "none" action is sent every time the view is destroyed.
        deliverPaymentResult(Activity.RESULT_CANCELED,
                "de.tickeos.mobile.android.payment.none", null);
        rootView = null;
        KeyboardUtil.hideKeyboard(getActivity());
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 31: card scan, 32: camera permission request, 33: camera settings
        if (!isResumed()) {
            // The result is stored for replay in onResume; only the cancelled-scan tracking event
            // is sent right away, since it needs no UI.
            deferActivityResult(requestCode, resultCode, data);
            if (requestCode == 31
                    && resultCode == Activity.RESULT_CANCELED && data == null) {
                TrackerRegistry.getInstance().trackButtonEvent(
                        getString(R.string.tickeos_tracking_payment_parameter_button_scan_cancel));
            }
            return;
        }

        // Every scan result that was not cancelled is tracked as success. The data goes to
        // CardScanner, which fills the fields in fieldHandler.
        if (requestCode == 31) {
            if (resultCode != Activity.RESULT_CANCELED) {
                TrackerRegistry.getInstance().trackButtonEvent(
                        getString(R.string.tickeos_tracking_payment_parameter_button_scan_success));
                CardScanner.handleScanResult(data, fieldHandler);
            }
        } else if (requestCode == 33) {
            // Back from the camera settings screen: the permission is checked again, with false as
            // the flag where onClick passes true, and scanning starts only if it is now granted.
            if (CardScanner.checkCameraPermission(this,
                    32, false)) {
                CardScanner.startCardScan(this,
                        31);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                        @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 32: camera permission request
        if (requestCode == 32) {
            // Only the first permission of the request is looked at; a denial opens the dialog
            // whose settings result comes back as request code 33.
            if (permissions.length > 0 &&
                    Manifest.permission.CAMERA.equals(permissions[0])) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    CardScanner.startCardScan(this,
                            31);
                } else {
                    CardScanner.showCameraPermissionDialog(getActivity(),
                                33);
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.paymentparameter, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // "Set default" is offered only when the backend supports it and the method allows it, is
        // stored and is not already the default; e.g. a stored default method hides the item.
        MenuItem setDefault = menu.findItem(R.id.action_set_default);
        if (setDefault != null) {
            if (BackendManager.getInstance().isSetDefaultSupported() &&
                    payment.canSetDefault() && payment.isStored() && !payment.isDefault()) {
                setDefault.setVisible(true);
            } else {
                setDefault.setVisible(false);
            }
        }

        MenuItem remove = menu.findItem(R.id.action_delete);
        if (remove != null) {
            // Delete appears only for stored methods that are marked removable.
            if (payment.isStored() && payment.isRemovable()) {
                remove.setVisible(true);
            } else {
                remove.setVisible(false);
            }
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_set_default) {
            ProgressDialogs.show(getActivity());
            updateProgressBar(true, getString(R.string.dialog_progress_wait_payment_setdefault));
            setDefaultPaymentMethod(payment);
            return true;
        }
        if (id == R.id.action_delete) {
            ProgressDialogs.show(getActivity());
            updateProgressBar(true, getString(R.string.dialog_progress_wait_payment_remove));
            removePaymentMethod(payment);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onImageLoaded(ImageRequest imageRef,
                                       final File file) {
        // check, if new logo url matches
        if (rootView != null && imageRef.getUrl().equals(payment.getLogoUrl())) {
            updateHeadline();
        }
    }

    @Override
    public final void onUpdateFinished(final boolean updated) {
        // ignore
    }

    @Override
    protected void setupNavigation() {
        // Stored methods get no confirm button; only new methods can be saved from this screen.
        getNavigationController().setTitle(getActivity().getString(R.string.headline_payment_parameter));
        // Setup Confirm Button Label
        if (!payment.isStored()) {
            getNavigationController().reset();
            getNavigationController().setBackEnabled(true);

            String buttonLabel = getString(R.string.button_save);
            // In the buy flow the button reads as a buy action showing the cart price instead of
            // "save".
            if (inBuy) {
                CartPriceResponse priceResponse = getCartContextProvider().getCartContext()
                        .getCartPriceResponse();

                // This local, the method chosen in the cart context, shadows the field only inside
                // this block; the click handler below uses the fragment's own payment.
                PaymentMethod payment = getCartContextProvider().getCartContext().getPayment();
                String priceString = PriceFormatter.format(priceResponse.getPrice().getAmount(),
                        priceResponse.getPrice().getCurrency());

                // When the cart's method carries applicable credit, the button shows the credit
                // amount instead of the cart total, still in the cart's currency.
                if (payment.hasCredit() && payment.getCredit().isApplicable()) {
                    priceString = PriceFormatter.format(payment.getCredit().getAmount(),
                            priceResponse.getPrice().getCurrency());
                }
                buttonLabel = String.format(getString(R.string.button_buy), priceString);
            }
            // Adding payment in navigation
            getNavigationController().showButton(buttonLabel, new View.OnClickListener() {

                @Override
                public final void onClick(final View v) {
                    View view = getActivity().getCurrentFocus();
                    if (view != null) {
                        view.clearFocus();
                    }
                    // The button can outlive the form, so a missing FormAdapter is logged and the
                    // click ignored.
                    if (PaymentParameterFragment.this.fieldHandler == null) {
                        LogCat.e("PaymentParameterFragment", "addPayment: fieldHandler is null");
                        return;
                    }
                    // Validate Fields - check correctness of entered values;
                    // validate() returns true if a field is not valid
                    if (PaymentParameterFragment.this.fieldHandler.validate(true)) {
                        return;  // fields are not valid
                    }
                    // Back stays disabled while a request runs; onRequestReset turns it on again
                    // when the request stops.
                    getNavigationController().setBackEnabled(false);
                    // Empty fields are left out of the values sent to the server.
                    HashMap<String, String> values = getFieldValues(false);
                    // Methods with an HTML form are posted directly to the form's URL; all others
                    // go through the base class's handlePaymentBody.
                    if (payment.isHtmlForm()) {
                        String data = "";
                        URL url = null;

                        final String encoding = payment.getHtmlForm().getEncoding();
                        ProgressDialogs.show(getActivity());
                        updateProgressBar(true, getString(R.string.dialog_progress_wait_payment_add));
                        try {
                            final String uriString = payment.getHtmlForm().getUrl();
                            url = new URL(uriString);
                        } catch (MalformedURLException e) {
                            LogCat.e("PaymentParameterFragment", "executeHtmlFormRequest: "
                                    + e.getMessage());
                        }
                        // Only URL-encoded forms get a body; for any other encoding the request is
                        // sent with empty data and a warning is logged.
                        if ("application/x-www-form-urlencoded".equals(encoding)) {
                            data = UriUtils.encodeParams(values);
                        } else {
                            LogCat.w("PaymentParameterFragment", "executeHtmlFormRequest: "
                                    + "Unknown encoding " + encoding);
                        }

                        HtmlFormRequest request = new HtmlFormRequest(getContext(), url, data, encoding);
                        // The form post is expected to answer with a redirect, which RequestTask
                        // reports as a failure; a plain success ends in deliverResult below and is
                        // treated as an error.
                        new RequestTask(null) {

                            // a redirect (301/302) carries the result of the form
                            @Override
                            protected final void handleFailure(final ApiResponse response) {

                                final int code = response.getStatus().getStatusCode();
                                boolean isRedirect = code == 301
                                        || code == 302;

                                // Only 301 and 302 count; every other failure status is shown as
                                // an error dialog.
                                if (isRedirect) {
                                    // A missing or relative Location makes new URL throw, which is
                                    // logged and shown as an error.
                                    final String url = response.getHeader("Location");
                                    URL u = null;

                                    try {
                                        u = new URL(url);
                                        ProgressDialogs.show(getActivity());
                                        updateProgressBar(true, PaymentParameterFragment.this
                                                .getString(R.string.dialog_progress_wait_payment_add));
                                        // The whole query part of the Location URL, everything
                                        // after "?", is sent unparsed as the pay id in the
                                        // callback body.
                                        String payId = u.getQuery();
                                        PaymentCallbackBody callbackBody = new PaymentCallbackBody(payment.getId(), payId);
                                        // The callback request links the method id to that pay id;
                                        // its response decides whether the payment is done or
                                        // needs the browser.
                                        executeRequest(new PaymentRequest(PaymentParameterFragment.this, mActivity) {
                                            @Override
                                            protected final void deliverResult(final Object result) {
                                                PaymentResponse res = (PaymentResponse) result;

                                                // A null result does nothing here; onStopped still
                                                // resets the progress UI.
                                                if (result != null) {
                                                    if (res.hasErrors()) {
                                                        PaymentParameterFragment.this.fieldHandler
                                                                .showErrors(res.getErrors());
                                                    } else {
                                                        // The payment has to be completed in the browser
                                                        if (res.requiresBrowser()) {
                                                            if (!PaymentParameterFragment.this.inBuy) {
                                                                PaymentResultBody resultBody = new PaymentResultBody(res.getPaymentMethodId());
                                                                PaymentParameterFragment.this.startBrowserPayment(res.getResultBody(),
                                                                        resultBody);
                                                            } else {
                                                                if (PaymentParameterFragment.this.request != null) {
                                                                    PaymentParameterFragment.this.handleBrowserData(res.getResultBody(),
                                                                            PaymentParameterFragment.this.request);
                                                                }
                                                            }
                                                        } else {
                                                            // Without a browser step the method is saved: the
                                                            // "added" dialog appears only outside the buy flow,
                                                            // then the fragment is popped and an OK result
                                                            // carries the response.
                                                            if (!PaymentParameterFragment.this.inBuy) {
                                                                PaymentParameterFragment.this.showPaymentAddedDialog(res.getPaymentMethod());
                                                            }
                                                            getEosFragmentManager().popBackStack();
                                                            deliverPaymentResult(Activity.RESULT_OK,
                                                                    "de.tickeos.mobile.android.payment.added", res);
                                                        }
                                                    }
                                                }
                                            }

                                            @Override
                                            protected void onStopped() {
                                                // Runs however the request ends, so progress is
                                                // hidden and back is enabled again.
                                                onRequestReset();
                                                super.onStopped();
                                            }
                                        }, new RedirectRequest(PaymentParameterFragment.this.getContext(), callbackBody));
                                    } catch (MalformedURLException e) {
                                        LogCat.e("PaymentParameterFragment",
                                                "executeHtmlFormRequest: " + e.getMessage());
                                        ErrorDialog.buildErrorDialogWithText(PaymentParameterFragment.this
                                                .getContext(), PaymentParameterFragment.this
                                                .getString(R.string.error_unknown_error_occured))
                                                .create().show();
                                    }

                                } else {
                                    // If the response is not a redirect, show and track the error
                                    ErrorDialog.buildErrorDialog(PaymentParameterFragment.this.getContext(),
                                            response.getStatus()).create().show();
                                    TrackerRegistry.getInstance().trackErrorEvent("global",
                                            ErrorDialog.getErrorMessage(getActivity(), response.getStatus(), null)
                                                    .toString());
                                }
                            }

                            @Override
                            protected final void onStopped() {
                                onRequestReset();
                                super.onStopped();
                            }

                            @Override
                            protected final void deliverResult(final Object result) {
                                // A success answer to the form post is unexpected: the user sees a
                                // generic error, and a critical log entry records the method id,
                                // form URL and raw response in the local database.
                                String res = (String) result;

                                String errorText = PaymentParameterFragment.this
                                        .getString(R.string.error_unknown_error_occured);
                                ErrorDialog.buildErrorDialogWithText(PaymentParameterFragment.this
                                        .getContext(), errorText)
                                        .create().show();

                                TrackerRegistry.getInstance().trackErrorEvent("global",
                                        errorText);

                                final LogEntry entry = new LogEntry(LogEntry.LogLevel.LEVEL_CRITICAL, "Fehler beim Speichern des Payments "
                                        + payment
                                        .getId(), PaymentParameterFragment.this.getContext());
                                entry.addDetail("Url:" + payment.getHtmlForm().getUrl() + "\n"
                                        + "Response: " + res);

                                LogMessagePeer logPeer = new LogMessagePeer(PaymentParameterFragment.this.getContext(),
                                        DatabaseProvider.getInstance(PaymentParameterFragment.this.getContext()));
                                logPeer.save(entry);
                            }
                        }.execute(request);
                    } else {
                        // The entered values go to the base class with the method id; its answer
                        // comes back through handlePaymentResponse.
                        String paymentID = payment.getId();
                        PaymentResultBody body = new PaymentResultBody(paymentID, values);
                        ProgressDialogs.show(getActivity());
                        updateProgressBar(true, getString(R.string.dialog_progress_wait_payment_add));
                        PaymentParameterFragment.super.handlePaymentBody(body);
                    }
                }
            });

        } else {
            // For stored methods the confirm button is removed rather than relabelled.
            getNavigationController().hideButton();
        }
    }

    @Override
    public final boolean handlePaymentResponse(PaymentResultBody body,
                                               PaymentMethodList l) {
        // A null list counts as failure; server errors are shown on the form fields and also count
        // as failure. Otherwise the base class decides, and only on success is an OK result with
        // the list delivered and the fragment popped.
        if (l != null) {
            if (l.hasErrors()) {
                fieldHandler.showErrors(l.getErrors());
                return false;
            } else {
                boolean success = super.handlePaymentResponse(body, l);
                if (success) {
                    deliverPaymentResult(Activity.RESULT_OK, "de.tickeos.mobile.android.payment.added", l);
                    getEosFragmentManager().popBackStack();
                }
                return success;
            }
        }
        return false;
    }

    @Override
    public final void showRemovedDialog(final PaymentRemoval r) {
        // After the base dialog, the removal is reported with the "removed" action and the
        // fragment closes, since the method no longer exists.
        super.showRemovedDialog(r);
        deliverPaymentResult(Activity.RESULT_OK, "de.tickeos.mobile.android.payment.removed", r);
        getEosFragmentManager().popBackStack();
    }

    @Override
    public final void showSetDefaultDialog(final PaymentDefaultChange c) {
        // Same order as removal: base dialog, an OK result with the "setdefault" action, then the
        // fragment is popped.
        super.showSetDefaultDialog(c);
        deliverPaymentResult(Activity.RESULT_OK, "de.tickeos.mobile.android.payment.setdefault", c);
        getEosFragmentManager().popBackStack();
    }

    @Override
    protected final void onRequestReset() {
        // Undoes the progress state set before each request: hides the bar, dismisses the dialog
        // and enables back.
        updateProgressBar(false, "");
        ProgressDialogs.dismiss(getActivity());
        getNavigationController().setBackEnabled(true);
    }

    /**
     * Needs rootView to be set; the views it looks up may be missing from the layout, which is why
     * each is null-checked.
     */
    private void updateHeadline() {
        PaymentLogoView logoView = (PaymentLogoView) rootView.findViewById(R.id.tickeos_payment_headline_logo);
        TextView nameField = (TextView) rootView.findViewById(R.id.tickeos_payment_headline_name);
        TextView hint = (TextView) rootView.findViewById(R.id.tickeos_payment_headline_hint);

        if (payment != null) {
            if (logoView != null) {
                // Falls back to the generic unknown logo when no icon can be loaded for this
                // method.
                Drawable logo = PaymentUtils.loadPaymentIcon(payment, getActivity());
                if (logo != null) {
                    logoView.setLogo(logo);
                } else {
                    logoView.setLogo(R.drawable.payment_logo_unknown);
                }

                logoView.hideCheckMark();
            }
            if (nameField != null) {
                nameField.setText(payment.getName());
            }
            if (hint != null) {
                hint.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Puts the result of this fragment onto the activity result stack.
     *
     * @param resultCode   result code of the delivered result
     * @param resultAction action of the result intent
     * @param data         optional data that may contain the newly added payment method
     */
    final void deliverPaymentResult(final int resultCode,
                                    final String resultAction, final PaymentResultData data) {
        // The data, when given, is put under the "payment.list" extra; the action tells the
        // receiver what happened.
        Intent intent = new Intent();
        intent.setAction(resultAction);
        if (data != null) {
            intent.putExtra("payment.list", data);
        }
        deliverResult(resultCode, intent);
    }

    /**
     * writeJson nests the form values under "payment_method"; this unwraps that object into a flat
     * name-to-value map, or returns an empty map when the key is absent.
     */
    final HashMap<String, String> getFieldValues(boolean includeEmpty) {
        HashMap<String, String> values;
        JsonObject params = collectFieldValues(includeEmpty);
        if (params.has("payment_method")) {
            Type type = new TypeToken<HashMap<String, String>>() {
            }.getType();
            values = GsonProvider.getGson().fromJson(
                    params.get("payment_method"), type);
        } else {
            values = new HashMap<>();
        }
        return values;
    }

    /**
     * Returns an empty object while no FormAdapter exists, e.g. before onCreateView, so
     * getFieldValues then gives an empty map.
     */
    private JsonObject collectFieldValues(boolean includeEmpty) {
        JsonObject params = new JsonObject();
        if (fieldHandler != null) {
            fieldHandler.writeJson(params, includeEmpty, false);
        }
        return params;
    }

    @Override
    public void onClick(View v) {
        // Scanning starts at once when camera permission is already granted; otherwise the answer
        // arrives in onRequestPermissionsResult under request code 32.
        if (v.getId() == R.id.tickeos_scan_credit_card) {
            TrackerRegistry.getInstance().trackButtonEvent(
                    getString(R.string.tickeos_tracking_payment_parameter_button_scan));
            if (CardScanner.checkCameraPermission(this,
                    32, true)) {
                CardScanner.startCardScan(this,
                        31);
            }
        }
    }

}
