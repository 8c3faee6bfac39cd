/*
 * Shows one product as an editable form, keeps its price current from the server and runs the
 * purchase flow for it (login, customer data, payment list, summary or direct buy). onCreate picks
 * the product from one of several argument kinds, and onCreateView builds the form through
 * ProductFieldHandler and fills it from a CartProduct. Each field change sets priceRefreshState
 * and schedules requestCartPrice through refreshHandler. Each price response passes through
 * onCartPriceAvailable, which updates the price text, the proceed button and the quick checkout
 * button. A click on continue or quick checkout runs preValidateProduct, then validateProduct,
 * then either the login screen, the cached response or executeCartPrice, and ends in
 * handleCartPriceResponse and handleNextStep. These steps share productGuid, cartProduct,
 * cartPriceRequestBody and cartPriceResponse with the global cart context.
 */
package de.rendavia.mticket.buyticket.product;

import app.timetable.R;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import de.rendavia.mticket.BaseCartFragment;
import de.rendavia.mticket.ErrorDialog;
import de.rendavia.mticket.ImageCallback;
import de.rendavia.mticket.InfoDialog;
import de.rendavia.mticket.LocalProductLookup;
import de.rendavia.mticket.PaymentAvailabilityResolver;
import de.rendavia.mticket.RequestTask;
import de.rendavia.mticket.SimpleProductLookup;
import de.rendavia.mticket.TICKeosMobileShopRelationProduct;
import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.TickeosLibraryBaseProduct;
import de.rendavia.mticket.TickeosLibraryProduct;
import de.rendavia.mticket.TickeosLibrarySimpleProduct;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.buyticket.payment.PaymentItems;
import de.rendavia.mticket.buyticket.payment.PaymentListFragment;
import de.rendavia.mticket.buyticket.payment.PaymentPreferenceHolder;
import de.rendavia.mticket.buyticket.payment.PaymentSelector;
import de.rendavia.mticket.buyticket.payment.PaymentUtils;
import de.rendavia.mticket.buyticket.payment.QuickCheckoutPreferences;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.common.ParcelUtil;
import de.rendavia.mticket.common.PriceFormatter;
import de.rendavia.mticket.common.ServerTime;
import de.rendavia.mticket.consent.CustomerConsent;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.fragment.context.CartContext;
import de.rendavia.mticket.fragment.context.CartContextHolder;
import de.rendavia.mticket.fragment.context.CartContextProvider;
import de.rendavia.mticket.fragment.customerdata.CustomerDataFragment;
import de.rendavia.mticket.fragment.login.purchase.PurchaseLoginFragment;
import de.rendavia.mticket.helper.ErrorHandler;
import de.rendavia.mticket.util.KeyboardUtil;
import de.rendavia.mticket.util.LocaleUtil;
import de.rendavia.mticket.util.SpanStyles;
import de.rendavia.mticket.inspection.InspectionInfo;
import de.rendavia.mticket.inspection.InspectionListener;
import de.rendavia.mticket.inspection.InspectionObserver;
import de.rendavia.mticket.internal.TickeosLibraryManager;
import de.rendavia.mticket.model.SummaryResult;
import de.rendavia.mticket.model.buy.Cart;
import de.rendavia.mticket.model.cart.CartPriceRequestBody;
import de.rendavia.mticket.model.cart.CartPriceResponse;
import de.rendavia.mticket.model.cart.CartProduct;
import de.rendavia.mticket.model.credit.CreditEntry;
import de.rendavia.mticket.model.customer.CustomerFieldConfig;
import de.rendavia.mticket.model.error.ErrorDetail;
import de.rendavia.mticket.model.resource.ImageRequest;
import de.rendavia.mticket.model.payment.PaymentMethod;
import de.rendavia.mticket.model.product.CustomerCredit;
import de.rendavia.mticket.model.product.ExternalProductIdentifier;
import de.rendavia.mticket.model.product.FavoriteItem;
import de.rendavia.mticket.model.product.PersonalTopSeller;
import de.rendavia.mticket.model.product.Product;
import de.rendavia.mticket.model.product.ProductCacheEntry;
import de.rendavia.mticket.model.product.ProductHolder;
import de.rendavia.mticket.model.product.ProductIdentifier;
import de.rendavia.mticket.model.product.RelationProductRequest;
import de.rendavia.mticket.request.ApiResponse;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.request.cart.CartPriceRequest;
import de.rendavia.mticket.request.product.ProductRequest;
import de.rendavia.mticket.request.relation.RelationRequest;
import de.rendavia.mticket.sharedprefs.MobileShopAuthType;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.MobileShopPrefs;
import de.rendavia.mticket.sharedprefs.MobileShopSession;
import de.rendavia.mticket.credit.CreditPeer;
import de.rendavia.mticket.product.FavoriteCache;
import de.rendavia.mticket.product.PersonalTopSellerCache;
import de.rendavia.mticket.product.TicketProductDao;
import de.rendavia.mticket.tracking.TrackerRegistry;
import de.rendavia.mticket.tracking.TrackingProduct;
import de.rendavia.mticket.view.BlockManager;
import de.rendavia.mticket.view.CustomerConsentView;
import de.rendavia.mticket.view.FormField;
import de.rendavia.mticket.view.LayoutFieldView;
import de.rendavia.mticket.view.FieldViewListener;
import de.rendavia.mticket.view.OnSwipeListener;
import de.rendavia.mticket.view.ProductFieldHandler;
import de.rendavia.mticket.view.SwipeButton;
import de.rendavia.mticket.view.dateslider.DateSlider;
import de.rendavia.mticket.view.dateslider.DateSliderAdapter;
import de.rendavia.mticket.view.field.DateSliderField;

import app.timetable.ErrorListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * One instance acts as click listener, inspection listener, image callback, swipe listener, field
 * listener and HTTP error listener, so all of these events reach the same fields and the same
 * purchase flow.
 */
