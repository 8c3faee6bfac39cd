/*
 * Shows the account's payment methods grouped into categories, each drawn as an inflated layout
 * block with an optional headline and one row per payment, and turns a tap on a row into the next
 * step. In standalone mode the list is fetched from the backend on start; otherwise it is built
 * from the cart's price response, and picking a stored or non-addable payment opens the summary.
 * Context-menu actions, backend responses and results returned from the parameter screen under
 * request code 31 all pass new method lists through setPaymentList, which regroups and redraws.
 * Logos come from a per-URL drawable cache that is dropped and redrawn once the logo manager
 * reports a change after a cached URL was downloaded again. The grouped categories are kept across
 * recreation through the saved instance state.
 */
package de.rendavia.mticket.buyticket.payment;

import app.timetable.R;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;

import de.rendavia.mticket.ErrorDialog;
import de.rendavia.mticket.ImageCallback;
import de.rendavia.mticket.PaymentAvailabilityResolver;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.buyticket.summary.SummaryFragment;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.form.FieldUtils;
import de.rendavia.mticket.fragment.context.CartContext;
import de.rendavia.mticket.internal.TickeosLibraryManager;
import de.rendavia.mticket.logo.LogoManager;
import de.rendavia.mticket.model.cart.CartPriceResponse;
import de.rendavia.mticket.model.error.ErrorDetail;
import de.rendavia.mticket.model.resource.ImageRequest;
import de.rendavia.mticket.model.payment.PaymentDefaultChange;
import de.rendavia.mticket.model.payment.PaymentListResponse;
import de.rendavia.mticket.model.payment.PaymentMethod;
import de.rendavia.mticket.model.payment.PaymentMethodList;
import de.rendavia.mticket.model.payment.PaymentResultData;
import de.rendavia.mticket.model.payment.PaymentRemoval;
import de.rendavia.mticket.model.payment.PaymentResultBody;
import de.rendavia.mticket.request.payment.PaymentListRequest;
import de.rendavia.mticket.tracking.TrackerRegistry;
import de.rendavia.mticket.util.KeyboardUtil;
import de.rendavia.mticket.util.LocaleUtil;
import de.rendavia.mticket.util.ProgressDialogs;


import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is the payment-list. It groups the payments, adds the payment-rows
 * and takes care of executing further payment instructions such as opening the
 * payment parameter screen, adding the payment, opening the summary etc.
 * <p>
 *
 * This fragment can operate in two modes:
 * <ol>
 * <li>Standalone: If this fragment is opened in standalone mode, it is possible
 * to add payments to the account and also remove them from the account. By
 * selecting an unadded payment from the list for instance, the payment would be
 * added to the account and the payment list is refreshed. Selecting an added
 * payment would forward to the payment parameter screen.
 * <li>Cart-Context: In this mode we go through the ticket buy process, where we
 * would select a payment from the list and then be forwarded to the summary
 * screen.
 * </ol>
 */

