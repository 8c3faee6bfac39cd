package de.rendavia.mticket.buyticket.product;

import app.timetable.R;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.annotation.NonNull;

import app.timetable.ErrorListener;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import de.rendavia.mticket.BaseCartFragment;
import de.rendavia.mticket.RequestTask;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.helper.ErrorHandler;
import de.rendavia.mticket.util.KeyboardUtil;
import de.rendavia.mticket.model.cart.CartProduct;
import de.rendavia.mticket.model.error.ErrorDetail;
import de.rendavia.mticket.model.product.ExternalProductIdentifier;
import de.rendavia.mticket.model.product.Product;
import de.rendavia.mticket.model.product.ProductCacheEntry;
import de.rendavia.mticket.model.product.ProductHolder;
import de.rendavia.mticket.model.product.ProductIdentifier;
import de.rendavia.mticket.model.product.RelationProductRequest;
import de.rendavia.mticket.request.ApiResponse;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.request.product.ProductRequest;
import de.rendavia.mticket.sharedprefs.MobileShopAuthType;
import de.rendavia.mticket.sharedprefs.MobileShopSession;
import de.rendavia.mticket.product.TicketProductDao;
import de.rendavia.mticket.view.BlockManager;
import de.rendavia.mticket.view.FieldViewListener;
import de.rendavia.mticket.view.FormField;
import de.rendavia.mticket.view.LayoutFieldView;
import de.rendavia.mticket.view.ProductFieldHandler;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Opens an external product, identified by a product identifier or an external identifier.
 * <p>
 * Once the product has been loaded, it is handed over to a {@link ProductFragment}.
 */
public class ExternalProductFragment extends BaseCartFragment implements View.OnClickListener, ProductListener, FieldViewListener, ErrorListener {

    /**
     * The current selection.
     */
    private CartProduct productSelection;
    /**
     * Base product used to query properties such as pricing and availability.
     * <p>
     * The field values are stored in {@link #productSelection}.
     */
    private Product product;
    /**
     * Product wrapper received by {@link #onProductLoaded(Object)}.
     */
    private ProductHolder productData;
    /**
     * Taken from the product found by product_identifier. The ARG_EXTERNAL_IDENTIFIER argument is
     * used only when that yields none.
     */
    private ExternalProductIdentifier productRequest;
    private String origin;
    private ErrorHandler errorHandler;
    /* Layout */ private Button continueButton;
    /* Layout */ private View navigationGroup;
    private View emptyView;
    private ViewGroup inflationArea;
    private ScrollView scrollView;
    private boolean hasChanges = false; // Indicates local field changes
    private boolean formInitialized = false; // Form values may be applied
    private BlockManager viewRenderer;
    private ProductFieldHandler formController;
    private MobileShopAuthType authType;
    /**
     * True while restoreSelection writes values into the form, so the resulting field callbacks do
     * not set hasChanges.
     */
    private boolean suppressChanges = false;
    private View rootView;
    private boolean loginAccepted = false;
    private String trackingSummary = "";
    /**
     * Kept across recreation via ARG_GUID so a saved ProductCacheEntry can be matched to this
     * fragment.
     */
    private String fragmentId;
    /**
     * Applied in onCreateView after state restore and cleared in onDestroyView.
     */
    private List<ErrorDetail> pendingFields;