public class ProductFragment extends BaseCartFragment implements View.OnClickListener, InspectionListener, ImageCallback,
        OnSwipeListener, FieldViewListener, ErrorListener {

    /**
     * Argument key read in onCreate; when present and not -1, the favorite is loaded from
     * FavoriteCache by this id.
     */
    public static final String FAVOURITE_ID_KEY = ProductFragment.class.getName() + ".FAVOURITE_ID";
    /**
     * Argument key for a personal top seller id; -1 or a missing key means this path is not taken.
     */
    public static final String PERSONAL_TOPSELLER_ID_KEY = ProductFragment.class.getName() + ".PERSONAL_TOPSELLER_ID";
    /**
     * Holds the cart entry GUID both in the arguments and in the saved instance state.
     */
    public static final String GUID_KEY = ProductFragment.class.getName() + ".GUID";
    /**
     * Used both as a String key holding CartProduct JSON beside a product identifier and as a
     * Parcelable key on its own; onCreate reads it in both forms, depending on which branch
     * matches.
     */
    public static final String CART_PRODUCT_KEY = ProductFragment.class.getName() + ".CART_PRODUCT";
    public static final String PREFILL_LOCATION_KEY = ProductFragment.class.getName() + ".PREFILL_LOCATION";
    public static final String EXTERNAL_IDENTIFIER_KEY = ProductFragment.class.getName() + ".EXTERNAL_IDENTIFIER";
    /**
     * Holds the same string as CART_PRODUCT_KEY, but is only used with the saved instance state
     * bundle, never with the arguments.
     */
    static final String CART_PRODUCT_STATE_KEY = ProductFragment.class.getName() + ".CART_PRODUCT";
    /**
     * Despite the name, this key stores cartStep so that a purchase step survives recreation.
     */
    static final String QUICKBUY_TYPE_KEY = ProductFragment.class.getName() + ".QUICKBUY_TYPE";
    static final String QUICKBUY_CONTEXT_KEY = ProductFragment.class.getName() + ".QUICKBUY_CONTEXT";
    /**
     * Stores a ProductCacheEntry of a relation product; onCreateView reuses it for up to ten
     * minutes.
     */
    static final String EXTERNAL_PRODUCT_CACHE_KEY = ProductFragment.class.getName() + ".EXTERNAL_PRODUCT_CACHE";
    /**
     * Stores localChanges so that user edits still win over the global cart entry after
     * recreation.
     */
    static final String LOCAL_CHANGES_KEY = ProductFragment.class.getName() + ".LOCAL_CHANGES";

    /** Set once onCreateView() has finished, reset in onDestroyView(). */
    private boolean viewCreated = false;

    /** Whether the validity hint may still be shown. If null the flag is not initialized. */
    private Boolean validityHintShown = null;

    /** True until the first price response has been handled. */
    private boolean firstPriceUpdate = true;

    /**
     * Set to true once loadCartChanges has finished its relation request, so that the next
     * validateProduct call skips the inspection branch; onCartPriceAvailable sets it back to
     * false.
     */
    boolean skipDuplicateCheck = false;
    /**
     * Identifies this product inside the cart request and response; every findProduct and
     * removeProduct call uses it. It comes from the arguments or the saved state, and otherwise
     * from a new random UUID.
     */
    String productGuid;

    private FavoriteItem favoriteItem;
    /**
     * When true, the root view is inflated invisible, no title is set, and the save favorite
     * dialog opens right after the view is created.
     */
    boolean standalone;
    private String origin;

    private View rootView;
    private ProductFieldHandler fieldHandler;
    private BlockManager blockManager;
    private SwipeButton swipeButton;
    private CustomerConsentView consentView;

    /**
     * The product whose blocks make up the form. It stays null while a relation product is still
     * loading, and most purchase steps refuse to run while it is null.
     */
    Product product;
    private TickeosLibraryBaseProduct libraryProduct;
    private ExternalProductIdentifier externalIdentifier;
    private CartContextHolder cartContextHolder;
    private PaymentAvailabilityResolver paymentAvailabilityResolver;
    private InspectionObserver productObserver;
    /**
     * Result of the relation product request. It is cached in the saved state and is the second
     * source for getRelationParams.
     */
    ProductHolder productHolder;
    RequestTask<ProductHolder> productRequestTask;

    /**
     * The last form values as a CartProduct. buildCartProduct replaces it, including with null
     * when no field handler exists.
     */
    CartProduct cartProduct;
    /**
     * Local copy of the global request body made by snapshotRequestBody; this product is added to
     * it before any price or buy request.
     */
    CartPriceRequestBody cartPriceRequestBody;
    /**
     * The most recent price response. Its id is compared with the global request body's price id
     * to tell whether it is stale.
     */
    CartPriceResponse cartPriceResponse;
    private List<ErrorDetail> errorDetails;

    private PaymentMethod paymentMethod;

    /** The view used to trigger the quick checkout. */
    View quickCheckoutView;
    Button continueButton;
    private Button unregisteredBuyButton;
    private MobileShopAuthType authType;

    TextView navigationPriceView;
    private TextView quickbuyFeeText;
    View emptyView;
    private ViewGroup navigationGroup;
    private ViewGroup quickCheckoutContainer;
    private ViewGroup inflationArea;
    private ScrollView parentScrollView;

    private ErrorHandler errorHandler;
    /**
     * Used only to debounce price requests; onStop removes any pending refreshRunnable.
     */
    private Handler refreshHandler = new Handler();
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            requestCartPrice();
        }
    };

    /**
     * Non-null while a price request is running. Every new request cancels the earlier one, and
     * validateProduct reuses the cached response only while this is null.
     */
    RequestTask<CartPriceResponse> priceRequestTask;
    /** 0: price is up to date, 1: a refresh is needed, 2: the last request failed. */
    int priceRefreshState = 0;

    /** Quick checkout mode: 0 none, 1 logged in account, 2 anonymous customer. */
    private int quickCheckoutType;

    /** The operation of the current purchase, stored across instance state. */
    private int cartStep;

    /**
     * Tracking label for the continue button, set by updateProceedButton so that it matches the
     * current button text.
     */
    private String trackingEvent;

    /**
     * A flag for indicating if the ticket inspection is already running.
     */
    private boolean inspectionInProgress;

    /**
     * True when the global request body already holds an entry with productGuid. That entry then
     * fills the form, the continue button starts enabled and the button shows the cart-changes
     * text.
     */
    boolean changeOnExistingProduct = false;
    /**
     * True once the user has changed a field after the form was built. It keeps onCreateView from
     * overwriting the form with the global cart entry or with library values, and is reset after a
     * successful operation 0.
     */
    private boolean localChanges = false;
    private boolean fieldHandlerCreated = false;
    /**
     * Raised while fields are filled by code, so that onFieldChanged neither marks local changes
     * nor starts a price refresh for those values.
     */
    private boolean suppressFieldUpdate = false;

    /**
     * While true, validateProduct adds the product to the request body and updateBuyButtons shows
     * step 5. A response that reports the payment as skipped sets it to false, and customer data
     * or a finished operation 0 set it back to true.
     */
    private boolean initialCartFlow = true;

    public ProductFragment() {
    }

    /** Use this for instantiating a favorite. */
    public ProductFragment(long favoriteId) {
        this();
        // Stored under FAVOURITE_ID_KEY, so onCreate takes the favorite-id branch and loads the
        // item from FavoriteCache.
        initArguments().putLong(FAVOURITE_ID_KEY, favoriteId);
    }

    /** Use this for instantiating a product */
    public ProductFragment(ProductIdentifier pid, String guid) {
        this();
        // onCreate parses this string with Gson as a ProductIdentifier, so the stored value has to
        // be in that JSON form.
        initArguments().putString("product_identifier", pid.getIdentifier());
        initArguments().putString(GUID_KEY, guid);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built with this fragment's own cart context provider, which is created lazily by
        // getCartContextProvider, rather than with the global one.
        errorHandler = new ErrorHandler(getActivity(), getEosFragmentManager(), getCartContextProvider());

        Bundle args = getArguments();
        // Saved state is restored before the argument branches run. Each branch checks
        // savedInstanceState == null and only then sets cartProduct from the arguments, so a
        // restored cartProduct is kept on recreation.
        if (savedInstanceState != null) {
            cartStep = savedInstanceState.getInt(QUICKBUY_TYPE_KEY, 0);
            cartContextHolder = savedInstanceState.getParcelable(QUICKBUY_CONTEXT_KEY);
            cartProduct = savedInstanceState.getParcelable(CART_PRODUCT_STATE_KEY);
            localChanges = savedInstanceState.getBoolean(LOCAL_CHANGES_KEY);
        }
        // The argument kinds are checked in a fixed order and only the first match is used; for
        // example, a bundle holding both "product_identifier" and "favorite" uses only the
        // identifier.
        if (args != null) {
            if (args.containsKey("origin")) {
                origin = args.getString("origin");
            }
            if (args.containsKey("product_identifier")) {
                String json = args.getString("product_identifier");
                // A null or malformed JSON string here would make pid null or throw, since the
                // argument is parsed without any check.
                ProductIdentifier pid = GsonProvider.getGson().fromJson(json, ProductIdentifier.class);
                if (savedInstanceState == null) {
                    json = args.getString(CART_PRODUCT_KEY);
                    if (json != null) {
                        cartProduct = GsonProvider.getGson().fromJson(json, CartProduct.class);
                    }
                }
                // A local identifier loads the product from the database. An external one is
                // resolved through the global price response instead, so that onCreateView can
                // load it as a relation product.
                if (!pid.isExternal()) {
                    loadProductFromDatabase(pid);
                }
                else {
                    if (getCartContextProvider().getCartContext().getCartPriceResponse() != null) {
                        // Searches the global response for an item with the same identifier and
                        // rebuilds the external identifier from its ref, path and service
                        // parameters. If several items match, the last one wins; if none does,
                        // externalIdentifier stays null.
                        for (CartProduct cartProd: getCartContextProvider().getCartContext().getCartPriceResponse().getProducts().getItems()) {
                            if (cartProd.getIdentifier().getIdentifier().equals(pid.getIdentifier())) {
                                externalIdentifier = new ExternalProductIdentifier(cartProd.getParams().get("ref"), cartProd.getParams().get("path"), cartProd.getParams().get("service"));
                            }
                        }
                    }
                }
                productGuid = args.getString(GUID_KEY);
            }
            else if (args.containsKey("favorite")) {
                favoriteItem = args.getParcelable("favorite");
                // Local favorites skip the database lookup; the favorite's stored field values
                // still become the initial cartProduct.
                if (favoriteItem != null && !favoriteItem.isLocal()) {
                    loadProductFromDatabase(favoriteItem.getProductIdentifier());
                }
                if (savedInstanceState == null) {
                    cartProduct = GsonProvider.getGson().fromJson(favoriteItem.getFieldValues(), CartProduct.class);
                }
            }
            else if (args.getLong(FAVOURITE_ID_KEY, -1) != -1) {
                long favId = args.getLong(FAVOURITE_ID_KEY, -1);
                FavoriteCache favoriteCache = new FavoriteCache(getContext(), DatabaseProvider.getInstance(getContext()));
                favoriteItem = favoriteCache.getById(favId);

                if (favoriteItem != null) {
                    if (savedInstanceState == null) {
                        cartProduct = GsonProvider.getGson().fromJson(favoriteItem.getFieldValues(), CartProduct.class);
                    }

                    loadProductFromDatabase(favoriteItem.getProductIdentifier());
                }
            }
            else if (args.getLong(PERSONAL_TOPSELLER_ID_KEY, -1) != -1) {
                final long topSellerId = args.getLong(PERSONAL_TOPSELLER_ID_KEY, -1);
                PersonalTopSellerCache topSellerCache = new PersonalTopSellerCache(getContext(), DatabaseProvider.getInstance(getContext()));
                PersonalTopSeller personalTopSeller = topSellerCache.getById(topSellerId);

                if (personalTopSeller != null) {
                    if (savedInstanceState == null) {
                        cartProduct = personalTopSeller.getParameters();
                    }

                    loadProductFromDatabase(personalTopSeller.getProductIdentifier());
                }
            }
            else if (args.getParcelable(CART_PRODUCT_KEY) != null) {
                CartProduct cartProd = args.getParcelable(CART_PRODUCT_KEY);
                // Cart products with relation data are not looked up in the database; onCreateView
                // later rebuilds their external identifier from the global cart entry.
                if (!cartProd.hasRelationData()) {
                    loadProductFromDatabase(cartProd.getIdentifier());
                }
                if (savedInstanceState == null) {
                    cartProduct = cartProd;
                }
                // The GUID is cleared here, so the fallback below supplies one from the saved
                // state or a new UUID.
                productGuid = null;
            }
            else if (args.getParcelable("de.rendavia.mticket.TickeosLibrary.PRODUCT") != null) {
                TickeosLibraryProduct libProduct = args.getParcelable("de.rendavia.mticket.TickeosLibrary.PRODUCT");
                libraryProduct = libProduct;
                LocalProductLookup lookup = new LocalProductLookup(mActivity, libProduct);
                if (lookup.isLocal()) {
                    product = lookup.getProduct();
                    if (savedInstanceState == null) {
                        cartProduct = libProduct.getCartProduct(product.getProductIdentifier(), lookup.getProductInstance());
                    }
                    // Reset to null so that onCreateView reads the validity hint preference again
                    // for this library product.
                    validityHintShown = null;
                } else {
                    LogCat.e("ProductFragment", "TickeosLibraryProduct \"" + libProduct.getProductIdentifier() + "\" is not a local product");
                }
            }
            else if (args.getParcelable("de.rendavia.mticket.TickeosLibrary.SIMPLE_PRODUCT") != null) {
                TickeosLibrarySimpleProduct libSimpleProduct = args.getParcelable("de.rendavia.mticket.TickeosLibrary.SIMPLE_PRODUCT");
                libraryProduct = libSimpleProduct;
                SimpleProductLookup lookup = new SimpleProductLookup(mActivity, libSimpleProduct.getIdentifier());
                if (lookup.isLocal()) {
                    product = lookup.getProduct();
                    if (savedInstanceState == null) {
                        cartProduct = lookup.getVariant().getCartProduct();
                    }
                    validityHintShown = null;
                } else {
                    LogCat.e("ProductFragment", "TickeosLibrarySimpleProduct \"" + libSimpleProduct.getIdentifier() + "\" is not a local product");
                }
            }
            else if (args.getParcelable("de.rendavia.mticket.TickeosLibrary.RELATION_PRODUCT_PRODUCT") != null) {
                TICKeosMobileShopRelationProduct relProd = args.getParcelable("de.rendavia.mticket.TickeosLibrary.RELATION_PRODUCT_PRODUCT");
                // A relation product carries both its identifier and its product data, so no
                // network load is needed in onCreateView.
                externalIdentifier = new ExternalProductIdentifier(relProd);
                product = relProd.getRelationProduct();
            }
            else if (args.getParcelable("de.rendavia.mticket.TickeosLibrary.RELATION_PRODUCT") != null) {
                externalIdentifier = args.getParcelable("de.rendavia.mticket.TickeosLibrary.RELATION_PRODUCT");
            }
            else if (args.getParcelable("EXTERNAL_BASE_PRODUCT") != null) {
                product = args.getParcelable("EXTERNAL_BASE_PRODUCT");
            }
            else {
                LogCat.e("ProductFragment",
                        "ProductFragment needs an Argument with key \"product_identifier\" which has a productIdentifier" +
                                " or or an Argument with the key \"de.rendavia.mticket.TickeosLibrary.PRODUCT\" which has a TickeosLibraryProduct object");
            }
            // The GUID falls back to the saved value on recreation, otherwise to a new random
            // UUID. Unless the arguments name a GUID, each new screen therefore gets its own cart
            // entry id.
            if (productGuid == null) {
                productGuid = savedInstanceState != null ? savedInstanceState.getString(GUID_KEY) : UUID.randomUUID().toString();
            }
        } else {
            LogCat.e("ProductFragment",
                    "ProductFragment needs an Argument with key \"product_identifier\" which has a productIdentifier" +
                            " or or an Argument with the key \"de.rendavia.mticket.TickeosLibrary.PRODUCT\" which has a TickeosLibraryProduct object");
        }
        setHasOptionsMenu(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BackendManager.getInstance();
        }

        // Kept for getPaymentItems, which passes it to the payment filter on every price response.
        paymentAvailabilityResolver = new PaymentAvailabilityResolver(getContext());
    }

    private void loadProductFromDatabase(ProductIdentifier pid) {

        // A product found in the database with an external identifier is not kept as product. Only
        // its external identifier is set, so onCreateView fetches the full data through
        // loadRelationProduct.
        if(!pid.isExternal()) {
            Product p = new TicketProductDao(getContext(), DatabaseProvider.getInstance(getContext())).findProduct(pid);
            if (p != null) {
                if (p.hasExternalIdentifier()) {
                    externalIdentifier = p.getExternalIdentifier();
                } else {
                    product = p;
                }
            } else {
                // With no product to show, the error dialog's button finishes the whole activity.
                ErrorDialog.createErrorBuilder(getContext())
                        .setMessage(R.string.tickeos_product_not_found)
                        .setNeutralButton(R.string.dialog_set, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                requireActivity().finish();
                            }
                        })
                        .show();
            }
        } else {
            LogCat.w("ProductFragment", "loadProductFromDatabase identifier=" + pid + " is an external identifier");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // A cached relation product is reused only if it belongs to the same GUID and was cached
        // less than 600000 ms ago (10 * 60 * 1000). For example, an entry cached at time t is used
        // until t + 600000 ms and ignored after that.
        if (savedInstanceState != null && savedInstanceState.containsKey(EXTERNAL_PRODUCT_CACHE_KEY)) {
            ProductCacheEntry cacheEntry = savedInstanceState.getParcelable(EXTERNAL_PRODUCT_CACHE_KEY);
            if (productGuid.equals(cacheEntry.getGuid()) && cacheEntry.getCachedAt().getTime() + 10 * 60 * 1000 > System.currentTimeMillis()) {
                productHolder = cacheEntry.getHolder();
                product = productHolder.getProduct();
            }
        }

        // onDestroyView detaches the root view but keeps the reference when its parent is a
        // ViewManager. A later onCreateView then reuses the same view tree and its bound widgets
        // instead of inflating again. The isInEditMode check skips the widget lookups in the
        // layout preview.
        View view = rootView;
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_product, container, false);

            if (!view.isInEditMode()) {
            	if (standalone) {
            		view.setVisibility(View.INVISIBLE);
            	}
                rootView = view;

                navigationPriceView = (TextView) view.findViewById(R.id.tickeos_navigation_price);
                parentScrollView = (ScrollView) view.findViewById(R.id.tickeos_product_parent_view);
                inflationArea = (ViewGroup) view.findViewById(R.id.tickeos_product_inflation_area);
                navigationGroup = (ViewGroup) view.findViewById(R.id.grp_navigation);
                quickCheckoutContainer = (ViewGroup) view.findViewById(R.id.eos_quickcheckout_container);
                continueButton = (Button) view.findViewById(R.id.btn_continue);
                continueButton.setOnClickListener(this);

                unregisteredBuyButton = (Button) view.findViewById(R.id.btn_buy_unregistered);
                unregisteredBuyButton.setOnClickListener(this);

                emptyView = view.findViewById(R.id.empty);

                mProgressbarText = (TextView) view.findViewById(R.id.tickeos_progressbar_big_text);
                quickbuyFeeText = (TextView) view.findViewById(R.id.quickbuy_fee_text);
                consentView = (CustomerConsentView) view.findViewById(R.id.customer_consent_view);
            }
        }

        // If the global request body already holds this GUID, the screen edits that cart entry.
        // Unless the user has made local changes, the entry and the global response replace the
        // local values, and relation data restores externalIdentifier.
        CartPriceRequestBody buyRequest = getGlobalCartContext().getCartPriceRequestBody();

        if (buyRequest != null) {
            CartProduct existingProd = buyRequest.getCart().findProduct(productGuid);

            changeOnExistingProduct = existingProd != null ? true : false;
            if (!localChanges && changeOnExistingProduct) {
                this.cartProduct = existingProd;
                this.cartPriceResponse = getGlobalCartContext().getCartPriceResponse();

                if (cartProduct.hasRelationData()) {
                    externalIdentifier = new ExternalProductIdentifier(cartProduct.getParams().get("ref"),
                            cartProduct.getParams().get("path"), cartProduct.getParams().get("service"));

                }
            }
        } else {
            changeOnExistingProduct = false;
        }

        if (product != null) {
            emptyView.setVisibility(View.GONE);

            // The validity hint applies only when opened from the timetable and the product has
            // validity data. validityHintShown is read from the preferences (default true) while
            // it is null, and is set to FALSE after the dialog is shown. The hint therefore
            // appears at most once per fragment instance.
            if ("timetable".equals(origin) && product != null && product.getValidityData() != null) {
                final DateSlider ds = DateSlider.fromJson(product.getValidityData(), getContext(), true);
                ds.setSemesterProvider(new DateSliderAdapter(getActivity()));
                ds.refresh();

                if (validityHintShown == null) {
                    validityHintShown = MobileShopPrefs.getBoolean(getActivity().getApplicationContext(), MobileShopPrefKey.SHOW_VALIDITY_HINT, true);
                    BackendManager.getInstance();
                }
                final String intervalName = ds.getIntervalName();
                final int daysInFuture = ds.getDaysInFuture();
                final int daysInPast = ds.getDaysInPast();
                if (intervalName != null && validityHintShown && product.requiresValidityCheck()) {
                    // The hint is shown only for the interval names compared here, and for the day
                    // interval only when the slider allows neither future nor past days (both
                    // counts 0).
                    if (intervalName.equals("Sofort") || (intervalName.equals("Tag") && daysInFuture == 0 && daysInPast == 0)) {
                        AlertDialog.Builder builder = ErrorDialog.createErrorBuilder(mActivity);
                        builder.setTitle(R.string.validity_hint_title);
                        builder.setMessage(product.getValidityMessage());
                        BackendManager.getInstance();
                        builder.setNegativeButton(R.string.validity_button, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });

                        builder.show();
                        TrackerRegistry.getInstance().trackErrorEvent("global", product.getValidityMessage());
                        validityHintShown = Boolean.FALSE;
                    }
                }
            }
            // The form is built only once per fragment. When an existing cart entry is edited,
            // updates are suppressed during setup so that building the fields does not count as a
            // user change.
            if (fieldHandler == null) {
                if (changeOnExistingProduct) {
                    suppressFieldUpdate = true;
                }
                if (product != null) {
                    setupFieldHandler(product);
                }
                else {
                    setupFieldHandler(productHolder.getProduct());
                }
                suppressFieldUpdate = false;
            }
            // A missing cartProduct becomes an empty one; an existing one is written into the
            // form.
            if (cartProduct == null) {
                cartProduct = new CartProduct();
            }
            else {
                fillFieldHandler(cartProduct);
            }
            // The origin is stamped on the cart product and the form is filled again so that the
            // fields carry it too.
            if (origin != null) {
                cartProduct.setOrigin(origin);
                fillFieldHandler(cartProduct);
            }
            // Values preset by a simple library product are applied unless the user has already
            // changed the form.
            if (!localChanges && libraryProduct instanceof TickeosLibrarySimpleProduct) {
                fillFieldHandler(libraryProduct.getCartProduct(product.getProductIdentifier()));
            }
            // An opened favorite is saved again right after setup, so the stored field values and
            // summary match the form as it is now built.
            if (favoriteItem != null && fieldHandler.isSummaryEnabled()) {
                saveFavorite(favoriteItem);
            }

            LogCat.v("ProductFragment", "initPrice");
            // The price source is chosen in order: the global response first; otherwise the local
            // response, but only if there is no global body or its price id equals the response
            // id; otherwise nothing. Without a source, or without an entry for this GUID,
            // setPriceText gets a null price.
            CartPriceResponse priceResponse = null;
            if (getGlobalCartContext().getCartPriceResponse() != null) {
                priceResponse = getGlobalCartContext().getCartPriceResponse();
                LogCat.v("ProductFragment", "initPrice using global getCartPriceResponse=" + priceResponse);
            } else if (cartPriceResponse != null) {
                // ensure we are not using an outdated cached value
                boolean priceResponseOutdated = (getGlobalCartContext().getCartPriceRequestBody() == null ||
                        cartPriceResponse.getId().equals(getGlobalCartContext().getCartPriceRequestBody().getPriceId())) ? false : true;
                if (!priceResponseOutdated) {
                    priceResponse = cartPriceResponse;
                    LogCat.v("ProductFragment", "initPrice using existing mTempCartPriceResponse=" + cartPriceResponse);
                } else {
                	LogCat.w("ProductFragment", "initPrice existing mTempCartPriceResponse ist outdated=" + cartPriceResponse);
                }
            } else {
                LogCat.v("ProductFragment", "initPrice non existing Response");
            }

            BigDecimal totalPrice = null;
            String currency = "";
            if (priceResponse != null) {
                CartProduct cart = priceResponse.getProducts().findProduct(productGuid);
                if (cart != null) {
                    totalPrice = cart.getPrice();
                    currency = cart.getCurrency();
                }
            }

            setPriceText(totalPrice, currency);

            // Field state is restored after the cart product has been filled in, so the saved
            // field state wins over the cart values.
            if (savedInstanceState != null) {
                fieldHandler.restoreState(savedInstanceState);
            }
        } else if (externalIdentifier != null) {
            // The empty view and the progress text stay up until loadRelationProduct delivers the
            // product.
            emptyView.setVisibility(View.VISIBLE);
            updateProgressBar(true, getString(R.string.progress_product_load));
            loadRelationProduct(externalIdentifier);
        } else {
            emptyView.setVisibility(View.GONE);
            LogCat.e("ProductFragment", "onCreateView() product == null and relation == null");
        }
        // Runs in every branch; with a null product it only hides the navigation group.
        updateBuyButtons(product);
        refreshErrors();

        LogCat.v("ProductFragment", "onCreateView() mIsChangeOnExistingProduct=" + changeOnExistingProduct);
        // A new product starts with continue disabled; onCartPriceAvailable enables it once a
        // price has arrived. An edited cart entry can continue at once.
        continueButton.setEnabled(changeOnExistingProduct);
        viewCreated = true;

	    if (standalone) {
		    // In standalone mode the save favorite dialog opens at once, named after the ticket.
		    showSaveFavoriteDialog(product.getTicketName());
	    }

        return view;
    }

    /**
     * Fetches the full product data for an external identifier. On success it builds and fills the
     * form and shows the buy buttons; the price view stays hidden until then.
     */
    private void loadRelationProduct(final ExternalProductIdentifier relationIdentifier) {
        final RelationProductRequest request = new RelationProductRequest(relationIdentifier);
        ProductRequest infoRequest = new ProductRequest(mActivity, request);

        updateProgressBar(false, null);
        if (navigationPriceView != null) {
            navigationPriceView.setVisibility(View.GONE);
        }
        productRequestTask = new RequestTask<ProductHolder>(this) {
            @Override
            protected void deliverResult(ProductHolder holder) {
                // The task field is cleared first, so onClick and other checks see that no load is
                // running.
                productRequestTask = null;
                emptyView.setVisibility(View.GONE);
                if (navigationPriceView != null) {
                    navigationPriceView.setVisibility(View.VISIBLE);
                }
                productHolder = holder;
                product = holder.getProduct();
                setupFieldHandler(product);

                if (cartProduct == null) {
                    cartProduct = new CartProduct();
                } else {
                    fillFieldHandler(cartProduct);
                }
                updateBuyButtons(product);
            }
        }.execute(infoRequest);
    }

    private void setupFieldHandler(Product product) {
        // Earlier blocks are removed before new ones are added, so calling this again rebuilds the
        // form from scratch. Passing this fragment as listener routes every field change to
        // onFieldChanged.
        inflationArea.removeAllViews();
        blockManager = new BlockManager(this, inflationArea, false);
        blockManager.setBlocks(product.getBlocks());

        fieldHandler = new ProductFieldHandler(getActivity(), blockManager.getBlocks(), product.getProductIdentifier(), this);
        fieldHandlerCreated = true;

        // The price view and horizontal progress bar are looked up again from rootView, so
        // rootView must already be set when this runs.
        navigationPriceView = (TextView) rootView.findViewById(R.id.tickeos_navigation_price);
        mProgressbarHorizontal = (RelativeLayout) rootView.findViewById(R.id.progressbar_horizontal);
    }

    private void fillFieldHandler(CartProduct cartProduct) {
        // Does nothing when there is no cart product or no form yet.
        if (cartProduct == null || fieldHandler == null) {
            return;
        }

        suppressFieldUpdate = true;
        // The cart product is written into the form through its JSON tree. Update suppression
        // keeps each filled value from starting a price refresh or marking a local change.
        JsonObject json = (JsonObject) GsonProvider.getGson().toJsonTree(cartProduct);
        fieldHandler.readJson(json);
        suppressFieldUpdate = false;
    }

    private void updateBuyButtons(Product product) {
        // Non-purchasable products hide the whole navigation group, so neither continue nor quick
        // checkout is shown.
        if (product == null || !product.isPurchasable()) {
            navigationGroup.setVisibility(View.GONE);
        } else {
            navigationGroup.setVisibility(View.VISIBLE);
        	CartContext cartContext = getGlobalCartContext();
            // When editing an existing entry with a global response, the step comes from
            // nextCartStep. Otherwise it is 5 (summary text) during the initial cart flow and 1
            // (customer data text) after a response reported the payment as skipped.
            int nextStep = changeOnExistingProduct && cartContext.getCartPriceResponse() != null
                    ? nextCartStep(0, cartContext.getCartPriceResponse(), super.getCartContextProvider())
                    : initialCartFlow ? 5 : 1;
            updateProceedButton(nextStep, null);
            continueButton.setVisibility(View.VISIBLE);
            // Quick checkout stays hidden until a price response lets selectPaymentMethod decide
            // whether to show it.
            quickCheckoutContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The form is resumed before permissions are requested, and activity results deferred
        // while paused are replayed only now.
        if (fieldHandler != null) {
            fieldHandler.resume();
            requestRequiredPermissionsNow();
        }
        replayDeferredActivityResults();
        if (swipeButton != null) {
            swipeButton.reset();
        }
        if (authType == null) {
            authType = getGlobalCartContext().getAuthType();
        }
        // onPause records the auth type. If the session changed it while the screen was away, for
        // example through a login elsewhere, the shown price is refreshed.
        if (authType != null && authType != MobileShopSession.getAuthType(getContext())) {
            priceRefreshState = 1;
        }
        // A cached response whose id still equals the global body's price id is shown again
        // without a request; otherwise a refresh is flagged.
        if (cartPriceResponse != null && cartPriceResponse.getId() != null) { // ensure we are not using an outdated cached value
            boolean priceResponseOutdated = (getGlobalCartContext().getCartPriceRequestBody() == null ||
                    cartPriceResponse.getId().equals(getGlobalCartContext().getCartPriceRequestBody().getPriceId())) ? false : true;
            if (priceResponseOutdated) {
                priceRefreshState = 1;
                LogCat.w("ProductFragment", "onResume mTempCartPriceResponse outdated");
            } else { // show cached cart price response
                LogCat.v("ProductFragment", "onResume reusing mTempCartPriceResponse");
                onCartPriceAvailable(cartPriceResponse);
            }
        }
        // A request is also made when no usable response exists at all, so the first resume of a
        // new screen always asks for a price.
        if (priceRefreshState != 0 || cartPriceResponse == null || cartPriceResponse.getId() == null) {
            requestPriceRefresh();
        }
        TrackerRegistry.getInstance().trackPageEvent(getActivity(), getString(R.string.tickeos_tracking_view_product));
        if (cartProduct != null && product != null) {
            // The cart product is bound to the product before it is handed to tracking.
            cartProduct.bind(getContext(), product);
            if (getContext() != null) {
                TrackerRegistry.getInstance().trackCartEvent(getString(R.string.tickeos_tracking_view_product_cart),
                        TrackingProduct.getTrackingProduct(cartProduct, getContext()));
            }
        }
    }

    @Override
    public void onPause() {
        if (fieldHandler != null) {
            fieldHandler.pause();
        }
        // Read back in onResume to detect an auth change that happened in the meantime.
        authType = MobileShopSession.getAuthType(getContext());
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The response is also written as encrypted JSON to the preferences, with complex map keys
        // enabled. onActivityResult reads it back for REQUEST_BUY_BY_DONE_URL.
        if (mSaveTempCartPriceResponse && cartPriceResponse != null) {
            String tempCartPriceResponseJson = new GsonBuilder().enableComplexMapKeySerialization().create().toJson(cartPriceResponse);
            MobileShopPrefs.putEncryptedString(getContext(), MobileShopPrefKey.TEMP_BUY_RESPONSE, tempCartPriceResponseJson);
        }

        outState.putParcelable(CART_PRODUCT_STATE_KEY, cartProduct);
        outState.putBoolean(LOCAL_CHANGES_KEY, localChanges);
        outState.putString(GUID_KEY, productGuid);
        outState.putInt(QUICKBUY_TYPE_KEY, cartStep);
        outState.putParcelable(QUICKBUY_CONTEXT_KEY, cartContextHolder);
        if (productHolder != null) {
            // Paired with the GUID so that onCreateView can reject a cache entry belonging to
            // another entry.
            outState.putParcelable(EXTERNAL_PRODUCT_CACHE_KEY, new ProductCacheEntry(productGuid, productHolder));
        }

        if (fieldHandler != null) {
            fieldHandler.saveState(outState);
        }
    }

    @Override
    public void onStop() {
        // Drops a pending delayed refresh so that requestCartPrice does not run while the fragment
        // is stopped.
        refreshHandler.removeCallbacks(refreshRunnable);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        if (rootView != null) {
            viewCreated = false;
            // The root view is detached from its parent and kept for reuse in onCreateView. If the
            // parent is not a ViewManager (for example, no parent), the reference is dropped and
            // the next onCreateView inflates a new view.
            ViewParent parent = rootView.getParent();
            if (parent instanceof ViewManager) {
                ((ViewManager) parent).removeView(rootView);
            } else {
                rootView = null;
            }
        }

        // A request in flight is cancelled and flagged, so the next onResume asks for the price
        // again.
        if (priceRequestTask != null) {
            priceRequestTask.cancel();
            priceRefreshState = 1;
        }
        errorDetails = null;

        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        // Registers for image load callbacks; onDetach removes the registration, so onImageLoaded
        // only runs while attached.
        TickeosLibraryManager.addResourceListener((ImageCallback) this);
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        TickeosLibraryManager.removeResourceListener((ImageCallback) this);
    }

    @Override
    public void onDestroy() {

        if (productObserver != null) {
            productObserver.unregister(getContext(), this);
        }
        // Releases whatever the form holds; the form is not rebuilt after this.
        if (fieldHandler != null) {
            fieldHandler.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive while the fragment is not resumed are stored and replayed from
        // onResume through replayDeferredActivityResults.
        if (!isResumed()) {
            deferActivityResult(requestCode, resultCode, data);
            return;
        }
        // Code 31 is the one set on PurchaseLoginFragment in validateProduct. After a successful
        // login, the flow continues with the request body and response returned by the login
        // screen and with the cartStep stored before the login.
        if (requestCode == 31) { // purchase login
            if (resultCode == Activity.RESULT_OK) {
                getGlobalCartContext().setLoginAccepted(true);
                final CartPriceRequestBody requestBody = data.getParcelableExtra(PurchaseLoginFragment.RESULT_REQUEST_BODY);
                CartPriceResponse response = data.getParcelableExtra(PurchaseLoginFragment.ARG_CART_PRICE_RESPONSE);
                if (response.isPaymentSkipped()) {
                    initialCartFlow = false;
                }
                handleCartPriceResponse(cartStep, requestBody, response);
            }
        }
        else if (requestCode == 30) { // customer data
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.getExtras() != null) {
                    String username = data.getExtras().getString("customerUsername");
                    if (username != null && username.length() > 0) {
                        MobileShopSession.setUsername(getActivity(), username);
                    }
                }
                cartPriceResponse = null;
                initialCartFlow = true;
                preValidateProduct(cartStep);
            }
        }
        else if (requestCode == REQUEST_GOOGLE_PAY) {
            // Attaches the cart assembled from this fragment's quick checkout context to the
            // result extras for the base class.
            if (resultCode == Activity.RESULT_OK && cartContextHolder != null) {
                Bundle ticketData = new Bundle();
                putBuyData(buildCart(getCartContextProvider().getCartContext()), ticketData);
                data.putExtra(BaseCartFragment.EXTRA_EXTRAS, ticketData);
            }
        }
        else if (requestCode == REQUEST_BUY_BY_DONE_URL && MobileShopPrefs.contains(getContext(), MobileShopPrefKey.TEMP_BUY_RESPONSE)) {
            // Restores the response saved in onSaveInstanceState. If parsing fails the error is
            // only logged and the local state stays unchanged.
            final String json = MobileShopPrefs.getDecryptedString(getContext(), MobileShopPrefKey.TEMP_BUY_RESPONSE, null);
            try {
                cartPriceResponse = GsonProvider.getGson().fromJson(json, CartPriceResponse.class);
                if (cartPriceResponse.isPaymentSkipped()) {
                    initialCartFlow = false;
                }
                priceRefreshState = 0;
            } catch (JsonSyntaxException e) {
                LogCat.e("ProductFragment", "onActivityResult: read TEMP_BUY_RESPONSE from Prefs failed after update. Exception: " + e.toString());
            }
        }
        // Every result is also forwarded to the form, whose fields may have started activities
        // themselves.
        if (fieldHandler != null) {
            fieldHandler.onActivityResult(requestCode, resultCode, data);
        } else {
            LogCat.e("ProductFragment", "onActivityResult: field handler is not initialized");
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onFieldActivityResult(FormField formField, int requestCode, int resultCode, Intent data) {
        if (fieldHandler != null) {
            fieldHandler.onFieldActivityResult(formField, requestCode, resultCode, data);
        }
        super.onFieldActivityResult(formField, requestCode, resultCode, data);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.product, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        BackendManager.getInstance();

        // Favorite actions are offered only for purchasable, non-external products that may be
        // stored as favorites. Saving over an existing favorite additionally requires that the
        // screen was opened from one.
        boolean showAddFavoriteMenu = (externalIdentifier == null) && (product != null)
                                        && product.isPurchasable() && !product.hasExternalIdentifier()
                                        && product.isStorableAsFavorite();

        MenuItem item = menu.findItem(R.id.action_favorite_save);
        if (item != null) {
            item.setVisible(showAddFavoriteMenu && favoriteItem != null);
        }
        item = menu.findItem(R.id.action_favorite_add);
        if (item != null) {
            item.setVisible(showAddFavoriteMenu);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        View curView = getActivity().getCurrentFocus();
        if (curView != null) {
            curView.clearFocus();
        }
        int id = item.getItemId();
        if (id == R.id.action_favorite_save) {
            // Overwrites the opened favorite with the current form values and then confirms under
            // the favorite's existing name.
            saveFavorite(favoriteItem);
            showFavoriteSavedDialog(favoriteItem.getName());
            return true;
        } else if (id == R.id.action_favorite_add) {
            // Asks for a name, prefilled with the ticket name, and saves a new favorite.
            showSaveFavoriteDialog(product.getTicketName());
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View view) {
        View curView = getActivity().getCurrentFocus();
        if (curView != null) {
            curView.clearFocus();
        }

        int id = view.getId();
        // The quick checkout view is inflated at run time, so it is matched by comparing its id
        // rather than by a fixed resource id.
        if (quickCheckoutView != null && quickCheckoutView.getId() == id) {
            preValidateProduct(quickCheckoutType);
            TrackerRegistry.getInstance().trackButtonEvent(getString(R.string.tickeos_tracking_product_button_quick_checkout));
        } else if (id == R.id.btn_continue) {
            TrackerRegistry.getInstance().trackButtonEvent(trackingEvent);
            // When nothing has been built and the relation product has no data, the relation
            // product is loaded again instead of validating.
            if (cartProduct == null && productHolder.getProduct() == null) {
                loadRelationProduct(externalIdentifier);
            }
            else {
                // Step 0 is the normal add-to-cart path, ending in the summary screen.
                preValidateProduct(0);
            }
        }
        else if (view.getId() == R.id.btn_buy_unregistered) {
            TrackerRegistry.getInstance().trackButtonEvent(trackingEvent);
            updateProgressBar(true, null);
            // The cart is emptied before step 3, which validateProduct turns into an anonymous
            // login.
            cartPriceRequestBody.getCart().clear();
            preValidateProduct(3);
        }
    }

    private void loginAnonymously() {
        // Resets the stored step to 0 and clears the cart. Marking the login as accepted means
        // requiresLogin no longer asks an anonymous user with an empty cart to log in.
        cartStep = 0;
        MobileShopSession.loginAnonymous(getActivity());
        cartPriceRequestBody.getCart().clear();
        getGlobalCartContext().setLoginAccepted(true);
        priceRefreshState = 1;
    }

    @Override
    public final void onFieldChanged(LayoutFieldView field) {
        if (!suppressFieldUpdate) {
            // Changes count as local only after the form exists; values set while building it are
            // not user edits.
            if (fieldHandlerCreated) {
                localChanges = true;
            }
            requestPriceRefresh();
        }
    }

    @Override
    public void notifyFieldPermissionRequired(String origin) {
        super.notifyFieldPermissionRequired(origin);
        if (isResumed()) {
            requestRequiredPermissionsNow();
        }
    }

    final void requestPriceRefresh() {
        // The flag is set even without a view, so onResume sees it and requests the price then.
        priceRefreshState = 1;
        if (viewCreated) {
            schedulePriceRefresh();
        }
    }

    /* Copies the global CartPriceRequestBody into cartPriceRequestBody. Unless there is a single backend,
     * the product that is being edited is removed from the global body first. */
    private void snapshotRequestBody() {
        final CartPriceRequestBody body = getGlobalCartContext().getCartPriceRequestBody();
        if (!BackendManager.isSingleBackend()) {
            body.getCart().removeProduct(productGuid);
        }
        // Copies the body through a Parcel, so later changes to cartPriceRequestBody do not reach
        // the global body; the parcel is recycled after the copy.
        Parcel parcel = Parcel.obtain();
        cartPriceRequestBody = ParcelUtil.copyViaParcel(parcel, body, CartPriceRequestBody.class.getClassLoader());
        body.getCart().getCartProducts().size();
        parcel.recycle();
    }

    final void requestCartPrice() {
        // Returns without a request while hidden, while nothing is flagged or before the form
        // exists; the flag stays set for a later call.
        if (!isVisible() || priceRefreshState == 0 || fieldHandler == null) {
            return;
        }
        if (product == null || !product.isPurchasable()) {
            // We can't request a price without product data.
            return;
        }
        // Only one price request runs at a time; a newer one replaces the older.
        if (priceRequestTask != null) {
            priceRequestTask.cancel();
        }
        int authMode = 0;
        // validate returns true when fields have errors, and the value is used below to pick the
        // auth mode.
        boolean hasErrors = fieldHandler.validate(false);
        CartProduct msg = buildCartProduct(false);

        if (msg != null) {
            snapshotRequestBody();
            msg.bind(getContext(), product);
            msg.unbind(getContext());
            cartPriceRequestBody.getCart().addProduct(msg);
            // The flag is cleared before sending. A field change during the request sets it again
            // and schedules a new request, which cancels this one.
            priceRefreshState = 0;
            updateProgressBar(true, null);
            if (navigationPriceView != null) {
                navigationPriceView.setVisibility(View.GONE);
            }
            continueButton.setEnabled(false);
            if (quickCheckoutView != null) {
                quickCheckoutView.setEnabled(false);
            }

            // a personalized product needs a login unless the user is already authenticated
            boolean loginRequired = false;
            if (!hasErrors && BackendManager.getInstance().isCartEnabled() && product.isPersonalized()
                    && !"none".equals(ServerTime.getAnonymousType(getActivity()))) {
                MobileShopAuthType type = MobileShopSession.getAuthType(getActivity());
                loginRequired = type == MobileShopAuthType.NONE || type == MobileShopAuthType.ANONYMOUS;
            }
            if (loginRequired) {
                authMode = 2;
            } else if (!product.isSingleUse() && hasErrors) {
                authMode = -1;
            }
            CartPriceRequest priceRequest = CartPriceRequest.create(mActivity, cartPriceRequestBody, authMode);
            priceRequestTask = new RequestTask<CartPriceResponse>(this) {
                @Override
                protected void deliverResult(CartPriceResponse response) {
                    priceRequestTask = null;
                    onCartPriceAvailable(response);
                }

                @Override
                protected void handleFailure(ApiResponse apiResponse) {
                    priceRequestTask = null;
                    // State 2 means the last request failed. onResume and validateProduct then
                    // request again, and the re-enabled buttons let the user retry.
                    priceRefreshState = 2;
                    continueButton.setEnabled(true);
                    if (quickCheckoutView != null) {
                        quickCheckoutView.setEnabled(true);
                    }
                }
            }.execute(priceRequest);
        } else {
        	LogCat.e("ProductFragment", "preValidateProduct: message=" + msg);
        }
    }

    /**
     * Run some validations before adding the product to cart or repeating the current buy operation. Do the following things:
     * <ul>
     * <li>Validate the required fields</li>
     * <li>If there are errors in the previous fetched price-response, show them to the user instead of running another price request.</li>
     * <li>Check for duplicate purchases and ask the user.</li>
     * </ul>
     */
    private void preValidateProduct(final int cartStep) {
        // The swipe button is reset on every early return, so a swipe that leads nowhere can be
        // repeated.
        if (fieldHandler == null || product == null || !product.isPurchasable()) {
            LogCat.e("ProductFragment", "preValidateProduct: not initialized == true");
            if (swipeButton != null) {
                swipeButton.reset();
            }
            return;
        }
        if (inspectionInProgress) {
            InfoDialog.createInfoDialog(mActivity)
                    .setMessage(R.string.dialog_ticket_inspection_in_progress_buy)
                    .setTitle(R.string.dialog_ticket_inspection_in_progress_title)
                    .create().show();
            if (swipeButton != null) {
                swipeButton.reset();
            }
            return;
        }
        else if (fieldHandler.validate(true)) {
            KeyboardUtil.hideKeyboard(getView());
            KeyboardUtil.scrollToField(fieldHandler, parentScrollView);
            updateProgressBar(false, null);
            return;
        } else if (priceRefreshState == 0 && !getBlockingErrors(cartPriceResponse).isEmpty()) {
            KeyboardUtil.hideKeyboard(getView());
            setErrorDetails(getBlockingErrors(cartPriceResponse));
            KeyboardUtil.scrollToField(fieldHandler, parentScrollView);
            return;
        }
        if (cartPriceResponse == null) {
            validateProduct(buildCartProduct(false), cartStep);
            return;
        }
        CartProduct existingProd = cartPriceResponse.getProducts().findProduct(productGuid);
        // The duplicate dialog appears only when the server marked this entry as a duplicate that
        // has not been skipped.
        if (existingProd == null || !existingProd.isDuplicate() || existingProd.isDuplicateSkipped()) {
            validateProduct(buildCartProduct(false), cartStep);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_similar_purchase_title);
        builder.setMessage(R.string.dialog_similar_purchase_confirmation);
        builder.setNeutralButton(getActivity().getString(R.string.dialog_similar_purchase_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Keeps the purchase as it is and continues with the same step.
                        validateProduct(buildCartProduct(false), cartStep);
                    }
                });
        builder.setPositiveButton(getActivity().getString(R.string.dialog_similar_purchase_show_existing),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the ticket list through startTicketsIntent, which adds the backend
                        // key and a refresh flag.
                        startTicketsIntent(new Intent(getActivity(), TickeosActivity.class));
                    }
                });
        builder.setNegativeButton(getActivity().getString(R.string.dialog_similar_purchase_change_product),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * A second level to the method {@link #preValidateProduct(int)}.
     */
    private void validateProduct(CartProduct cartProd, final int cartStep) {
        if (cartProd == null) {
            LogCat.w("ProductFragment", "validateProduct: cartProd == null");
            return;
        }
        // Ticket type and attributes are copied onto the cart product before the request body is
        // rebuilt from the global body.
        cartProd.bind(getContext(), product);
        cartProd.setTicketType(product.getTicketType());
        cartProd.setAttributes(product.getAttributes());
        snapshotRequestBody();
        if (getContext() != null) {
            TrackerRegistry.getInstance().trackCartEvent(getString(R.string.tickeos_tracking_add_product_to_cart),
	                TrackingProduct.getTrackingProduct(cartProd, getContext()));
        }
        // The product is added only in the initial cart flow; after a response reported the
        // payment as skipped, the request body is used without it.
        if (initialCartFlow) {
            cartPriceRequestBody.getCart().addProduct(cartProd);
        }
        cartProd.unbind(null);
        // Products that require an inspection first run the relation request in loadCartChanges.
        // That request calls this method again with skipDuplicateCheck set, so this branch runs
        // only once per attempt.
        if (product.isInspectionRequired() && !skipDuplicateCheck) {
            loadCartChanges(cartStep);
            return;
        }
        this.cartStep = cartStep;

        int authMode;
        // Step 3 is the unregistered purchase: it logs in anonymously and requests with auth mode
        // 2. For example, step 3 then passes requiresLogin (anonymous, empty cart, login
        // accepted), continues as operation 3 and reaches executeBuy.
        if (this.cartStep == 3) {
            loginAnonymously();
            authMode = 2;
        } else {
            authMode = 1;
        }
        // The login screen returns its result under code 31, which onActivityResult turns into
        // handleCartPriceResponse.
        if (requiresLogin(cartStep)) {
            Fragment newFragment = new PurchaseLoginFragment(cartPriceRequestBody);
            newFragment.setTargetFragment(this, 31);
            getEosFragmentManager().showFragment(newFragment, "BaseLoginFragment");
        } else if (cartPriceResponse != null && priceRequestTask == null && priceRefreshState == 0) {
            handleCartPriceResponse(cartStep, cartPriceRequestBody, cartPriceResponse);
        } else {
            executeCartPrice(cartStep, cartPriceRequestBody, authMode);
        }
    }

    private void loadCartChanges(final int nextStep) {
        // Buttons stay disabled until a response or the next validation enables them again.
        continueButton.setEnabled(false);
        if (quickCheckoutView != null) {
            quickCheckoutView.setEnabled(false);
        }
        // Without a response, this only requests the price and returns; the user has to start the
        // purchase again.
        if (cartPriceResponse == null || cartPriceResponse.getProducts() == null) {
            requestCartPrice();
            return;
        }
        // Sends this product's entry from the local request body. The result itself is ignored,
        // and only the completion continues validation.
        RelationRequest relationRequest = new RelationRequest(getActivity(), cartPriceRequestBody.getCart().findProduct(productGuid));
        getActivity();
        TickeosActivity activity = this.mActivity;
        new RequestTask<Object>(activity) {

            @Override
            protected void deliverResult(Object result) {
                skipDuplicateCheck = true;
                validateProduct(buildCartProduct(false), nextStep);
            }
        }.execute(relationRequest);
    }

    private boolean startTicketsIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        // Works on a copy so that the caller's intent is left unchanged.
        intent = new Intent(intent);
        intent.putExtra("de.rendavia.mticket.TickeosLibrary.BACKEND", BackendManager.getInstance().getKey());
        intent.putExtra("refreshTicketList", true);
        try {
            startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            LogCat.stackTrace("ProductFragment", e);
            return false;
        }
    }

    private boolean requiresLogin(int nextStep) {
        // Step 2 (anonymous quick checkout) never asks for a login.
        if (nextStep == 2) {
            return false;
        }
        MobileShopAuthType authType = MobileShopSession.getAuthType(getActivity());
        if (authType == MobileShopAuthType.NONE) {
            return true;
        }
        // An anonymous user must log in while the local cart holds items, or while the login has
        // not been accepted and the anonymous type is not "active_remember". For example, an
        // anonymous user with an empty cart, no accepted login and type "active_ask" gets true;
        // other auth types get false.
        if (authType == MobileShopAuthType.ANONYMOUS) {
            if (cartPriceRequestBody != null && !cartPriceRequestBody.getCart().isEmpty()) {
                return true;
            }
            if (!getGlobalCartContext().isLoginAccepted() && !"active_remember".equals(ServerTime.getAnonymousType(getActivity()))) {
                return true;
            }
        }
        return false;
    }

    private void executeCartPrice(final int operation, final CartPriceRequestBody requestBody, int authMode) {
        if (priceRequestTask != null) {
            priceRequestTask.cancel();
        }
        // Clearing the flag here makes the returned response count as current, so validateProduct
        // can reuse it later.
        priceRefreshState = 0;
        updateProgressBar(true, null);
        if (navigationPriceView != null) {
            navigationPriceView.setVisibility(View.GONE);
        }
        setLocked(true);
        CartPriceRequest priceRequest = CartPriceRequest.create(getActivity(), requestBody, authMode);
        getActivity();
        // The response goes to handleCartPriceResponse with the same operation and body that were
        // sent. No failure handler is set here.
        this.priceRequestTask = new RequestTask<CartPriceResponse>(this) {

            @Override
            protected void deliverResult(CartPriceResponse response) {
                priceRequestTask = null;
                handleCartPriceResponse(operation, requestBody, response);
            }
        }.execute(priceRequest);
    }

    /**
     * Return the next step that we should take based on the user context:
     * 0 login, 1 customer data, 2 payment list, 3 missing payments, 4 summary, 5 no price response.
     */
    private int nextCartStep(int operation, CartPriceResponse response, CartContextProvider contextProvider) {
        if (response == null) {
            return 5;
        }
        if (requiresLogin(operation)) {
            return 0;
        }
        // Side effect: a skipped payment ends the initial cart flow, so validateProduct stops
        // adding the product to the request body.
        if (response.isPaymentSkipped()) {
            initialCartFlow = false;
            return 1;
        }
        // Payment availability is checked only when the context has no payment yet. With no
        // methods the result is 3; with methods but no automatic choice it is 2. For example, no
        // payment set and the selector picking one gives 4.
        if (contextProvider != null && (contextProvider.getCartContext() == null || contextProvider.getCartContext().getPayment() == null)) {
            if (!response.hasPaymentMethods()) {
                return 3;
            }
            if (PaymentSelector.selectPayment(response.getPaymentMethods()) == null) {
                return 2;
            }
        }
        return 4;
    }

    private void handleCartPriceResponse(int operation, CartPriceRequestBody requestBody, CartPriceResponse response) {
        CartContextProvider contextProvider;
        CartContext cartContext;
        // Operations 1 and 2 (quick checkout) work on a copy of the global context kept in this
        // fragment's holder, with the preselected payment, so the global cart context is left
        // unchanged. Operation 2 also logs in anonymously.
        if (operation != 1 && operation != 2) {
            contextProvider = super.getCartContextProvider();
            cartContext = getGlobalCartContext();
        } else {
            contextProvider = getCartContextProvider();
            cartContext = getGlobalCartContext().copy();

            cartContextHolder.setCartContext(cartContext);
            if (quickCheckoutType == 2) {
                MobileShopSession.loginAnonymous(mActivity);
            }
            cartContext.setPayment(paymentMethod);
        }

        // Blocking errors are shown on the form and end the flow here; the context is not updated.
        if (!getBlockingErrors(response).isEmpty()) {
            setErrorDetails(getBlockingErrors(response));
        } else {
            // A completed operation 0 resets the local state, so the next price request starts
            // over from the form.
            if (operation == 0) {
                localChanges = false;
                cartPriceResponse = null;
                initialCartFlow = true;
                cartPriceRequestBody = null;
                authType = null;
            }
            // The chosen context stores the response, body and current auth type before the next
            // screen reads them.
            cartContext.setCartPriceResponse(response, getContext());
            cartContext.setCartPriceRequestBody(requestBody);
            cartContext.setAuthType(MobileShopSession.getAuthType(getContext()));

            handleNextStep(operation, response, contextProvider, cartContext);
        }
    }

    /**
     * Helper method for {@link #handleCartPriceResponse(int, CartPriceRequestBody, CartPriceResponse)}. Shows the target screen depending on the next step.
     */
    private void handleNextStep(int operation, CartPriceResponse response, CartContextProvider contextProvider, CartContext cartContext) {
        int nextStep = nextCartStep(operation, response, contextProvider);
        switch (nextStep) {
            case 1:
                // Opens the customer data screen with the field config and values from the
                // response; its result returns under code 30.
                CustomerFieldConfig dataFields = new CustomerFieldConfig(response.getCustomerFields());
                ArrayList valueList = new ArrayList<>(response.getCustomerFieldList());
                Fragment customerDataFrag = new CustomerDataFragment(valueList, dataFields);
                customerDataFrag.setTargetFragment(this, 30);
                mActivity.getEosFragmentManager().showFragment(customerDataFrag, "CustomerDataFragment");
                break;

            case 2:
                startFragment(new PaymentListFragment(false), "PaymentListFragment");
                break;

            case 3:
                int missingPaymentMessage = R.string.tickeos_msg_missing_payments;
                if (MobileShopSession.getAuthType(getContext()) == MobileShopAuthType.TCONNECT) {
                    missingPaymentMessage = R.string.tickeos_msg_missing_payments_tconnect;
                }
                ErrorDialog.buildErrorDialogWithResId(getContext(), missingPaymentMessage).setTitle(R.string.tickeos_title_missing_payments).show();
                TrackerRegistry.getInstance().trackErrorEvent("global", getString(missingPaymentMessage));
                break;

            case 4:
                // A context without a payment gets the selector's choice here, so buildCart can
                // read its id.
                if (cartContext.getPayment() == null) {
                    cartContext.setPayment(PaymentSelector.selectPayment(response.getPaymentMethods()));
                }
                // Quick checkout operations buy directly; operation 0 opens the summary instead.
                if (operation != 0) {
                    executeBuy(contextProvider, operation);
                } else {
                    showSummaryFragment();
                }
                break;
            default:
                LogCat.e("ProductFragment", "handleCartValidityInfo: unknown nextStep=" + nextStep);
        }
    }

    private void executeBuy(CartContextProvider contextProvider, int operation) {
        final CartContext cartContext = contextProvider.getCartContext();
        // When customer consent is needed, the summary is shown instead of buying, with the auth
        // type derived from the operation: 1 gives AUTHORIZATION, 2 gives ANONYMOUS, anything else
        // NONE.
        if (CustomerConsent.hasCustomerConsent(cartContext.getCartPriceResponse().getProducts().getConsent().getCustomerCredits())) {
            BackendManager.getInstance();
            MobileShopAuthType authType = MobileShopAuthType.NONE;
            if (operation == 1) {
                authType = MobileShopAuthType.AUTHORIZATION;
            } else if (operation == 2) {
                authType = MobileShopAuthType.ANONYMOUS;
            }
            showSummaryWithContext(authType, cartContext);
        } else {
            executeBuyRequest(contextProvider, buildCart(cartContext));
        }
    }

    private Cart buildCart(CartContext cartContext) {
        // Combines the request cart, the price id and the priced items of the response. The
        // payment id goes under "id", followed by the payment parameters and the consent. This
        // requires a payment in the context.
        Cart msg = new Cart();
        msg.setCart(cartContext.getCartPriceRequestBody().getCart());
        msg.setPriceId(cartContext.getCartPriceResponse().getId());
        msg.setItems(cartContext.getCartPriceResponse().getProducts().getItems());
        msg.put("id", cartContext.getPayment().getId());
        HashMap<String, String> paymentParameters = new HashMap<String, String>(2);
        PaymentUtils.addPaymentParameters(mActivity, cartContext.getPayment(), paymentParameters);
        msg.fillPaymentFields(paymentParameters);
        CustomerConsent.applyConsent(msg, cartContext.getCartPriceResponse().getProducts().getConsent().getCustomerCredits());
        return msg;
    }

    private void showSummaryWithContext(MobileShopAuthType authType, CartContext cartContext) {
        // Writes the quick checkout values into the global context before opening the summary,
        // since they were kept in a copy until now.
        getGlobalCartContext().setAuthType(authType);
        getGlobalCartContext().setCartPriceRequestBody(cartContext.getCartPriceRequestBody());
        getGlobalCartContext().setCartPriceResponse(cartContext.getCartPriceResponse(), getContext());
        getGlobalCartContext().setPayment(cartContext.getPayment());
        super.showSummaryFragment();
    }

    private void showSaveFavoriteDialog(String name) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

        alertDialog.setTitle(getActivity().getString(R.string.fav_prod_save_title));
        alertDialog.setMessage(getActivity().getString(R.string.fav_prod_save_text));

        final EditText input = new EditText(getActivity());
        input.setText(name);
        alertDialog.setView(input);

        alertDialog.setPositiveButton(getActivity().getString(R.string.dialog_set),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String favoriteName = input.getText().toString();
                        // A name already in use opens the name-exists dialog, which reopens this
                        // dialog with the same name.
                        if (saveNewFavorite(favoriteName)) {
                            showFavoriteSavedDialog(favoriteName);
                        } else {
                            showFavoriteNameExistsDialog(favoriteName);
                        }
                    }
                });

        alertDialog.setNegativeButton(getActivity().getString(R.string.dialog_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        // The dialog is not cancelable, so it closes only through its buttons; the focus listener
        // keeps the soft keyboard visible while the field has focus.
        alertDialog.setCancelable(false);
        final Dialog dialog = alertDialog.create();
        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        dialog.show();

        KeyboardUtil.showKeyboard(input);
    }

    private void showFavoriteSavedDialog(String name) {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.favorite_dialog_saved_successful_title)
                .setMessage(getString(R.string.favorite_dialog_saved_successful_msg, name))
                .setPositiveButton(R.string.dialog_set, null)
                .show();
    }

    private void saveFavorite(FavoriteItem favorite) {
        // The new item keeps the favorite's id, backend key, name and identifier, so saving it
        // overwrites that favorite with fresh field values and summary.
        FavoriteItem favoriteItem = new FavoriteItem();
        favoriteItem.setId(favorite.getId());
        favoriteItem.setBackendKey(favorite.getBackendKey());
        favoriteItem.setName(favorite.getName());
        favoriteItem.setProductIdentifier(favorite.getProductIdentifier());

        // buildCartProduct also replaces this.cartProduct as a side effect.
        CartProduct cartProduct = buildCartProduct(true);

        SummaryResult fieldValues = fieldHandler.buildSummaryResult(true);
        favoriteItem.setFieldValues(GsonProvider.getGson().toJson(cartProduct));
        favoriteItem.setFieldSummary(GsonProvider.getGson().toJson(fieldValues));

        FavoriteCache favoriteCache = new FavoriteCache(getActivity(), DatabaseProvider.getInstance(getActivity()));
        favoriteCache.save(favoriteItem);
        FavoriteCache.notifyChanged(getContext());
    }

    /** Saves the current product as a new favorite; returns false if a favorite with this name exists. */
    private boolean saveNewFavorite(String name) {
        FavoriteCache favoriteCache = new FavoriteCache(getActivity(), DatabaseProvider.getInstance(getActivity()));
        boolean exists = favoriteCache.existsByName(name);
        boolean saved = true;
        if (!exists) {
            // The new favorite has no id and is stored under the current backend key and the
            // loaded product's identifier.
            FavoriteItem favoriteItem = new FavoriteItem();
            favoriteItem.setName(name);
            favoriteItem.setBackendKey(BackendManager.getInstance().getKey());
            favoriteItem.setProductIdentifier(product.getProductIdentifier());
            CartProduct cartProduct = buildCartProduct(true);
            SummaryResult fieldValues = fieldHandler.buildSummaryResult(true);
            favoriteItem.setFieldValues(GsonProvider.getGson().toJson(cartProduct));
            favoriteItem.setFieldSummary(GsonProvider.getGson().toJson(fieldValues));
            favoriteCache.save(favoriteItem);
            FavoriteCache.notifyChanged(getContext());
        } else {
            saved = false;
        }
        return saved;
    }

    private void showFavoriteNameExistsDialog(final String name) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.fav_prod_name_exists_title).setMessage(getString(R.string.fav_prod_name_exists, name))
                .setPositiveButton(R.string.dialog_set, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showSaveFavoriteDialog(name);
                    }
                });
        builder.show();
    }

    @Override
    protected void setupNavigation() {
        super.setupNavigation();

        // The navigation is reset on every setup; only a non-standalone screen sets a title.
        getNavigationController().reset();

        if (!standalone) {
            getNavigationController().setTitle(R.string.headline_product);
        }
    }

    public final CartProduct buildCartProduct(boolean toSave) {
        CartProduct cartProduct = null;
        if (fieldHandler != null) {
            JsonObject json = new JsonObject();
            // The form writes its values into a JSON object, which Gson turns into a CartProduct;
            // toSave is passed on to the form's writer. GUID, personalized flag, relation
            // parameters and origin are then set on the result.
            fieldHandler.writeJson(json, false, toSave);
            cartProduct = GsonProvider.getGson().fromJson(json, CartProduct.class);
            cartProduct.setProductId(productGuid);
            cartProduct.setPersonalized(product.isPersonalized());
            cartProduct.setRelationParams(getRelationParams());

            if (origin != null) {
                cartProduct.setOrigin(origin);
            }
        }
        // Stored even when null, so without a form this clears the cached cart product.
        this.cartProduct = cartProduct;
        return cartProduct;
    }

    private HashMap<String, String> getRelationParams() {
        // Parameters are taken in order: the non-empty params of this entry in the current
        // response, then the holder's process-change relation, then ref, path and service of the
        // external identifier, and otherwise an empty map.
        if (cartPriceResponse != null && cartPriceResponse.getProducts().findProduct(productGuid) != null) {
            HashMap<String, String> responseParams = cartPriceResponse.getProducts().findProduct(productGuid).getParams();
            if (responseParams != null && responseParams.size() > 0) {
                return responseParams;
            }
        }
        if (productHolder != null) {
            return productHolder.getProduct().getProcessChangeRelation();
        }
        if (externalIdentifier != null) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("ref", externalIdentifier.getRef());
            params.put("path", externalIdentifier.getPath());
            params.put("service", externalIdentifier.getService());
            return params;
        }

        return new HashMap<String, String>();
    }

    private void onCartPriceAvailable(CartPriceResponse priceResponse) {
        if (continueButton != null) {
            continueButton.setEnabled(true);
        }
        if (quickCheckoutView != null) {
            quickCheckoutView.setEnabled(true);
        }
        skipDuplicateCheck = false;
        // The new price id goes into both the local and the global request body, so the staleness
        // checks in onCreateView and onResume match this response.
        if (cartPriceRequestBody != null) {
            cartPriceRequestBody.setPriceId(priceResponse.getId());
        }
        if (getGlobalCartContext().getCartPriceRequestBody() != null) {
            getGlobalCartContext().getCartPriceRequestBody().setPriceId(priceResponse.getId());
        }
        cartPriceResponse = priceResponse;
        // A skipped payment ends the initial cart flow, as in nextCartStep.
        if (cartPriceResponse.isPaymentSkipped()) {
            initialCartFlow = false;
        }

        CartProduct cartProduct = priceResponse.getProducts().findProduct(productGuid);
        if (cartProduct != null) {
            setPriceText(cartProduct.getPrice(), cartProduct.getCurrency());
            // The price and currency checks against the library product run only on the first
            // response, and only for entries without subproducts.
            if (firstPriceUpdate && !cartProduct.hasSubproducts() && libraryProduct != null) {
                boolean currencyMismatch = false;
                // compareTo == -1 means the library price is lower than the server price; for
                // example, a library price of 2.50 against 2.80 from the server shows the dialog
                // when the product requires a price check.
                if (libraryProduct.hasPrice()
                        && libraryProduct.getPrice().compareTo(cartProduct.getPrice()) == -1
                        && product != null && product.isPriceCheckRequired()) {
                    ErrorDialog.createErrorBuilder(getActivity())
                            .setTitle(R.string.error_price_dismatch_title)
                            .setMessage(product.getPriceErrorMessage()).show();
                    TrackerRegistry.getInstance().trackErrorEvent("global", product.getPriceErrorMessage());
                    currencyMismatch = true;
                }
                // The currency dialog is skipped when the price dialog was already shown for the
                // same response.
                Currency currency = Currency.getInstance(cartProduct.getCurrency());
                if (!currencyMismatch && libraryProduct.hasCurrency()
                        && !libraryProduct.getCurrency().equals(currency)) {
                    ErrorDialog.createErrorBuilder(getActivity())
                            .setTitle(R.string.error_currency_dismatch_title)
                            .setMessage(R.string.error_currency_dismatch).show();
                    TrackerRegistry.getInstance().trackErrorEvent("global", getString(R.string.error_currency_dismatch));
                }
            }
            if (fieldHandler != null && cartProduct.hasCustomFields()) {
                fieldHandler.setCustomerValues(cartProduct.getCustomerFieldValues());
            }
		    // Runs before updateProceedButton, so the proceed text is set after the quick checkout
		    // state is decided.
		    selectPaymentMethod(priceResponse);
            updateProceedButton(nextCartStep(0, priceResponse, super.getCartContextProvider()), cartProduct.getPrice());
            if (cartProduct.hasCustomMessage()) {
                updateDateSliderTitle(cartProduct.getCustomMessage());
            }
        } else {
            LogCat.w("ProductFragment", "onCartPriceAvailable: cartProd is null for guid:" + productGuid);
        }
        // Cleared even when no entry matched, so the library checks never run on a later response.
        firstPriceUpdate = false;
    }

    private void selectPaymentMethod(CartPriceResponse priceResponse) {
        quickCheckoutType = 0;
        // With anonymous type "active_ask" and no authorized session, quick checkout is not
        // offered at all; only the unregistered buy button may appear.
        if (MobileShopSession.getAuthType(getContext()) != MobileShopAuthType.AUTHORIZATION
                && ServerTime.getAnonymousType(getContext()).equals("active_ask")) {
            setQuickCheckoutVisible(true);
            quickCheckoutView = null;
            hideQuickCheckout();
            return;
        }
        List<PaymentMethod> paymentList = getPaymentItems(priceResponse);
        String defaultPayment = new PaymentPreferenceHolder(new QuickCheckoutPreferences(getContext())).getDefaultPayment();
        // Quick checkout needs the default payment from the preferences to be among the filtered
        // payment methods.
        PaymentMethod quickPayment = new PaymentItems().findPaymentItem(paymentList, defaultPayment);

        if (quickPayment == null) {
            // Without a default payment, "active_remember" for a non-authorized session may still
            // show the unregistered buy button.
            if (MobileShopSession.getAuthType(getContext()) != MobileShopAuthType.AUTHORIZATION
                    && ServerTime.getAnonymousType(getContext()).equals("active_remember")) {
                setQuickCheckoutVisible(true);
            } else {
                setQuickCheckoutVisible(false);
            }
            quickCheckoutView = null;
            hideQuickCheckout();
        } else {
            paymentMethod = quickPayment;
            setQuickCheckoutVisible(false);
            applyPaymentMethod(priceResponse);
        }
    }

    private void setQuickCheckoutVisible(boolean isActive) {
        // The button is visible only for a personalized product with the cart enabled and no
        // accepted login, and only when the caller asks for it.
        int visibility = BackendManager.getInstance().isCartEnabled() && product.isPersonalized() && !getGlobalCartContext().isLoginAccepted() && isActive ? View.VISIBLE : View.GONE;

        if (unregisteredBuyButton != null) {
            unregisteredBuyButton.setVisibility(visibility);
        }
    }

    private void applyPaymentMethod(CartPriceResponse priceResponse) {
        // An authorized session gets type 1, a personalized product otherwise type 2, and anything
        // else type 0, which runs the normal add-to-cart path in preValidateProduct.
        if (MobileShopSession.getAuthType(getContext()) == MobileShopAuthType.AUTHORIZATION) {
            quickCheckoutType = 1;
        } else if (product.isPersonalized()) {
            quickCheckoutType = 2;
        } else {
            quickCheckoutType = 0;
        }
        // The fee line shows the discount text only when a discount exists and is set.
        if (paymentMethod.hasDiscount() && paymentMethod.getDiscount().isSet()) {
            quickbuyFeeText.setText(paymentMethod.getDiscount().getText());
            quickbuyFeeText.setVisibility(View.VISIBLE);
        } else {
            quickbuyFeeText.setVisibility(View.GONE);
        }

        BackendManager.getInstance();
        consentView.setVisibility(View.GONE);
        showQuickCheckoutButton(priceResponse);
    }

    private void hideQuickCheckout() {
        // Hides only when no quick checkout view exists; callers set quickCheckoutView to null
        // first.
        if (quickCheckoutView == null) {
            quickCheckoutContainer.setVisibility(View.GONE);
            quickbuyFeeText.setVisibility(View.GONE);
            consentView.setVisibility(View.GONE);
        }
    }

    private void showQuickCheckoutButton(CartPriceResponse priceResponse) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());

        // Old content is removed first, so repeated price responses do not stack buttons.
        quickCheckoutContainer.removeAllViews();
        if (paymentMethod.getId().equalsIgnoreCase("logpay_wallet_google_pay")) {
            quickCheckoutView = layoutInflater.inflate(R.layout.buy_with_googlepay_button, quickCheckoutContainer, false);
            quickCheckoutContainer.addView(quickCheckoutView);
            quickCheckoutView.setClickable(true);
            quickCheckoutView.setEnabled(true);
            quickCheckoutView.setOnClickListener(this);
        } else if (paymentMethod.getProviderName().equalsIgnoreCase("paypal")) {
            // The PayPal button appears only when the availability check returns 0. Its layout
            // depends on whether the method has a logo and, if not, on whether the language is
            // "de".
            if (new PaymentAvailabilityResolver(getContext()).checkAvailability(paymentMethod.getAvailabilityKeys()) == 0) {
                if (paymentMethod.hasLogo()) {
                    quickCheckoutView = layoutInflater.inflate(R.layout.tickeos_button_buy_with_paypal_logo_left, quickCheckoutContainer, false);
                } else if (LocaleUtil.getLanguage(getContext().getResources()).equals("de")) {
                    quickCheckoutView = layoutInflater.inflate(R.layout.tickeos_button_proceed_with_paypal_logo_right, quickCheckoutContainer, false);
                } else {
                    quickCheckoutView = layoutInflater.inflate(R.layout.tickeos_button_proceed_with_paypal_logo_left, quickCheckoutContainer, false);
                }
                quickCheckoutView.setClickable(true);
                quickCheckoutView.setEnabled(true);
                quickCheckoutView.setOnClickListener(this);
                quickCheckoutContainer.setVisibility(View.VISIBLE);
                quickCheckoutContainer.addView(quickCheckoutView);
            }
        } else {
            BackendManager.getInstance();

            // Inflated with attachToRoot true, so the call returns the container and the button
            // has to be looked up inside it.
            ViewGroup buttonCustomerContainer = (ViewGroup) layoutInflater.inflate(R.layout.tickeos_button_quickcheckout, quickCheckoutContainer, true);
            Button quickBuyButton = (Button) buttonCustomerContainer.findViewById(R.id.btn_quickbuy);
            setQuickbuyButtonText(quickBuyButton, priceResponse);
            quickCheckoutView = quickBuyButton;
            quickCheckoutView.setClickable(true);
            quickCheckoutView.setEnabled(true);
            quickCheckoutView.setOnClickListener(this);
            quickCheckoutContainer.setVisibility(View.VISIBLE);
        }

        // The container is made visible in every case, also when the PayPal check failed and
        // nothing was added.
        quickCheckoutContainer.setVisibility(View.VISIBLE);
    }

    private void updateProceedButton(int nextStep, BigDecimal price) {
        switch (nextStep) {
            case 0: // login
                continueButton.setText(R.string.button_proceed_login);
                trackingEvent = getString(R.string.tickeos_tracking_product_button_login);
                break;
            case 1: // customer data
                continueButton.setText(R.string.button_proceed_customer_data);
                trackingEvent = getString(R.string.tickeos_tracking_product_button_personal_data);
                break;
            case 2: // payment list
                continueButton.setText(R.string.button_proceed_payment_list);
                trackingEvent = getString(R.string.tickeos_tracking_product_button_payment_list);
                break;
            // Steps 3, 4 and 5 all show a summary text. With several backends, a price of zero
            // checks the stored credits for an entry with the same product identifier and picks
            // the validate text if one exists.
            case 3:
            case 4:
            case 5: // summary
                if (BackendManager.isSingleBackend()) {
                    if (changeOnExistingProduct) {
                        continueButton.setText(R.string.button_proceed_summary_cart_changes);
                    } else {
                        continueButton.setText(R.string.button_proceed_summary_cart);
                    }
                } else {
                    if (changeOnExistingProduct) {
                        continueButton.setText(R.string.button_proceed_summary_cart_changes);
                    } else if (price != null && price.compareTo(BigDecimal.ZERO) == 0) {
                        ArrayList<CreditEntry> ticketItems = new ArrayList<CreditEntry>();
                        ticketItems.addAll(new CreditPeer(getActivity(),
                                DatabaseProvider.getInstance(getActivity()), BackendManager.getInstance().getKey())
                                .queryAll(null, true, null));
                        boolean hasProducts = false;
                        if (!ticketItems.isEmpty()) {
                            for (CreditEntry item : ticketItems) {
                                if (product != null && product.getProductIdentifier().equals(item.getProductIdentifier())) {
                                    hasProducts = true;
                                }
                            }
                        }
                        if (hasProducts) {
                            continueButton.setText(R.string.button_proceed_summary_no_cart_validate);
                        } else {
                            continueButton.setText(R.string.button_proceed_summary_no_cart_price_zero);
                        }
                    } else {
                        continueButton.setText(R.string.button_proceed_summary_no_cart);
                    }
                }

                trackingEvent = getString(R.string.tickeos_tracking_product_button_summary);
                break;
            // Step 6 is handled here, but nextCartStep only returns values 0 to 5.
            case 6: // relation product
                continueButton.setText(R.string.button_proceed_relation_product);
                trackingEvent = getString(R.string.tickeos_tracking_product_button_summary);
                break;
            default:
                LogCat.w("ProductFragment", "updateProceedButton: unknown nextStep=" + nextStep);
                break;
        }
    }

    private void setQuickbuyButtonText(Button button, CartPriceResponse priceResponse) {
        CartProduct cartProduct = priceResponse.getProducts().findProduct(productGuid);
        List<CustomerCredit> consentInfo = priceResponse.getProducts().getConsent().getCustomerCredits();
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // The button shows the discount amount instead of the product price when the discount is
        // valid, in the product's currency.
        String amount = PriceFormatter.format(cartProduct.getPrice(), cartProduct.getCurrency());
        if (paymentMethod.hasDiscount() && paymentMethod.getDiscount().isValid()) {
            amount = PriceFormatter.format(paymentMethod.getDiscount().getAmount(), cartProduct.getCurrency());
        }
        BackendManager.getInstance();
        if (CustomerConsent.hasCustomerConsent(consentInfo)) {
            builder.append(getString(R.string.tickeos_btn_quickbuy_customer_consent, amount));
        } else {
            // On API levels 21 to 25 the text is uppercased here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                BackendManager.getInstance();
                builder.append(getString(R.string.tickeos_btn_quickbuy, amount).toUpperCase());
            } else {
                builder.append(getString(R.string.tickeos_btn_quickbuy, amount));
            }
        }

        // A second, bold line with the payment label is added only for methods with logo and info
        // that are neither PayPal nor Google Pay.
        if (paymentMethod.hasLogo() && paymentMethod.hasInfo() && !paymentMethod.getProviderName().equalsIgnoreCase("paypal") &&
                !paymentMethod.getId().equalsIgnoreCase("logpay_wallet_google_pay")) {
            int spanStart = 0;
            int spanEnd = 0;
            builder.append("\n");
            spanStart = builder.length();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && 	Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                BackendManager.getInstance();
                builder.append(getPaymentLabel().toUpperCase());
            } else {
                builder.append(getPaymentLabel());
            }
            spanEnd = builder.length();
            builder.setSpan(SpanStyles.BOLD, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        button.setText(builder);

        if (paymentMethod.hasBackground()) {
            Drawable drawable = button.getBackground();
            if (drawable != null) {
                // mutate() gives this button its own drawable state, so the color filter does not
                // change other views sharing the drawable.
                drawable.mutate();
                drawable.setColorFilter(Color.parseColor("#" + paymentMethod.getBackgroundHex()), PorterDuff.Mode.SRC_OVER);
            }
        }
        if (paymentMethod.hasTextColor()) {
            // Colors are stored without the leading '#', so it is added before Color.parseColor.
            button.setTextColor(Color.parseColor("#" + paymentMethod.getTextHex()));
        }

        // Sets the logo, if one can be loaded, as the end drawable; onImageLoaded applies it again
        // once the image has arrived.
        applySliderIcon(null, button, paymentMethod.getLogoUrl());
    }

    private String getPaymentLabel() {
        // Gives "label (details)" when the method has info and an empty string otherwise.
        return paymentMethod.hasInfo() ? paymentMethod.getLabel() + " (" + paymentMethod.getDetails() + ")" : "";
    }

    private List<PaymentMethod> getPaymentItems(CartPriceResponse priceResponse) {
        PaymentItems paymentItems = new PaymentItems();
        // Filters by auth type, product group, whether the product is personalized with consent,
        // availability and anonymous type; cartProduct and product must both be set.
        return paymentItems.filterPaymentItems(priceResponse.getPaymentMethods(), priceResponse,
                MobileShopSession.getAuthType(getActivity()), cartProduct.getProductGroup(),
                product.isPersonalized() && cartProduct.hasConsent(), paymentAvailabilityResolver, ServerTime.getAnonymousType(getContext()));
    }

    @Override
    protected void onContactDataReceived(HashMap<String, String> data) {
        // The contact data map becomes a JSON object that the form applies to its fields.
        JsonObject json = GsonProvider.getGson().toJsonTree(data).getAsJsonObject();
        if (fieldHandler != null) {
            fieldHandler.applyContactData(json);
        }
    }

    private void updateDateSliderTitle(String title) {
        // Every date slider field gets the same custom message from the response as its title.
        for (Iterator iterator = fieldHandler.getFieldsOfType(DateSliderField.class).iterator(); iterator.hasNext();) {
            DateSliderField dateSliderField = (DateSliderField) iterator.next();
            dateSliderField.setTitle(title);
        }
    }

    private List<ErrorDetail> getBlockingErrors(CartPriceResponse priceResponse) {
        List<ErrorDetail> errors = new ArrayList<ErrorDetail>();
        if (priceResponse != null) {
            if (priceResponse.hasErrors()) {
                errors.addAll(priceResponse.getErrors());
            }
            // Subproducts of this entry are counted as blocking errors. An empty list means no
            // response or nothing blocking.
            CartProduct cartProd = priceResponse.getProducts().findProduct(productGuid);
            if (cartProd != null && cartProd.hasSubproducts()) {
                errors.addAll(cartProd.getSubproducts());
            }
        }
        return errors;
    }

    @Override
    public void onErrorOccurred(HttpResponseStatus result) {
        // The fragment's handler gets the first chance; unhandled errors go on to the activity.
        if (!errorHandler.handleError(result)) {
            mActivity.onErrorOccurred(result);
        }
    }

    private void setPriceText(BigDecimal price, String currency) {
        String formattedPrice = "";
        // A null price gives an empty formatted price, so the price view still shows the price
        // label with no amount.
        if (price != null) {
            formattedPrice = PriceFormatter.format(price, currency);
        }

        StringBuilder description = new StringBuilder();
        description.append(getString(R.string.price, formattedPrice));

        if (navigationPriceView != null) {
            navigationPriceView.setText(description);
            navigationPriceView.setVisibility(View.VISIBLE);
        }

        // The content description is "<continue> - <price text>" when a price exists, for example
        // with 2.50 EUR, and just the continue label otherwise.
        if (price == null) {
            description.setLength(0);
            description.append(getString(R.string.button_continue));
        } else {
            description.insert(0, " - ");
            description.insert(0, getString(R.string.button_continue));
        }
        continueButton.setContentDescription(description);
    }

    public final void setLocked(boolean locked) {
        // Buttons are touched only while the view exists; the navigation controller and the blocks
        // are locked in any case.
        if (viewCreated) {
            continueButton.setEnabled(!locked);
            if (quickCheckoutView != null) {
                quickCheckoutView.setEnabled(!locked);
            } else if (quickCheckoutContainer != null) {
                quickCheckoutContainer.setEnabled(!locked);
            }
        }
        if (getNavigationController() != null) {
            getNavigationController().setButtonEnabled(!locked);
        }
        if (blockManager != null) {
            blockManager.setEnabled(!locked);
        }
    }

    public final void setErrorDetails(List<ErrorDetail> errors) {
        // Unlocks the screen first, so the user can fix the fields that show errors.
        setLocked(false);
        errorDetails = errors;
        refreshErrors();
    }

    private void refreshErrors() {
        if (errorDetails != null && fieldHandler != null) {
            fieldHandler.showErrors(errorDetails);
        }
    }

    private void schedulePriceRefresh() {
        // Debounces price requests: each change removes the pending run and posts a new one 100 ms
        // later. For example, three changes 30 ms apart lead to one request about 100 ms after the
        // last change.
        refreshHandler.removeCallbacks(refreshRunnable);
        refreshHandler.postDelayed(refreshRunnable, 100);
    }

    @Override
    public CartContextProvider getCartContextProvider() {
        // Created lazily and saved in the instance state. Quick checkout operations use this
        // holder, while super.getCartContextProvider() gives the global one.
        if (cartContextHolder == null) {
            cartContextHolder = new CartContextHolder();
        }
        return cartContextHolder;
    }

    @Override
    public void onTicketInspectionInProgress(InspectionInfo info) {
        // Once set, preValidateProduct refuses every purchase with the inspection dialog.
        inspectionInProgress = true;
    }

    @Override
    protected void onPreRequest() {
        super.onPreRequest();
        // Any request locks the screen and its completion unlocks it, through setLocked.
        setLocked(true);
    }

    @Override
    protected void onPostRequest() {
        super.onPostRequest();
        setLocked(false);
    }

    @Override
    public final void onImageLoaded(ImageRequest imageRequest, File file) {
        // Only the logo of the current payment method is applied; other images are ignored.
        if (paymentMethod == null) {
            return;
        }
        String url = paymentMethod.getLogoUrl();
        if (url == null || !url.equals(imageRequest.getUrl())) {
            return;
        }
        applySliderIcon(swipeButton, (Button) quickCheckoutView, url);
    }

    private void applySliderIcon(SwipeButton swipeButton, Button button, String imageUrl) {
        Drawable drawable = null;
        if (imageUrl != null) {
            drawable = loadIconDrawable(imageUrl);
            if (drawable != null) {
                scaleIcon(drawable);
                if (swipeButton != null) {
                    swipeButton.setSliderIcon(drawable);
                }
            }
        }
        // A null drawable clears the end drawable, so a missing logo leaves no stale icon.
        if (button != null) {
            button.setCompoundDrawables(null, null, drawable, null);
        }
    }

    private void scaleIcon(Drawable drawable) {
        int icWidth = drawable.getIntrinsicWidth();
        int icHeight = drawable.getIntrinsicHeight();

        float boxWidth = getResources().getDimensionPixelSize(R.dimen.tickeos_payment_button_icon_bounds_width);
        float boxHeight = getResources().getDimensionPixelSize(R.dimen.tickeos_payment_button_icon_bounds_height);
        // Scales the icon to fit the box while keeping its aspect ratio. For example, a 200x100
        // icon in a 48x24 box gets a scale of 0.24 and becomes 48x24; a 100x100 icon becomes
        // 24x24.
        float scale = Math.min(boxWidth / icWidth, boxHeight / icHeight);
        drawable.setBounds(0, 0, (int) (icWidth * scale), (int) (icHeight * scale));
    }

    private Drawable loadIconDrawable(String url) {
        InputStream stream = TickeosLibraryManager.openResourceStream(getActivity(), url);
        if (stream != null) {
            // The stream is closed after decoding; a failed close is only logged, and the decoded
            // drawable is still returned.
            Drawable drawable = Drawable.createFromStream(stream, null);
            try {
                stream.close();
            } catch (IOException e) {
                LogCat.e("ProductFragment", "IOException: " + e.getMessage());
            }
            return drawable;
        }
        return null;
    }

    @Override
    public final void onSwipeComplete() {
        // A completed swipe starts the same quick checkout as a click on the quick checkout view.
        preValidateProduct(quickCheckoutType);
        TrackerRegistry.getInstance().trackButtonEvent(getString(R.string.tickeos_tracking_product_button_quick_checkout));
    }

    @Override
    public final void onCartChanged(boolean messageChanged) {
    }

    @Override
    public boolean isAuthenticationRequired() {
        // The screen opens without a login; logins are handled inside the purchase flow through
        // requiresLogin.
        return false;
    }
}