public class PaymentListFragment extends BasePaymentFragment implements AdapterView.OnItemClickListener,
        LogoManager.Listener, ImageCallback {

    private static final String TAG = "PaymentListFragment";
    /**
     * Bundle key under which the grouped categories are saved and restored, so a recreated
     * fragment can show its last list without reloading.
     */
    private static final String CATEGORIES_KEY = PaymentListFragment.class.getName() + ".CATEGORIES";

    ////////////////////////////////////////////////////////////////////////////
    // Views
    ////////////////////////////////////////////////////////////////////////////

    private ProgressBar progressBar;
    private TextView progressText;
    private View emptyView;
    private LinearLayout paymentContainer;
    private LayoutInflater layoutInflater;

    ////////////////////////////////////////////////////////////////////////////
    // Members
    ////////////////////////////////////////////////////////////////////////////

    private PaymentMethod selectedPayment;
    /**
     * Grouped payments currently shown; null means not yet built or loaded, which onStart uses in
     * standalone mode to decide whether to fetch the list from the backend.
     */
    private ArrayList<PaymentGroup> categories = null;
    /**
     * Logo drawables keyed by URL; a key mapped to null records a failed load, so the resource
     * stream is not opened again on every redraw.
     */
    private final Map<String, Drawable> drawableCache = new ArrayMap<>();
    /**
     * Set when an image for an already cached URL finishes loading; the next logo-cache
     * notification then clears the cache and redraws.
     */
    private boolean drawableCacheStale = false;

    /**
     * Created in onCreateView; checkAvailability returning 0 means the payment is unrestricted,
     * any other value blocks selection and makes getMessage the text shown on the row.
     */
    PaymentAvailabilityResolver paymentHelper;

    public PaymentListFragment() {

    }

    /**
     * Use this constructor if you want the fragment to act standalone.
     *
     * @param standalone If set, the fragment will operate standalone and allow
     * adding more payments etc. not only selecting a payment but also setting
     * the payment parameters etc.
     */
    public PaymentListFragment(boolean standalone) {

        super(standalone);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        LogCat.v(TAG, "onCreateView savedInstanceState=" + savedInstanceState);

        // Restored categories take priority over the cart's price response, so a recreated
        // fragment keeps the list it last showed, including changes made by adds or removals.
        if (savedInstanceState != null && savedInstanceState.containsKey(CATEGORIES_KEY)) {
            LogCat.v(TAG, "onActivityCreated restoring categories");
            categories = savedInstanceState.getParcelableArrayList(CATEGORIES_KEY);
        }

        final CartPriceResponse priceResp = getCartContextProvider().getCartContext().getCartPriceResponse();

        // Only cart mode builds the list here; standalone mode leaves categories null so that
        // onStart loads them from the backend.
        if (categories == null && !isStandalone() && priceResp != null) {
            // build the categories from the payments of the price response
            categories = buildCategories(priceResp.getPaymentMethods());
        }

        // Kept because refreshCategoryBlocks inflates the rows later, outside this method.
        layoutInflater = inflater;
        paymentHelper = new PaymentAvailabilityResolver(getContext());
        View rootView = inflater.inflate(R.layout.fragment_paymentlist, container, false);

        progressBar = (ProgressBar) rootView.findViewById(R.id.tickeos_progressbar_big_bar);
        progressText = (TextView) rootView.findViewById(R.id.tickeos_progressbar_big_text);
        emptyView = rootView.findViewById(R.id.tickeos_paymentlist_empty);
        paymentContainer = (LinearLayout) rootView.findViewById(R.id.tickeos_payments);
        // These two fields are not declared here; updateProgressBar works on them.
        mProgressbarHorizontal = (RelativeLayout) rootView.findViewById(R.id.progressbar_horizontal);
        mProgressbarText = (TextView) rootView.findViewById(R.id.progressbar_text);

        return rootView;
    }

    /**
     * Inflates one row per payment into the given group, fills logo, name, hints, default marker
     * and availability text, and attaches the click handler. Each row carries its PaymentMethod as
     * tag, which onCreateContextMenu reads back, and is registered for the context menu.
     */
    private void addPaymentRows(final LayoutInflater inflater, final ViewGroup paymentList,
            final List<PaymentMethod> payments) {
        int count = 0;
        for (final PaymentMethod payment : payments) {
            LinearLayout paymentRow = (LinearLayout) inflater.inflate(
                    R.layout.fragment_paymentlist_row, paymentList, false);

            paymentRow.setTag(payment);
            paymentList.addView(paymentRow);
            registerForContextMenu(paymentRow);

            final PaymentLogoView logoView = (PaymentLogoView) paymentRow
                    .findViewById(R.id.tickeos_payment_logo);
            final TextView nameView = (TextView) paymentRow.findViewById(R.id.tickeos_payment_name);
            final TextView hintView = (TextView) paymentRow.findViewById(R.id.tickeos_payment_hint);
            final TextView feeHintView = (TextView) paymentRow.findViewById(R.id.tickeos_payment_fee_hint);
            final TextView defaultView = (TextView) paymentRow.findViewById(R.id.tickeos_payment_isdefault);
            final TextView supportsQuickBuyView = (TextView) paymentRow
                    .findViewById(R.id.tickeos_payment_feature_desc);

            // Logo lookup order: the URL-based drawable from the cache or resource stream, then a
            // named drawable from LogoManager, and finally the unknown-payment placeholder when
            // both yield nothing.
            Drawable drawable = null;

            final String logoUrl = payment.getLogoUrl();
            // isGraphic is false for blank text, so a URL made only of whitespace is treated as
            // absent.
            if (logoUrl != null && TextUtils.isGraphic(logoUrl)) {
                drawable = loadPaymentDrawable(logoUrl);
            }

            if (drawable == null && payment.getLogoResourceName() != null
                    && TextUtils.isGraphic(payment.getLogoResourceName())) {
                final String resName = payment.getLogoResourceName();
                drawable = LogoManager.getInstance().getDrawable(resName);
            }

            if (drawable != null) {
                logoView.setLogo(drawable);
            } else {
                logoView.setLogo(R.drawable.payment_logo_unknown);
            }

            // Rows in this list never show the selection check mark.
            logoView.hideCheckMark();
            nameView.setText(payment.getName());

            if (payment.hasHint()) {
                hintView.setText(payment.getHint());
                hintView.setVisibility(View.VISIBLE);
            } else {
                hintView.setVisibility(View.GONE);
            }

            // The fee hint appears only when the payment has a fee and that fee has its own hint.
            if (payment.hasFee() && payment.getFee().hasHint()) {
                feeHintView.setText(payment.getFee().getHint());
                feeHintView.setVisibility(View.VISIBLE);
            } else {
                feeHintView.setVisibility(View.GONE);
            }

            if (payment.isDefault()) {
                defaultView.setVisibility(View.VISIBLE);
            } else {
                defaultView.setVisibility(View.GONE);
            }

            // 0 means the payment type has no restriction
            final int paymentSupport = paymentHelper.checkAvailability(payment.getAvailabilityKeys());
            // A restricted payment still gets a row, but with a muted name colour and the
            // resolver's message in place of the hidden text.
            supportsQuickBuyView.setVisibility(paymentSupport == 0 ? View.GONE : View.VISIBLE);

            if (paymentSupport == 0) {
                nameView.setTextColor(0xFF333333);
            } else {
                nameView.setTextColor(KeyboardUtil.resolveColor(getContext(), R.color.tickeos_text_color_description));
                supportsQuickBuyView.setText(paymentHelper.getMessage());
            }

            paymentRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Availability is checked again at click time rather than reused from drawing;
                    // a restricted payment is ignored without any message.
                    if (paymentHelper.checkAvailability(payment.getAvailabilityKeys()) != 0) {
                        return;
                    }
                    TrackerRegistry.getInstance().trackListItemEvent(getString(R.string.tickeos_tracking_payment_list_listitem_payment), payment.getIdentifier());
                    selectPayment(payment);
                }
            });

            // The counter only serves to find the last row, whose divider is hidden; with three
            // payments the third row loses its divider and the first two keep theirs.
            count++;

            if (count == payments.size()) {
                View divider = paymentRow.findViewById(R.id.tickeos_divider);
                divider.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Rebuilds every category block from categories. Does nothing before onCreateView has set the
     * container. Null or empty categories hide the container and show the empty view; making the
     * container visible again is left to showPaymentList.
     */
    private void refreshCategoryBlocks() {

        if (paymentContainer == null) {
            return;
        }

        paymentContainer.removeAllViews();

        if (!(categories != null && categories.size() > 0)) {
            paymentContainer.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            return;
        }

        emptyView.setVisibility(View.GONE);

        for (PaymentGroup category : categories)
        {
            ViewGroup blockLayout;
            String categoryName = category.getTitle();

            // The block layout is looked up by the name the backend supplies; a resource id of 0
            // means no such layout exists, so the default block layout is used instead.
            String block = BackendManager.getInstance().getLayoutBlockName();
            int id = LocaleUtil.getResourceId(getResources(), block, "layout");
            if (id == 0)
            {
                id = LocaleUtil.getResourceId(getResources(), "tickeos_layoutblock_default", "layout");
            }

            // A view in the container whose id equals the layout resource id is reused; otherwise
            // the block is inflated and appended.
            blockLayout = (ViewGroup) paymentContainer.findViewById(id);
            if (blockLayout == null)
            {
                blockLayout = (ViewGroup) LayoutInflater.from(getContext()).inflate(id, null, false);
                paymentContainer.addView(blockLayout);
            }

            ViewGroup inflationArea = (ViewGroup) blockLayout.findViewById(R.id.tickeos_layoutblock_inflation_area);

            ViewGroup headLineArea = (ViewGroup) blockLayout.findViewById(R.id.tickeos_layoutblock_headLine);
            // Categories without a title get no headline; a headline is inserted at position 0 so
            // it comes before any other view in the headline area.
            if (categoryName != null)
            {
                block = BackendManager.getInstance().getLayoutBlockName() + "_headline";
                id = LocaleUtil.getResourceId(getResources(), block, "layout");
                if (id == 0)
                {
                    id = LocaleUtil.getResourceId(getResources(), "tickeos_layoutblock_default_headline", "layout");
                }

                AppCompatTextView header = (AppCompatTextView) headLineArea.findViewById(id);
                if (header == null)
                {
                    header = (AppCompatTextView) LayoutInflater.from(getContext()).inflate(id, null, false);
                    headLineArea.addView(header, 0);
                }

                header.setText(categoryName);

            }

            // Rows go into the block's inflation area, below the headline area.
            addPaymentRows(layoutInflater, inflationArea, category.getPayments());
        }
    }

    /**
     * Returns the drawable for a logo URL, opening the resource stream only on the first request
     * for each URL. A null stream or undecodable data gives a null drawable, and that null is
     * cached too; a failure to close the stream is only logged.
     */
    private Drawable loadPaymentDrawable(final String url) {

        // null is cached as well, so a missing value only means "not loaded" if the key is missing too
        Drawable drawable = drawableCache.get(url);

        if (drawable == null && !drawableCache.containsKey(url)) {
            final InputStream stream = TickeosLibraryManager.openResourceStream(getContext(), url);

            if (stream != null) {
                drawable = Drawable.createFromStream(stream, null);
                try {
                    stream.close();
                } catch (IOException e) {
                    LogCat.e(TAG, "IOException: " + e.getMessage());
                }
            }

            // CACHE EVEN IF DRAWABLE IS NULL
            drawableCache.put(url, drawable);
        }

        return drawable;
    }

    @Override
    public void onStart() {

        super.onStart();
        // Registered here and removed in onStop, so logo-cache notifications only cause redraws
        // while the fragment is started.
        LogoManager.getInstance().addListener(this);

        // Cart mode and restored state both reuse the categories already built; only standalone
        // mode without a list fetches from the backend.
        if (isStandalone() && categories == null) {
            // only load payments in standalone mode and they weren't restored
            loadPayments();
        } else {
            showPaymentList();
        }
    }

    @Override
    public void onStop() {

        LogoManager.getInstance().removeListener(this);
        super.onStop();
    }

    @Override
    public void onResume() {

        super.onResume();
        // Clearing the resolver's cache before redrawing makes availability be evaluated afresh on
        // every resume.
        paymentHelper.clearCache();
        refreshCategoryBlocks();

        // The context is cast to an Activity for page tracking.
        Activity activity = (Activity) getContext();
        TrackerRegistry.getInstance().trackPageEvent(activity,
                getString(R.string.tickeos_tracking_view_payment_list));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        // A null list is saved as well; on restore getParcelableArrayList then returns null, and
        // onCreateView falls back to the cart, or onStart loads the list in standalone mode.
        outState.putParcelableArrayList(CATEGORIES_KEY, categories);
    }

    @Override
    public void onAttach(Context context) {
        // This listener lives from attach to detach, longer than the logo listener (start to
        // stop), so onImageLoaded can mark the cache stale while stopped and the redraw waits for
        // a later logo-cache notification.
        TickeosLibraryManager.addResourceListener((ImageCallback) this);
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        TickeosLibraryManager.removeResourceListener((ImageCallback) this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 31 is the request code openPaymentParameters passes to setTargetFragment; results under
        // it are consumed here and never reach the superclass, and only the three payment actions
        // with RESULT_OK lead to any change.
        if (requestCode == 31) {
            if (resultCode == Activity.RESULT_OK) {

                final String action = data.getAction();
                if (action != null && (action.equals("de.tickeos.mobile.android.payment.added")
                        || action.equals("de.tickeos.mobile.android.payment.removed") || action
                        .equals("de.tickeos.mobile.android.payment.setdefault"))) {

                    // Without a returned method list the categories are dropped and loaded again,
                    // but only while resumed; otherwise nothing is loaded here, and onStart loads
                    // again only in standalone mode.
                    PaymentResultData intentData = data.getParcelableExtra("payment.list");
                    if (intentData == null || intentData.getPaymentMethods() == null) {
                        // nothing? reload payments
                        categories = null;
                        if (isResumed()) {
                            loadPayments();
                        }
                    } else {
                        setPaymentList(intentData.getPaymentMethods());
                        // After an add in cart mode, the summary opens directly when exactly one
                        // returned method is stored: stored flags true,false,false open it with
                        // the first method, while two stored methods leave the user on the list.
                        // defaultCount counts stored methods, not default ones.
                        if (action.equals("de.tickeos.mobile.android.payment.added")) {

                            // if exactly one payment is assigned to the account, select it.
                            PaymentMethod next = null;
                            int defaultCount = 0;
                            for (PaymentMethod parcelablePayment : intentData.getPaymentMethods()) {
                                if (parcelablePayment.isStored()) {
                                    next = parcelablePayment;
                                    defaultCount++;
                                }
                            }

                            if (defaultCount == 1 && next != null && !isStandalone()) {
                                openSummary(next);
                            }
                        }
                    }
                }
            }
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void setupNavigation() {

        getNavigationController().setTitle((CharSequence) getActivity().getString(R.string.headline_payment_list));
        getNavigationController().refresh();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        // Every row is registered in addPaymentRows, so v is a row layout whose tag is checked
        // below. Item ids 0, 1 and 2 stand for add, set default and remove, matching the switch in
        // onContextItemSelected.
        super.onCreateContextMenu(menu, v, menuInfo);

        // show the context-menu only when the entry is a payment
        final Object o = ((LinearLayout) v).getTag();
        if (o instanceof PaymentMethod) {

            final PaymentMethod payment = (PaymentMethod) o;
            // keep track of selected item for later
            selectedPayment = payment;

            menu.setHeaderTitle(R.string.context_menu_options);

            // we can only add a payment that is not already added
            if (payment.isAddable() && !payment.isStored()) {
                menu.add(0, 0, 0, R.string.context_menu_add);
            }

            // the default payment might be changed
            if (BackendManager.getInstance().isSetDefaultSupported() && payment.canSetDefault()
                    && payment.isStored() && !payment.isDefault()) {
                menu.add(0, 1, 1, R.string.menu_set_default);
            }

            // only added payments that are removable can be removed from the account
            if (payment.isStored() && payment.isRemovable()) {
                menu.add(0, 2, 2, R.string.menu_remove);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        item.getMenuInfo();
        // The menu item carries no payment, so the one recorded when the menu was built is used.
        final PaymentMethod selPayment = selectedPayment;

        switch (item.getItemId()) {
            case 0:
                // add this payment to the account
                addPayment2(selPayment);
                return true;
            case 1:
                // make this payment the default one
                ProgressDialogs.show(this.getActivity());
                updateProgressBar(true, getString(R.string.dialog_progress_wait_payment_setdefault));
                setDefaultPaymentMethod(selPayment);
                return true;
            case 2:
                // remove the payment from the account
                ProgressDialogs.show(this.getActivity());
                updateProgressBar(true, getString(R.string.dialog_progress_wait_payment_remove));
                removePaymentMethod(selPayment);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Same availability check, tracking and selection as the row click listener, for items
        // taken from an AdapterView; a non-payment item is only logged.
        final Object o = parent.getItemAtPosition(position);
        if (o instanceof PaymentMethod) {
            final PaymentMethod payment = (PaymentMethod) o;
            if (paymentHelper.checkAvailability(payment.getAvailabilityKeys()) != 0) {
                return;
            }

            TrackerRegistry.getInstance().trackListItemEvent(getString(R.string.tickeos_tracking_payment_list_listitem_payment), payment.getIdentifier());
            selectPayment(payment);

        } else {
            LogCat.e(TAG, "selectPayment: non-payment item clicked: item=" + o);
        }
    }

    /**
     * Performs the action that fits the selected payment and the mode of this
     * fragment.
     */
    final void selectPayment(final PaymentMethod payment) {

        // Standalone: a stored payment opens the parameter screen, an unstored addable one is
        // added, anything else is only logged.
        if (isStandalone()) {

            if (payment.isStored()) {
                // open payment parameters fragment
                openPaymentParameters(payment);
            } else if (payment.isAddable()) {
                addPayment2(payment);
            } else {
                LogCat.e(TAG, "selectPayment: no action for payment " + payment);
            }
        } else {

            // Cart mode: a stored or non-addable payment goes straight to the summary; an addable
            // unstored one is added first, and the add result can then open the summary through
            // onActivityResult or the backend response.
            if (payment.isStored() || !payment.isAddable()) {
                // just select it
                openSummary(payment);
            } else {
                // payment not added yet - add it to the account
                addPayment2(payment);
            }
        }
    }

    /**
     * Stored methods are ignored. A method whose customer fields still need input goes to the
     * parameter screen; any other is added right away with parameters collected by PaymentUtils,
     * and the backend answer arrives in handlePaymentResponse.
     */
    private void addPayment2(final PaymentMethod paymentMethod) {

        if (paymentMethod.isStored()) {
            return;
        }

        if (paymentMethod.hasParameters() && FieldUtils.requiresInput(paymentMethod.getCustomerCredits())) {
            openPaymentParameters(paymentMethod);
            return;
        }

        final HashMap<String, String> params = new HashMap<String, String>(3);
        PaymentUtils.addPaymentParameters(mActivity, paymentMethod, params);

        ProgressDialogs.show(this.getActivity());
        updateProgressBar(true, getString(R.string.dialog_progress_wait_payment_add));

        final PaymentResultBody paymentBody = new PaymentResultBody(paymentMethod.getIdentifier(), params);
        handlePaymentBody(paymentBody);
    }

    /**
     * Target fragment and request code 31 route the parameter screen's result back to
     * onActivityResult.
     */
    private void openPaymentParameters(final PaymentMethod payment) {
        PaymentParameterFragment fragment = new PaymentParameterFragment(payment, isStandalone());

        fragment.setTargetFragment(this, 31);
        getEosFragmentManager().showFragment(fragment, "PaymentParameterFragment");
    }

    /**
     * An existing summary gets the new payment and the back stack is popped to it, which returns
     * the user there; otherwise the payment is stored in the cart for a new SummaryFragment to
     * read.
     */
    private void openSummary(final PaymentMethod payment) {
        // Summary may already be existing when coming back.
        Fragment summary = getEosFragmentManager().findFragment("SummaryFragment");

        if (summary != null) {
            // if previous summary is still existing, just update it
            final SummaryFragment fragment = (SummaryFragment) summary;
            fragment.setPaymentMethod(payment);
            getEosFragmentManager().popBackStackByTag("SummaryFragment");
        } else {
            // else create a new one
            final CartContext cart = getCartContextProvider().getCartContext();
            cart.setPayment(payment);
            getEosFragmentManager().showFragment(new SummaryFragment(), "SummaryFragment");
        }
    }

    /**
     * Hides both the list and the empty view while loading, so only the spinner and the given text
     * remain.
     */
    private void showProgressText(final int textId) {
        paymentContainer.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        progressText.setText(textId);
        progressText.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves the empty view as it is; refreshCategoryBlocks decides between list and empty view.
     */
    private void showPaymentList() {
        progressBar.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);
        paymentContainer.setVisibility(View.VISIBLE);
    }

    /**
     * The response is cast to PaymentListResponse and handed to onPaymentListLoaded.
     */
    private void loadPayments() {
        updateProgressBar(true, "");
        showProgressText(R.string.progress_paymentlist_load);

        final PaymentListRequest request = new PaymentListRequest(mActivity);
        getActivity();
        executeRequest(new PaymentRequest(this, mActivity) {

            @Override
            protected void deliverResult(final Object response) {
                final PaymentListResponse payments = (PaymentListResponse) response;
                onPaymentListLoaded(payments);
            }
        }, request);
    }

    /**
     * A null response changes nothing.
     */
    public final void onPaymentListLoaded(final PaymentListResponse paymentList) {
        if (paymentList != null) {
            setPaymentList(paymentList.getPaymentMethods());
        }
    }

    /**
     * A null list changes nothing. Otherwise categories are rebuilt and redrawn, an empty list
     * showing an error through buildCategories, and the cart's methods are replaced only when the
     * cart already holds some.
     */
    private void setPaymentList(final List<PaymentMethod> payments) {
        if (payments != null) {
            categories = buildCategories(payments);

            refreshCategoryBlocks();

            final CartContext cart = getCartContextProvider().getCartContext();
            if (cart != null && cart.hasPaymentMethods()) {

                cart.setPaymentMethods(payments);
            }
        }
    }

    /**
     * Returns false for a null list. With errors, the messages of displayable details that have
     * one are joined with newlines into a single dialog and tracked, and false is returned without
     * calling the superclass. Otherwise the superclass result is returned, and the list is redrawn
     * unless the response reports failure.
     */
    @Override
    public final boolean handlePaymentResponse(PaymentResultBody result, PaymentMethodList list) {

        if (list != null) {
            if (list.hasErrors()) {
                // Errors occured
                StringBuilder errorMsgBuilder = new StringBuilder();
                for (ErrorDetail detail : list.getErrors()) {
                    if (detail.hasMessage() && detail.isDisplayable()) {
                        errorMsgBuilder.append(detail.getMessage());
                        errorMsgBuilder.append("\n");
                    }
                }

                ErrorDialog.buildErrorDialogWithText(mActivity, errorMsgBuilder.toString()).show();
                TrackerRegistry.getInstance().trackErrorEvent(
                        "global", errorMsgBuilder.toString());

                // set failure
                return false;
            }
            // We handled the response - but we got no error.
            boolean success = super.handlePaymentResponse(result, list);
            if (!list.hasFailed()) {
                // Payment modified successfully!
                setPaymentList(list.getPaymentMethods());
            }

            return success;
        }

        return false;
    }

    @Override
    public final void showRemovedDialog(PaymentRemoval removal) {
        // Progress is cleared before the superclass shows its dialog, then the list returned with
        // the removal is drawn.
        updateProgressBar(false, "");
        ProgressDialogs.dismiss(this.getActivity());
        super.showRemovedDialog(removal);

        if (removal != null) {
            setPaymentList(removal.getPaymentMethods());
        }
    }

    @Override
    public final void showSetDefaultDialog(PaymentDefaultChange change) {
        // Same order as for removals: clear progress, show the dialog, redraw from the returned
        // list.
        updateProgressBar(false, "");
        ProgressDialogs.dismiss(this.getActivity());
        super.showSetDefaultDialog(change);

        if (change != null) {
            setPaymentList(change.getPaymentMethods());
        }
    }

    @Override
    protected final void onRequestReset() {
        // Clears both progress indicators and brings the list container back.
        updateProgressBar(false, "");
        ProgressDialogs.dismiss(this.getActivity());
        showPaymentList();
    }

    /**
     * A non-empty list is grouped, with the cart-mode flag passed to the grouper; a null or empty
     * list shows and tracks an error and yields an empty list, which refreshCategoryBlocks renders
     * as the empty view.
     */
    private ArrayList<PaymentGroup> buildCategories(final List<PaymentMethod> payments) {
        if (payments != null && payments.size() > 0) {
            return PaymentGrouper.groupPayments(mActivity, !isStandalone(), payments);
        }

        ErrorDialog.buildErrorDialogWithResId(mActivity, R.string.error_no_payment_methods).show();
        TrackerRegistry.getInstance().trackErrorEvent(
                "global",
                getString(R.string.error_no_payment_methods));

        return new ArrayList<PaymentGroup>();
    }

    @Override
    public final void onImageLoaded(ImageRequest request, File image) {
        // Only marks the cache stale; clearing and redrawing wait for onLogoCacheChanged.
        if (drawableCache.containsKey(request.getUrl())) {
            // We only refresh the displayed content if the logo we use
            // changed. If the new logo URL hasn't been used by us, we don't
            // care.
            drawableCacheStale = true;
        }
    }

    @Override
    public final void onLogoCacheChanged(boolean cacheCleared) {
        // The cacheCleared flag is not consulted; without a stale mark the notification does
        // nothing.
        if (drawableCacheStale) {
            drawableCacheStale = false;
            drawableCache.clear();
            refreshCategoryBlocks();
        }
    }

    @Override
    public final void onRefresh() {
        // Redraws from the current categories without contacting the backend.
        refreshCategoryBlocks();
    }

    @Override
    public boolean isAuthenticationRequired() {
        return true;
    }

}
