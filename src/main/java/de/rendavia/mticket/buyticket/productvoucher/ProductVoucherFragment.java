/*
 * Redeems a voucher code, either typed in or taken from a stored link whose host matches the
 * backend, by pricing a copy of the shared cart with that voucher added. Scanning runs from the
 * scan link through a camera permission check to the barcode scanner, whose result
 * onActivityResult stores encrypted, and onStart then reads it into the input. Proceed sends the
 * copied body through a RequestTask. An error-free response commits the copy and the response to
 * the global cart context. The flow then routes by how many products the matched voucher lists:
 * summary, product screen, chooser or error dialogs.
 */
package de.rendavia.mticket.buyticket.productvoucher;

import app.timetable.R;
import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import app.timetable.ErrorListener;

import de.rendavia.mticket.BaseCartFragment;
import de.rendavia.mticket.RequestTask;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.barcodescanner.BarcodeScannerFragment;
import de.rendavia.mticket.buyticket.product.ProductFragment;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.common.ParcelUtil;
import de.rendavia.mticket.common.UriUtils;
import de.rendavia.mticket.product.TicketProductDao;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.util.KeyboardUtil;
import de.rendavia.mticket.util.ProgressDialogs;
import de.rendavia.mticket.model.cart.CartPriceRequestBody;
import de.rendavia.mticket.model.cart.CartPriceResponse;
import de.rendavia.mticket.model.cart.CartProduct;
import de.rendavia.mticket.model.cart.ProductItem;
import de.rendavia.mticket.model.cart.VoucherItem;
import de.rendavia.mticket.model.error.ErrorDetail;
import de.rendavia.mticket.model.product.ProductIdentifier;
import de.rendavia.mticket.request.cart.CartPriceRequest;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.MobileShopPrefs;
import de.rendavia.mticket.sharedprefs.MobileShopSession;
import de.rendavia.mticket.tracking.TrackerRegistry;
import de.rendavia.mticket.view.ThemeButton;

import java.util.ArrayList;
import java.util.List;

public class ProductVoucherFragment extends BaseCartFragment implements View.OnClickListener, ErrorListener {

    private static final String TAG = "ProductVoucherFragment";

    /**
     * Request code for the camera permission prompt; onRequestPermissionsResult reacts only to
     * this value.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 250;

    /**
     * Request code given to the scanner fragment through setTargetFragment; onActivityResult
     * treats only this code as a scan result and passes every other code to the base class.
     */
    private static int barcodeRequestCode = 30;

    /**
     * Cached layout: onCreateView inflates and wires views only while this is null, so later calls
     * return the same view with its listeners already set.
     */
    private View rootView;

    ThemeButton proceedButton;
    private TextView withQrText;
    private TextView withoutQrText;
    private TextView scanCreditCardText;

    TextView voucherInput;

    /**
     * Task currently in flight; onStopped clears it only if it is still this same instance.
     */
    RequestTask<CartPriceResponse> priceRequestTask;

    /**
     * Copy of the global request body with the voucher added; it is written back to the global
     * cart context only after an error-free response.
     */
    CartPriceRequestBody cartPriceRequestBody;