    /**
     * o must be a non-null ProductHolder. A loaded product is handed to a new ProductFragment with
     * origin "direct", but nothing is shown while mActivity is null.
     */
    @Override
    public final void onProductLoaded(Object o) {
        ProductHolder productHolder = (ProductHolder) o;
        // Turning progress off also re-enables the continue button and navigation through
        // setInteractionEnabled.
        showProgress(false, "");

        emptyView.setVisibility(View.GONE);

        productData = productHolder;

        product = productHolder.getProduct();

        if (product != null) {
            Bundle args = new Bundle();
            args.putString("origin", "direct");
            args.putParcelable("EXTERNAL_BASE_PRODUCT", product);
            // Hand the loaded product over to a ProductFragment.
            final ProductFragment f = new ProductFragment();
            f.setArguments(args);
            if (mActivity != null) {
                mActivity.getEosFragmentManager().showFragment(f, "ProductFragment");
            }
        }

        // existing selection entered?
        if (productSelection != null) {
            // Has no effect until formController exists, because restoreSelection returns early
            // without it.
            restoreSelection(productSelection);
        }

        // update the menu to show items corresponding to the new product state
        if (mActivity != null) {
            mActivity.invalidateOptionsMenu();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        errorHandler = new ErrorHandler(getContext(), getEosFragmentManager(),
                getCartContextProvider());
        final Bundle args = getArguments();
        // The saved selection and change flag are read before the arguments, so they survive
        // recreation.
        if (savedInstanceState != null) {
            productSelection = savedInstanceState.getParcelable(ProductFragment.CART_PRODUCT_STATE_KEY);

            hasChanges = savedInstanceState.getBoolean(ProductFragment.LOCAL_CHANGES_KEY);
        }
        if (args != null) {
            // Check for values
            if (args.containsKey("origin")) {
                origin = args.getString("origin");
            }

            // Check for required values.
            if (args.containsKey("product_identifier")) {
                final String productIdentifierJson = args.getString("product_identifier");
                final Gson gson = GsonProvider.getGson();
                final ProductIdentifier productIdentifier = gson.fromJson(productIdentifierJson, ProductIdentifier.class);
                TicketProductDao ticketProductDao = new TicketProductDao(getContext(),
                        DatabaseProvider.getInstance(getContext()));
                // The product must exist in the database, since the result is dereferenced
                // directly.
                final Product foundProduct = ticketProductDao.findProduct(productIdentifier);
                productRequest = foundProduct.getExternalIdentifier();
                product = foundProduct;
            } else {
                LogCat.e(ExternalProductFragment.class.getSimpleName(),
                        "ExternalProductFragment needs an Argument with key \"product_identifier\" which has a productIdentifier or "
                                + "or an Argument with the key \"de.rendavia.mticket.TickeosLibrary.PRODUCT\" which has a TickeosLibraryProduct object");
            }

            // Also reached when product_identifier was given but the found product has no external
            // identifier.
            if (productRequest == null && args.containsKey(ProductFragment.EXTERNAL_IDENTIFIER_KEY)) {
                final Gson gson = GsonProvider.getGson();
                final String externalIdentifier = args.getString(ProductFragment.EXTERNAL_IDENTIFIER_KEY);
                productRequest = gson.fromJson(externalIdentifier, ExternalProductIdentifier.class);
            }

            // Get the unique fragment identification
            if (fragmentId == null) {
                // Reusing the saved id lets onCreateView accept the product cache written by the
                // previous instance.
                if (savedInstanceState != null) {
                    // Restore the identification of the previous instance
                    fragmentId = savedInstanceState.getString(ProductFragment.GUID_KEY);
                } else {
                    // New identification
                    fragmentId = UUID.randomUUID().toString();
                }
            }
        } else {
            LogCat.e(ExternalProductFragment.class.getSimpleName(),
                    "ExternalProductFragment needs an Argument with key \"product_identifier\" which has a productIdentifier or "
                            + "or an Argument with the key \"de.rendavia.mticket.TickeosLibrary.PRODUCT\" which has a TickeosLibraryProduct object");
        }

        // Check if login has been accepted by user once
        loginAccepted = getGlobalCartContext().isLoginAccepted();

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container,
                savedInstanceState);

        // Restore the loaded product from the saved state if it is not older than 10 minutes.
        if (savedInstanceState != null
                && savedInstanceState.containsKey(ProductFragment.EXTERNAL_PRODUCT_CACHE_KEY)) {
            final ProductCacheEntry cacheEntry = savedInstanceState.getParcelable(
                    ProductFragment.EXTERNAL_PRODUCT_CACHE_KEY);
            if (cacheEntry != null && fragmentId.equals(cacheEntry.getGuid())) {
                // 10 * 60 * 1000 = 600000 ms. An entry saved at time t is accepted only while the
                // current time is below t + 600000.
                if (cacheEntry.getCachedAt().getTime() + 10 * 60 * 1000
                        > System.currentTimeMillis()) { // 10 minutes
                    productData = cacheEntry.getHolder();
                    product = productData.getProduct();
                } // else cache has expired
            }
        }

        // rootView survives onDestroyView while it still has a parent, so inflation and view
        // lookups happen only once per view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_product, container, false);
            if (!rootView.isInEditMode()) {
                scrollView = rootView.findViewById(R.id.tickeos_product_parent_view);
                inflationArea = rootView.findViewById(R.id.tickeos_product_inflation_area);
                navigationGroup = rootView.findViewById(R.id.grp_navigation);
                continueButton = rootView.findViewById(R.id.btn_continue);
                continueButton.setText(R.string.button_proceed_relation_product);
                trackingSummary = getString(
                        R.string.tickeos_tracking_product_button_summary);
                continueButton.setOnClickListener(this);
                emptyView = rootView.findViewById(R.id.empty);
                mProgressbarHorizontal = rootView.findViewById(R.id.progressbar_horizontal);
                mProgressbarText = rootView.findViewById(R.id.progressbar_text);
            }
        }