    /**
     * Set from the stored link in onStart or from the input on Proceed; deliverResult uses it to
     * find the matching voucher in the response.
     */
    String voucherCode;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_product_voucher, container, false);
            proceedButton = rootView.findViewById(R.id.button_product_voucher_button_proceed);
            withQrText = rootView.findViewById(R.id.text_product_voucher_with_qr);
            withoutQrText = rootView.findViewById(R.id.text_product_voucher_without_qr);
            scanCreditCardText = rootView.findViewById(R.id.tickeos_scan_credit_card);
            voucherInput = rootView.findViewById(R.id.tickeos_product_voucher_edittext);
            // Single line plus the Done action lets the keyboard's Done key act as Proceed;
            // returning true consumes that action, while other actions fall through to default
            // handling.
            voucherInput.setSingleLine();
            voucherInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
            voucherInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(final TextView textView, final int actionId, final KeyEvent key) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        if (proceedButton != null) {
                            proceedButton.performClick();
                        }
                        return true;
                    }
                    return false;
                }
            });
            proceedButton.setOnClickListener(this);
            scanCreditCardText.setOnClickListener(this);
            // The backend flag picks one of two hint texts and shows or hides the scan link, so
            // the scan path can only start when scanning is enabled.
            if (BackendManager.getInstance().isBarcodeScanEnabled()) {
                withQrText.setVisibility(View.VISIBLE);
                withoutQrText.setVisibility(View.GONE);
                scanCreditCardText.setVisibility(View.VISIBLE);
            } else {
                withQrText.setVisibility(View.GONE);
                withoutQrText.setVisibility(View.VISIBLE);
                scanCreditCardText.setVisibility(View.GONE);
            }
            // Progress views from the base class; updateProgressBar drives them during the price
            // request.
            mProgressbarHorizontal = rootView.findViewById(R.id.progressbar_horizontal);
            mProgressbarText = rootView.findViewById(R.id.progressbar_text);
        }
        return rootView;
    }


    @Override
    protected void setupNavigation() {
        getNavigationController().reset();
        getNavigationController().setTitle(R.string.headline_product_voucher);
    }


    @Override
    public void onStart() {
        super.onStart();
        // The stored link is read on every start; onStop removes it, so it applies only while it
        // stays in preferences.
        String uri = MobileShopPrefs.getDecryptedString(getContext(), MobileShopPrefKey.VOUCHER_LINK_URI, null);
        if (uri != null) {
            Uri uriToScan = Uri.parse(uri);
            // equals is called on the backend host, so a link with no host compares as false and
            // leads to the error dialog instead of filling the input.
            if (BackendManager.getInstance().getHost().equals(uriToScan.getHost())) {
                // Example: a link on the backend host has its voucher extracted and shown in the
                // input, and the user still has to press Proceed.
                voucherCode = UriUtils.getVoucherFromUri(uriToScan);
                voucherInput.setText(voucherCode);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(getContext().getResources().getString(R.string.error));
                String message = getString(R.string.tickeos_barcode_contains_no_voucher);
                builder.setMessage(message);
                builder.setPositiveButton(R.string.dialog_set, null);
                builder.setCancelable(true);
                builder.create().show();
                // The error is tracked with the same message that the dialog shows.
                TrackerRegistry.getInstance().trackErrorEvent("global", message);
            }
        }
    }

    @Override
    public void onStop() {
        // Removed before the base class stops, so a link is not applied again on a later start.
        MobileShopPrefs.remove(getContext(), MobileShopPrefKey.VOUCHER_LINK_URI);
        super.onStop();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // The scan result is not applied here; it is stored under the same key onStart reads, and
        // onStart fills the input from it.
        if (requestCode == barcodeRequestCode) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String result = data.getStringExtra(BarcodeScannerFragment.scanResult);
                // The scanned text is parsed as a Uri and stored in its string form; a cancelled
                // scan or missing data stores nothing.
                Uri uriToScan = Uri.parse(result);
                MobileShopPrefs.putEncryptedString(getContext(), MobileShopPrefKey.VOUCHER_LINK_URI,
                        uriToScan.toString());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(final View view) {
        // Clearing focus first takes focus off the input before either button action runs.
        View currentFocus = getActivity().getCurrentFocus();
        if (currentFocus != null) {
            currentFocus.clearFocus();
        }
        if (view.getId() == R.id.button_product_voucher_button_proceed) {
            voucherCode = voucherInput.getText().toString();
            CartPriceRequestBody body = getGlobalCartContext().getCartPriceRequestBody();
            // Parcel passed to ParcelUtil for the deep copy.
            Parcel baseRequestParcel = Parcel.obtain();
            // work on a copy so the global body stays untouched until the response arrives
            this.cartPriceRequestBody = ParcelUtil.copyViaParcel(baseRequestParcel, body,
                    CartPriceRequestBody.class.getClassLoader());
            // A failed copy stops the flow with an exception before any progress UI is shown or a
            // request is built.
            if (cartPriceRequestBody == null) {
                throw new IllegalStateException("body == null");
            }
            // Progress is dismissed again in deliverResult, in onStopped for the current task, or
            // in onErrorOccurred.
            ProgressDialogs.show(getActivity());
            updateProgressBar(true, getString(R.string.dialog_cart_udpate));
            // The voucher is added only to the copy, so a rejected voucher leaves the global cart
            // body without it.
            cartPriceRequestBody.getCart().getVoucherItems().add(new VoucherItem(voucherCode));
            // Sent as 1 only when the shop session is both logged in and authenticated, otherwise
            // 0.
            int isUserLoggedInMobileShop = MobileShopSession.isLoggedIn(getContext()) &&
                    MobileShopSession.isAuthenticated(getContext()) ? 1 : 0;
            CartPriceRequest request = CartPriceRequest
                    .create(getActivity(), cartPriceRequestBody, isUserLoggedInMobileShop);
            // The fragment is passed in as the error listener, so request failures arrive in
            // onErrorOccurred instead of deliverResult.
            priceRequestTask = new RequestTask<CartPriceResponse>(this) {
                @Override
                protected void deliverResult(final CartPriceResponse cartResponse) {
                    updateProgressBar(false, "");
                    ProgressDialogs.dismiss(getActivity());
                    // A null or empty error list both count as success.
                    if (cartResponse.getCart().getSummary().getErrors() == null
                            || cartResponse.getCart().getSummary().getErrors().size() == 0) {
                        // The priced copy, the response and the current auth type replace the
                        // global cart state together.
                        getGlobalCartContext().setCartPriceRequestBody(cartPriceRequestBody);
                        getGlobalCartContext().setCartPriceResponse(cartResponse, getContext());
                        getGlobalCartContext().setAuthType(MobileShopSession.getAuthType(getContext()));
                        // With exactly one payment method it is preselected; with none or several
                        // nothing is set.
                        if (cartResponse.getPaymentMethods().size() == 1) {
                            getGlobalCartContext().setPayment(cartResponse.getPaymentMethods().get(0));
                        }
                        // Looks for the response voucher whose code equals the entered one; it
                        // stays null when the list is null or empty, when the code is null, or
                        // when no code matches.
                        VoucherItem voucherItem = null;
                        List<VoucherItem> voucherItems = cartResponse.getCart().getVoucherItems();
                        if (voucherItems != null && !voucherItems.isEmpty() && voucherCode != null) {
                            for (VoucherItem item : voucherItems) {
                                if (voucherCode.equals(item.getVoucherCode())) {
                                    voucherItem = item;
                                    break;
                                }
                            }
                        }
                        if (voucherItem != null) {
                            List<ProductItem> productItems = voucherItem.getProducts();
                            // Routing is by product count: one, more than one, or zero.
                            int voucherProductNum = productItems.size();
                            if (voucherProductNum == 1) {
                                // A product already in the cart goes straight to the summary;
                                // otherwise it needs a local database record to open its product
                                // screen.
                                if (isProductInCart(productItems.get(0))) {
                                    showSummaryFragment();
                                } else if (isProductInDatabase(productItems.get(0))) {
                                    openProduct(productItems.get(0).getProductIdentifier());
                                } else {
                                    String errorMessage = getContext().getResources()
                                            .getString(R.string.text_product_voucher_product_not_found_error_message);
                                    showErrorDialog(getContext().getResources()
                                                    .getString(R.string.text_product_voucher_dialog_error_title),
                                            errorMessage);
                                }
                            } else if (voucherProductNum > 1) {
                                // Any single product already in the cart is enough to go to the
                                // summary.
                                boolean isAnyProductInCart = false;
                                int inCartProductIndex = -1;
                                int index = 0;
                                for (ProductItem item : productItems) {
                                    if (isProductInCart(item)) {
                                        isAnyProductInCart = true;
                                        inCartProductIndex = index;
                                    }
                                    index++;
                                }
                                if (isAnyProductInCart) {
                                    showSummaryFragment();
                                } else {
                                    // Only products with a local record are offered, since
                                    // getProductNames and openProduct need that record.
                                    final List<ProductItem> productExistInDatabase = new ArrayList<>();
                                    for (ProductItem item : productItems) {
                                        if (isProductInDatabase(item)) {
                                            productExistInDatabase.add(item);
                                        }
                                    }
                                    if (productExistInDatabase.isEmpty()) {
                                        String errorMessage = getContext().getResources()
                                                .getString(R.string.text_product_voucher_product_not_found_error_message);
                                        showErrorDialog(getContext().getResources()
                                                        .getString(R.string.text_product_voucher_dialog_error_title),
                                                errorMessage);
                                    } else {
                                        // Names keep the order of the filtered list, so a dialog
                                        // index maps straight back to it.
                                        List<String> productNames = getProductNames(productExistInDatabase);
                                        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                                                android.R.layout.simple_list_item_1, productNames);
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                        builder.setTitle(getContext().getResources()
                                                .getString(R.string.text_product_voucher_dialog_choose_product_title));
                                        builder.setCancelable(true);
                                        // Item 0 starts checked. Example: a voucher with three
                                        // products, two of them stored locally, shows two names,
                                        // and tapping the second opens
                                        // productExistInDatabase.get(1).
                                        builder.setSingleChoiceItems(adapter, 0, new DialogInterface.OnClickListener() {
                                            public void onClick(final DialogInterface dialog, final int index) {
                                                openProduct(productExistInDatabase.get(index).getProductIdentifier());
                                                dialog.dismiss();
                                                voucherInput.requestFocus();
                                            }
                                        });
                                        builder.create().show();
                                    }
                                }
                            } else {
                                // A matched voucher with no products gets an info dialog whose OK
                                // button also pops the back stack.
                                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                builder.setTitle(getContext().getResources()
                                        .getString(R.string.text_no_product_voucher_dialog_title));
                                builder.setCancelable(true);
                                builder.setMessage(getContext().getResources()
                                        .getString(R.string.text_no_product_voucher_dialog_message));
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        dialog.dismiss();
                                        voucherInput.requestFocus();
                                        mActivity.getEosFragmentManager().popBackStack();
                                    }
                                });
                                builder.create().show();
                            }
                        } else {
                            // No voucher in the response matched the entered code.
                            String errorMessage = getResources().getString(R.string.text_product_voucher_dialog_error_message);
                            showErrorDialog(getResources().getString(R.string.text_product_voucher_dialog_error_title),
                                    errorMessage);
                        }
                    } else {
                        LogCat.e(TAG, "handleCartPriceResponse cartResponse.getCart().getSummary().getErrors() != null");
                        List<ErrorDetail> errorDetails = cartResponse.getCart().getSummary().getErrors();
                        String errorMessage = getContext().getResources()
                                .getString(R.string.text_product_voucher_dialog_error_message);
                        // Only a single error shows its own server message; two or more errors
                        // fall back to the generic message.
                        if (errorDetails.size() == 1) {
                            errorMessage = errorDetails.get(0).getMessage();
                        }
                        showErrorDialog(getContext().getResources()
                                .getString(R.string.text_product_voucher_dialog_error_title), errorMessage);
                    }
                }

                // The identity check keeps a stopped older task from clearing a newer one or
                // hiding its progress.
                @Override
                protected void onStopped() {
                    if (priceRequestTask == this) {
                        priceRequestTask = null;
                        updateProgressBar(false, "");
                        ProgressDialogs.dismiss(getActivity());
                    }
                    super.onStopped();
                }
            }.execute(request);
        } else if (view.getId() == R.id.tickeos_scan_credit_card) {
            // Without camera permission the scanner starts only after the grant arrives in
            // onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {
                startBarcodeScanner();
            } else {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.product_voucher, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Setting the target fragment with barcodeRequestCode routes the scanner's result back into
     * onActivityResult.
     */
    private void startBarcodeScanner() {
        LogCat.v(TAG, "startBarcodeScannerFragment requestCode= " + barcodeRequestCode);
        BarcodeScannerFragment fragment = new BarcodeScannerFragment();
        fragment.setTargetFragment(this, barcodeRequestCode);
        startFragment(fragment, "BarcodeScannerFragment");
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions,
                                           @NonNull final int[] grantResults) {
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // A denial or an empty result array does nothing, so the user has to tap scan again.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startBarcodeScanner();
            }
        }
    }

    /**
     * Looks each product up in the local database; callers pass only items that
     * isProductInDatabase has already accepted.
     */
    private List<String> getProductNames(final List<ProductItem> productItems) {
        List<String> names = new ArrayList<>();
        TicketProductDao productDao = new TicketProductDao(getContext(), DatabaseProvider.getInstance(getContext()));
        for (ProductItem item : productItems) {
            names.add(productDao.findProduct(item.getProductIdentifier()).getTicketName());
        }
        return names;
    }

    /**
     * Linear scan of the cart context's products, comparing identifiers with equals; it stops at
     * the first match.
     */
    private boolean isProductInCart(final ProductItem item) {
        boolean inCart = false;
        for (CartProduct cartProduct : getCartContextProvider().getCartContext().getCartPriceRequestBody().getCart().getCartProducts()) {
            if (cartProduct.getIdentifier().equals(item.getProductIdentifier())) {
                inCart = true;
                break;
            }
        }
        return inCart;
    }

    /**
     * Creates a new DAO on every call, and the product counts as present when findProduct returns
     * a non-null record.
     */
    boolean isProductInDatabase(final ProductItem item) {
        TicketProductDao productDao = new TicketProductDao(getContext(), DatabaseProvider.getInstance(getContext()));
        return productDao.findProduct(item.getProductIdentifier()) != null;
    }

    /**
     * Pops this fragment before showing the product screen, with origin set to direct in its
     * arguments.
     */
    private void openProduct(final ProductIdentifier calledProductId) {
        ProductFragment fragment = new ProductFragment(calledProductId, null);
        fragment.initArguments().putString("origin", "direct");
        mActivity.getEosFragmentManager().popBackStack();
        mActivity.getEosFragmentManager().showFragment(fragment, "ProductFragment");
    }

    /**
     * Shows a dismiss-only dialog and also reports the message to error tracking.
     */
    void showErrorDialog(final String title, final String errorMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(title);
        builder.setMessage(errorMessage);
        builder.setCancelable(true);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
        TrackerRegistry.getInstance().trackErrorEvent("global", errorMessage);
    }

    @Override
    public void onDestroyView() {
        // Hides the keyboard that the voucher input may have opened before the view goes away.
        KeyboardUtil.hideKeyboard(getActivity());
        super.onDestroyView();
    }

    /**
     * Clears both progress indicators before handing the status to the activity, so a failed
     * request does not leave them showing.
     */
    @Override
    public void onErrorOccurred(final HttpResponseStatus status) {
        updateProgressBar(false, "");
        ProgressDialogs.dismiss(getActivity());

        mActivity.onErrorOccurred(status);
    }

    @Override
    public boolean isAuthenticationRequired() {
        return false;
    }
}