        // There are three cases. A known product builds the form. With only a request, the empty
        // view shows while loading. With neither, nothing is loaded.
        if (product != null) {
            // The layout has been instantiated and can now be initialized.
            emptyView.setVisibility(View.GONE);

            // Build the form if it has not been created yet.
            if (formController == null) {

                if (product != null) {
                    showProduct(product);
                } else {
                    onProductLoaded(productData);
                }

                // Re-enables change tracking once the form has been built.
                suppressChanges = false;
            }

            // restore the product selection
            if (productSelection == null) {
                // A fresh selection is created when nothing was restored from saved state.
                productSelection = new CartProduct();
            } else {
                restoreSelection(productSelection);
            }
            if (origin != null) {
                // The selection is re-applied so the form reflects the origin just set.
                productSelection.setOrigin(origin);
                restoreSelection(productSelection);
            }
            // Restore any field errors from a previous activity state.
            formController.restoreState(savedInstanceState);
        } else if (productRequest != null) {
            // show the progress view
            emptyView.setVisibility(View.VISIBLE);

            // Load the actual item data
            showProgress(true, getString(R.string.progress_product_load));
            // The form is built only later, after onProductLoaded delivers the result.
            loadProduct(productRequest, null);
        } else {
            emptyView.setVisibility(View.GONE);
        }

        // The continue bar appears only for a loaded product that is not purchasable. It stays
        // hidden while a load is pending.
        if (product != null && !product.isPurchasable()) {
            navigationGroup.setVisibility(View.VISIBLE);
            continueButton.setVisibility(View.VISIBLE);
        } else {
            navigationGroup.setVisibility(View.GONE);
        }

        // Apply pending fields (perform modification *after* possible restore)
        if (pendingFields != null && formController != null) {
            formController.showErrors(pendingFields);
        }

        continueButton.setEnabled(true);

        return rootView;
    }

    /**
     * Loads the product from the server. The result is delivered to {@link #onProductLoaded(Object)}.
     *
     * @param relationProductRequest Unique product identification.
     * @param productData            Optional form data to be sent with the request.
     */
    private void loadProduct(ExternalProductIdentifier relationProductRequest,
            JsonObject productData) {
        // Without productData, the request carries only the identifier.
        RelationProductRequest request = new RelationProductRequest(relationProductRequest);
        if (productData != null) {
            //if set, the product data will be transferred to the server
            request.setData(productData);
        }

        // This local shadows the productRequest field; it wraps the request for RequestTask.
        final ProductRequest productRequest = new ProductRequest(mActivity,
                request);

        showProgress(true, getString(R.string.progress_product_load));
        new RequestTask(mActivity, this,
                this) {
            @Override
            protected final void deliverResult(Object result) {
                ProductHolder plainProduct = (ProductHolder) result;
                // Successful responses are routed to onProductLoaded, which opens ProductFragment.
                callback.onProductLoaded(plainProduct);
            }

            @Override
            protected final void handleFailure(ApiResponse serverResponse) {
                // The progress state is cleared before the base failure handling runs.
                callback.onLoadFinished();

                super.handleFailure(serverResponse);
            }
        }.execute(productRequest);
    }

    /**
     * Display the controls of the product fragment, replacing any currently shown view.
     * <p>
     * The fragment must be already active.
     *
     * @param fieldProduct Product whose blocks and field definition shall be shown.
     */
    private void showProduct(Product fieldProduct) {

        // Old views are removed first so a repeated render does not stack blocks.
        inflationArea.removeAllViews();

        viewRenderer = new BlockManager(this, inflationArea, false);
        viewRenderer.setBlocks(fieldProduct.getBlocks());

        formController = new ProductFieldHandler(getActivity(), viewRenderer.getBlocks(),
                fieldProduct.getProductIdentifier(), this);
        // Set only after the controller exists, so callbacks fired while rendering do not count as
        // user changes.
        formInitialized = true;
    }

    /**
     * Restore the user selection to the filter fields.
     * <p>
     * This method will temporarily block callbacks caused by field changes to prevent the
     * user interface from being updated during the recovery.
     *
     * @param value Product selection which shall be applied to the user interface.
     */
    private void restoreSelection(CartProduct value) {
        if (value == null || formController == null) {
            return;
        }

        suppressChanges = true;
        final Gson gson = GsonProvider.getGson();

        // The selection must serialize to a JSON object for this cast and for readJson.
        final JsonObject selection = (JsonObject) gson.toJsonTree(value);
        formController.readJson(selection);

        suppressChanges = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // If the form for the external product has been created, set also the handlers and fields resume state
        if (formController != null) {
            formController.resume();
            // Permissions are requested only once the form exists, because its fields are what
            // need them.
            requestRequiredPermissionsNow();
        }

        // Results deferred by onActivityResult while the fragment was not resumed are handed back
        // here.
        replayDeferredActivityResults();

        // Update the authentication type.
        if (authType == null) {
            // After the first pause, authType is already set, so the value captured in onPause is
            // kept.
            authType = getGlobalCartContext().getAuthType();
        }

        if (productSelection != null && product != null) {
            productSelection.bind(getContext(), product);
        }

    }

    @Override
    public void onPause() {
        // If the form for the external product has been created, set also the handlers and fields pause state
        if (formController != null) {
            formController.pause();
        }

        authType = MobileShopSession.getAuthType(getContext());

        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keys are shared with ProductFragment so both fragments read the same saved state.
        outState.putParcelable(ProductFragment.CART_PRODUCT_STATE_KEY, productSelection);
        outState.putBoolean(ProductFragment.LOCAL_CHANGES_KEY, hasChanges);
        // Identification used by onCreateView to accept the cached product
        outState.putString(ProductFragment.GUID_KEY, fragmentId);
        // Data which shall survive activity recreate
        if (productData != null) {
            // The cache is tied to fragmentId and is accepted in onCreateView only for the same id
            // and within 10 minutes.
            outState.putParcelable(ProductFragment.EXTERNAL_PRODUCT_CACHE_KEY,
                    new ProductCacheEntry(fragmentId, productData));
        }

        // Store the field values.
        if (formController != null) {
            formController.saveState(outState);
        }
    }

    @Override
    public void onDestroyView() {
        if (rootView != null) {
            // A reused view instance has been added to the hierarchy remove it from its parent to be able to re-add it later.
            final ViewParent parent = rootView.getParent();
            if (parent instanceof ViewManager) {
                ((ViewManager) parent).removeView(rootView);
            } else {
                // View has been removed already, destroy it.
                rootView = null;
            }
        }

        // Pending fields are dropped so they are applied only to the view they were set for.
        pendingFields = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Release the field handlers.
        if (formController != null) {
            formController.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode,
            int resultCode,
            Intent data) {
        // Results arriving while the fragment is not resumed are stored and replayed from
        // onResume.
        if (!isResumed()) {
            deferActivityResult(requestCode, resultCode, data);
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            // Request code 31 only records login acceptance in the global cart context. Request
            // code 30 stores a non-empty username and then validates.
            if (requestCode == 31) {
                loginAccepted = true;
                getGlobalCartContext().setLoginAccepted(loginAccepted);
            } else if (requestCode == 30) {
                if (data != null && data.getExtras() != null) {
                    final String username = data.getExtras().getString("customerUsername");
                    if (username != null) {
                        if (username.length() > 0) {
                            MobileShopSession.setUsername(getActivity(), username);
                        }
                    }
                }
                // Runs for every OK result with code 30, even when no username was returned.
                validateAndContinue();
            }
        }
        // Dispatch the result to the field handler
        if (formController != null) {
            // Every result is forwarded to the field handler, whatever its code or result.
            formController.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles additional state for fields with dynamic interactive views.
     *
     * @param field       Originating field handler.
     * @param requestCode Application-assigned request code.
     * @param resultCode  Operation result
     * @param data        Requested data
     */
    @Override
    public void onFieldActivityResult(FormField field,
            int requestCode,
            int resultCode,
            Intent data) {
        if (formController != null) {
            formController.onFieldActivityResult(field, requestCode, resultCode, data);
        }
        super.onFieldActivityResult(field, requestCode, resultCode, data);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu,
            MenuInflater menuInflater) {

        menuInflater.inflate(R.menu.product_external,
                menu);

        super.onCreateOptionsMenu(menu,
                menuInflater);
    }

    @Override
    public void onClick(View sender) {
        // Clear focus from current input field.
        if (getActivity() != null) {
            final View focusedView = getActivity().getCurrentFocus();
            if (focusedView != null) {
                focusedView.clearFocus();
            }
        }

        if (sender.getId() == R.id.btn_continue) {
            // When productSelection is null, productData must be non-null here, because its
            // product is read.
            if (productSelection != null || productData.getProduct() != null) {
                validateAndContinue();
            } else {
                // if the external product has not yet been loaded, do load it
                JsonObject productData = new JsonObject();
                formController.writeJson(productData, false, false);
                loadProduct(productRequest, productData);
            }
        }
    }

    /**
     * Handler for layout change events for the current product.
     * <p>
     * Marks the product as locally changed unless changes are suppressed or the form is not yet initialized.
     *
     * @param emitter The field that caused the change.
     */
    @Override
    public final void onFieldChanged(LayoutFieldView emitter) {
        // Ignores changes during a restore or before the form has been built.
        if (suppressChanges || !formInitialized) {
            return;
        }

        hasChanges = true;
    }

    @Override
    public void notifyFieldPermissionRequired(String permission) {
        super.notifyFieldPermissionRequired(permission);
        if (isResumed()) {
            // When the fragment is not resumed, onResume issues the request once the form exists.
            requestRequiredPermissionsNow();
        }
    }

    /**
     * Validates the form fields. Invalid fields are shown to the user, otherwise
     * {@link #submitProduct()} is called to continue processing.
     */
    private void validateAndContinue() {
        // Stops and clears progress when there is no form or product, or the product is
        // purchasable. Only non-purchasable products go on to submission.
        if (formController == null || product == null || product.isPurchasable()) {
            LogCat.e(ExternalProductFragment.class.getSimpleName(),
                    "preValidateProduct: not initialized == true");
            showProgress(false, "");
            return;
        }

        // A true result from validate(true) is handled as invalid input: errors are shown and
        // nothing is submitted.
        if (formController.validate(true)) {
            KeyboardUtil.hideKeyboard(getView());
            // show errors
            KeyboardUtil.scrollToField(formController, scrollView);
        } else {
            submitProduct();
        }
    }

    /**
     * Sends the current form data with the external product request.
     */
    private void submitProduct() {
        // Form values are sent with the identifier, and the reply reaches onProductLoaded. Without
        // an identifier, only the progress state is cleared.
        if (productRequest != null) {
            JsonObject productData = new JsonObject();
            formController.writeJson(productData, false, false);
            loadProduct(productRequest, productData);
            return;
        }

        showProgress(false, "");
    }

    @Override
    protected void setupNavigation() {
        super.setupNavigation();

        // Clears previous navigation state before the title is set.
        getNavigationController().reset();
        getNavigationController().setTitle(
                R.string.headline_product);
    }

    @Override
    protected void onContactDataReceived(final HashMap<String, String> contactData) {
        JsonObject contactDataJsonObject = GsonProvider.getGson().toJsonTree(contactData)
                .getAsJsonObject();
        // Contact data arriving before the form exists is discarded.
        if (formController != null) {
            formController.applyContactData(contactDataJsonObject);
        }
    }

    /**
     * Completely enable or disable the interactive elements on the screen.
     * <p>
     * Calling this method with a {@code true} variable will cause the input elements to be locked and prevent further interaction. Calling this method with a false variable will enable the elements to allow user interaction
     * again.
     *
     * @param state {@code true} to prevent interaction, {@code false} to allow interaction.
     */
    public final void setInteractionEnabled(boolean state) {
        // Disable the buttons in the lower drawer group.
        if (continueButton != null) {
            continueButton.setEnabled(!state); // Be careful with polarity;
        }

        if (getNavigationController() != null) {
            // Disable the navigation controls.
            getNavigationController().setButtonEnabled(!state);
        }

        // Disable the field handlers in the scrolling view.
        if (viewRenderer != null) {
            viewRenderer.setEnabled(!state);
        }
    }

    @Override
    public void onErrorOccurred(HttpResponseStatus httpResponseStatus) {
        // Errors the handler does not consume are passed on to the activity.
        if (!errorHandler.handleError(httpResponseStatus)) {
            mActivity.onErrorOccurred(httpResponseStatus);
        }
    }

    @Override
    public final void onLoadFinished() {
        showProgress(false, "");
    }

    private void showProgress(boolean state,
            String message) {
        // true locks the continue button and navigation; false unlocks them.
        setInteractionEnabled(state);
        updateProgressBar(state, message);
    }

    @Override
    public boolean isAuthenticationRequired() {
        return false;
    }
}
