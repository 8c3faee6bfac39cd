/*
 * Shows the product catalogue as a category tree the user drills into, with a header image and a
 * breadcrumb headline for the current category. A ProductLoadTask loads the products off the main
 * thread and reports back through onProductsLoaded. The full tree is kept in products, and
 * displayProducts filters it to the current category on every change. Navigation state lives in
 * categoryStack and currentCategory: selecting a category pushes it, back pops it, and the top of
 * the stack drives the image and the title. Manifest sync events, swipe-to-refresh and a
 * ConditionPoller decide when the tree is reloaded, so the first load waits for a running sync
 * before the catalogue is read.
 */
package de.rendavia.mticket.buyticket.productlist;

import app.timetable.R;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.rendavia.mticket.BaseCartFragment;
import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.TickeosLibraryProductSyncEventListener;
import de.rendavia.mticket.buyticket.product.ProductLauncher;
import de.rendavia.mticket.buyticket.productvoucher.ProductVoucherFragment;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.common.ServerTime;
import de.rendavia.mticket.util.LocaleUtil;
import de.rendavia.mticket.internal.TickeosLibraryManager;
import de.rendavia.mticket.model.category.CategoryNode2;
import de.rendavia.mticket.model.category.CategoryTreeUtils;
import de.rendavia.mticket.model.category.ProductNode;
import de.rendavia.mticket.model.category.core.Category;
import de.rendavia.mticket.model.category.core.ResourceIdentifier;
import de.rendavia.mticket.services.sync.manifest.ManifestSyncService;
import de.rendavia.mticket.tracking.TrackerRegistry;
import de.rendavia.mticket.view.ThemeButton;


import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Calendar;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

public class ProductListFragment extends BaseCartFragment implements SwipeRefreshLayout.OnRefreshListener,
                                                                     TickeosActivity.OnBackPressedListener,
                                                                     TickeosLibraryProductSyncEventListener,
                                                                     CategoryClickHandler, ProductClickHandler,
                                                                     ProductLoadListener {
    /**
     * Position at which an inflated headline view is inserted into the headline container, ahead
     * of any existing children.
     */
    private static final int TITLE_CHILD_INDEX = 0;
    private RecyclerView productRecycler;
    private ProductListAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Current ProductLoadTask. It is cancelled before a new one starts and when the view or the
     * fragment is destroyed.
     */
    private AsyncTask<?, ?, ?> loadTask;
    private TextView footerText;
    /**
     * Category whose children are listed; null shows the whole tree. Apart from the back handling,
     * only showCategoryImage sets it.
     */
    private Category currentCategory = null;
    /**
     * Breadcrumb of drilled-in categories with the most recent on top. It is pushed on selection
     * or from the launch argument and popped on back.
     */
    private Deque<Category> categoryStack = new ArrayDeque<>();
    /**
     * Direction for the next category animation: true slides in from the left, as when going back,
     * and false from the right, as when going deeper or refreshing.
     */
    private boolean slideFromLeft = false;
    /**
     * Set when the user selects a category after starting at the root. Backing out of the last
     * category then returns to the root list instead of leaving the fragment.
     */
    private boolean rootPending = false;
    /**
     * True when the fragment opened without a start category, that is at the root of the tree.
     */
    private boolean awaitingInitialCategory = false;
    /**
     * Full loaded tree, kept so back and selection can filter it again without reloading.
     */
    private List<CategoryNode2> products;
    ImageView categoryImage;
    AppCompatTextView headlineText;
    FrameLayout productsPanel;

    @Override
    public boolean isAuthenticationRequired() {
        // No authentication necessary
        return false;
    }

    /**
     * Called with the loaded categories tree and shows it.
     *
     * @param products List of {@link CategoryNode2} that can be {@link Category} or
     *                 {@link ProductNode}
     */
    @Override
    public final void onProductsLoaded(@NonNull List<CategoryNode2> products) {
        this.products = products;
        displayProducts(this.products);
    }

    /**
     * Shows the loading UI
     */
    @Override
    public final void onProductLoadStarted() {
        // Called by ProductLoadTask on the main thread before its background work starts.
        showProgressMessage(R.string.progress_productlist_load);
    }

    /**
     * Keeps the adapter's item slide direction and the header animation direction in step. It
     * needs adapter to exist, so it may only run after the adapter is created in onCreateView.
     */
    private void setSlideFromLeft(boolean slideFromLeft) {
        this.adapter.setSlideInLeft(slideFromLeft);
        this.slideFromLeft = slideFromLeft;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.setHasOptionsMenu(true);
        final View root = inflater.inflate(R.layout.fragment_productlist, container, false);
        mProgressbarHorizontal = root.findViewById(R.id.progressbar_horizontal);
        mProgressbarText = root.findViewById(R.id.progressbar_text);
        swipeRefresh = root.findViewById(R.id.tickeos_swipe_to_refresh_productlist_layout);
        footerText = root.findViewById(R.id.tickeos_listview_footer);
        mInlineMessagePanel = root.findViewById(R.id.messages_panel);

        // Category header image view
        categoryImage = root.findViewById(R.id.category_image_resource_view);

        final ThemeButton productVoucherButton = root.findViewById(R.id.tickeos_product_voucher_button);
        // Starts from currentCategory, which is still set if the view is recreated. A category
        // argument is used only while the stack is empty, so a recreated view does not push the
        // launch category a second time.
        Category category = this.currentCategory;
        boolean viaDeeplink = false;
        Bundle args = getArguments();
        if (args != null) {
            final String categoryJson = args.getString("de.rendavia.mticket.TickeosLibrary.PRODUCT_CATEGORY", "");
            if (categoryJson != null && categoryStack.isEmpty()) {
                viaDeeplink = true;
                category = GsonProvider.getGson().fromJson(categoryJson, Category.class);
                if (category != null) {
                    categoryStack.push(category);
                }
            }
        }
        // The voucher entry is shown only when vouchers are enabled and direct sale is not
        // disabled.
        if (BackendManager.getInstance().isVoucherEnabled() && !BackendManager.getInstance().isDirectSaleDisabled()) {
            productVoucherButton.setVisibility(View.VISIBLE);
            productVoucherButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final ProductVoucherFragment fragment = new ProductVoucherFragment();
                    fragment.initArguments().putString("origin", "direct");
                    mActivity.getEosFragmentManager().showFragment(fragment, "ProductVoucherFragment");
                }
            });
        } else {
            productVoucherButton.setVisibility(View.GONE);
        }

        // Create the list view for the products
        productRecycler = new RecyclerView(getContext());
        productRecycler.setLayoutManager(new LinearLayoutManager(getContext()));


        // Allow inflating the product list from the library configuration
        productsPanel = root.findViewById(R.id.all_products_panel);
        // create view for layout block category items
        final String layoutBlockString = BackendManager.getInstance().getLayoutBlockName();
        // Layout resources are resolved by name at runtime. A result of 0 means no such resource
        // exists, so the default block is used.
        int layoutBlockId = LocaleUtil.getResourceId(getResources(), layoutBlockString, "layout");
        if (layoutBlockId == 0) { // Use default layoutBlock tickeos_layoutblock_default, if 'layoutBlockString' wasn't found
            layoutBlockId = LocaleUtil.getResourceId(getResources(), "tickeos_layoutblock_default", "layout");
        }
        // find or inflate the layout block
        final ViewGroup layoutBlock = productsPanel.findViewById(layoutBlockId);
        final ViewGroup layoutBlockInflation;
        final ViewGroup layoutBlockHeadline;
        // Reusing a block already inside productsPanel avoids adding a second copy of it.
        if (layoutBlock == null) { // inflate layoutBlock if not already added
            final View block = LayoutInflater.from(getContext()).inflate(layoutBlockId, null, false);
            productsPanel.addView(block);
            layoutBlockInflation = block.findViewById(R.id.tickeos_layoutblock_inflation_area);
            layoutBlockHeadline = block.findViewById(R.id.tickeos_layoutblock_headLine);
        } else { // layoutBlock is set load inflation area
            layoutBlockInflation = layoutBlock.findViewById(R.id.tickeos_layoutblock_inflation_area);
            layoutBlockHeadline = layoutBlock.findViewById(R.id.tickeos_layoutblock_headLine);
        }


        final String headline = BackendManager.getInstance().getLayoutBlockName();
        //inflate headline item
        int headLineId = LocaleUtil.getResourceId(getResources(), headline + "_headline", "layout");
        if (headLineId == 0) { // Use default headline tickeos_layoutblock_default_headline, if it wasn't found
            headLineId = LocaleUtil.getResourceId(getResources(), "tickeos_layoutblock_default_headline", "layout");
        }

        headlineText = layoutBlockHeadline.findViewById(headLineId);
        if (headlineText == null) { // inflate headline if not already added
            final View head = LayoutInflater.from(getContext()).inflate(headLineId, null, false);
            layoutBlockHeadline.addView(head, TITLE_CHILD_INDEX);
            // The cast relies on the headline layout's root view being an AppCompatTextView.
            headlineText = (AppCompatTextView) head;
        }
        // The headline stays hidden until displayProducts has items to show.
        headlineText.setVisibility(View.GONE);

        final CharSequence charSequence = buildTitle();
        if (TextUtils.isGraphic(charSequence)) { //headline only if not empty
            headlineText.setText(charSequence);
        }

        layoutBlockInflation.addView(productRecycler);
        swipeRefresh.setOnRefreshListener(this);

        // Set color according to theme
        if (getContext() != null) {
            final TypedValue typedValue = new TypedValue();
            getContext().getTheme().resolveAttribute(R.attr.tickeos_primary_color, typedValue, true);
            final int color = typedValue.data;
            swipeRefresh.setColorSchemeColors(color);
        }

        adapter = new ProductListAdapter(this, this);

        // A deep-linked start slides in from the right; a normal start slides in from the left.
        setSlideFromLeft(!viaDeeplink);

        productRecycler.setAdapter(adapter);
        productRecycler.setItemAnimator(new DefaultItemAnimator());

        mActivity.setLocalOnBackPressedListener(this);
        // true makes this first load wait for a running manifest sync before it reads the tree.
        loadProducts(true);
        // Without a start category the image and the animation are skipped, and the fragment is
        // marked as starting at the root.
        if (category != null) {
            showCategoryImage(category);
            animateCategoryChange();
        } else {
            awaitingInitialCategory = true;
        }
        return root;
    }


    @Override
    public void onStart() {
        super.onStart();
        TickeosLibraryManager.addMessageDownloadListener(this);
        // Reads the sync state anew on each start to set the progress bar and the last-updated
        // footer.
        final boolean isSyncing = ManifestSyncService.isRunning(getActivity());
        updateSyncStatus(isSyncing);
    }


    @Override
    public void onResume() {
        super.onResume();
        upDateMessagesView();
        TrackerRegistry.getInstance().trackPageEvent(getActivity(), getString(R.string.tickeos_tracking_view_product_list));
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The product sync listener stays registered from attach until onDestroy. The message
        // download listener is paired differently, added in onStart and removed in onDetach.
        TickeosLibraryManager.addProductSyncListener(this);
    }


    @Override
    public void onDetach() {
        TickeosLibraryManager.removeMessageDownloadListener(this);
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        // Cancelling the pending load makes its onPostExecute return without calling back into a
        // view that is gone.
        if (null != loadTask) {
            loadTask.cancel(true);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (null != loadTask) {
            loadTask.cancel(true);
        }
        TickeosLibraryManager.removeProductSyncListener(this);
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.productlist, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected void setupNavigation() {
        getNavigationController().reset();
        getNavigationController().setTitle(R.string.headline_tickets);
        getNavigationController().refresh();
    }


    /**
     * Builds the breadcrumb title. ArrayDeque iterates from the top of the stack, so each name is
     * prepended to put the oldest category first. After pushing A and then B, the loop sees B then
     * A and yields "A - B". An empty stack falls back to currentCategory's name, or an empty
     * string when there is none.
     */
    private CharSequence buildTitle() {
        String titleString;
        if (categoryStack.isEmpty()) {
            titleString = currentCategory == null
                ? ""
                : currentCategory.getName();
        } else {
            StringBuilder titleBuilder = new StringBuilder();
            boolean first = true;
            for (Category category : categoryStack) {
                if (!first) {
                    titleBuilder.insert(0, " - ");
                }
                first = false;

                titleBuilder.insert(0, category.getName());
            }
            titleString = titleBuilder.toString();
        }
        return titleString;
    }

    private void showCategoryImage(@NonNull Category category) {
        // Also sets currentCategory, even when the image is then hidden. Callers rely on this to
        // change which category displayProducts filters by.
        currentCategory = category;
        ResourceIdentifier ri = category.getResourceIdentifier();
        if (categoryImage != null) {
            if (ri == null || !ri.isImage()) {
                categoryImage.setVisibility(View.GONE);
                return;
            }
            try (InputStream is = TickeosLibraryManager.openResourceStream(getContext(), ri.getPath())) {
                Drawable image = Drawable.createFromStream(is, null);
                categoryImage.setImageDrawable(image);
            } catch (IOException ignored) {
                // The image is already set; a failed close needs no further handling.
            }
        }
    }

    private void animateCategoryChange() {
        // Returns without animating or updating the title when there is no current category or the
        // category has no image. In that case only displayProducts sets the title.
        if (currentCategory == null) {
            return;
        }
        final ResourceIdentifier ri = currentCategory.getResourceIdentifier();
        if (ri == null || !ri.isImage()) {
            return;
        }
        categoryImage.setVisibility(View.VISIBLE);
        headlineText.setText(buildTitle());
        // The same Animation object is started on the image and on the product panel, so both
        // slide together.
        final Animation inAnimation = slideFromLeft
                ? AnimationUtils.loadAnimation(getContext(), R.anim.list_element_slide_in_left)
                : AnimationUtils.loadAnimation(getContext(), R.anim.list_element_slide_in_right);
        categoryImage.startAnimation(inAnimation);
        productsPanel.startAnimation(inAnimation);
    }


    @Override
    public boolean onBackPressed() {
        // Back always sets the left slide-in, even when back is then handed to the activity.
        setSlideFromLeft(true);
        if (!categoryStack.isEmpty()) {
            categoryStack.pop();
        }
        if (categoryStack.isEmpty()) {
            // With the stack empty, back returns to the root list if a category was selected from
            // the root; otherwise false lets the activity handle back. Example: at the root,
            // select A, which sets rootPending true and the stack to [A]. Back pops A, clears
            // currentCategory and shows the root, and a second back returns false.
            if (rootPending) {
                rootPending = false;
                currentCategory = null;
            } else {
                return false;
            }
        } else {
            // peek gives the new top of the stack, which becomes currentCategory through
            // showCategoryImage.
            showCategoryImage(categoryStack.peek());
        }

        displayProducts(this.products);

        return true;
    }


    private void displayProducts(@NonNull List<CategoryNode2> items) {
        if (currentCategory != null) {
            // Narrows the list to the children of currentCategory; the stored full tree is left as
            // it is.
            items = CategoryTreeUtils.findCategoryItems(items, currentCategory.getIdentifier());
        }
        // An empty result during a running manifest sync shows the sync progress instead of an
        // empty list. A null or empty result otherwise just ends the loading state without
        // touching the adapter.
        if (items != null && items.isEmpty() && ManifestSyncService.isRunning(mActivity)) {
            showProgressMessage(R.string.progress_productlist_sync);
        } else if (items == null || items.isEmpty()) {
            showContent();
        } else {
            showContent();
            animateCategoryChange();
            adapter.setItems(items);
            productsPanel.setVisibility(View.VISIBLE);

           /*
            * Set the headLine if not empty.
            */
            if (headlineText !=null && !items.isEmpty()){
                headlineText.setVisibility(View.VISIBLE);
                headlineText.setText(buildTitle());
            }

        }
    }

    private void updateSyncStatus(boolean isSyncing) {
        // Updates only while the fragment is visible, since footerText and the progress bar belong
        // to the shown view.
        if (isVisible()) {
            updateProgressBar(isSyncing, "");
            footerText.setText(buildLastUpdatedText());
        }
    }


    /**
     * This implements the library event listener TickeosLibraryProductSyncEventListener that informs
     * when the product sync is done.
     */

    @Override
    public void onProductSyncFinished() {
        updateSyncStatus(false);
        // The sync has ended, so the reload runs at once without polling.
        loadProducts(false);
    }

    @Override
    public void onProductSyncFailed(int resultCode) {
        // On failure the list already shown is kept and only the loading state is ended.
        updateSyncStatus(false);
        showContent();
    }


    /**
     * Loads the products into the adapter. If there is a sync in progress, the products are
     * loaded here only if the sync is still running after the polling timeout; otherwise the
     * sync listener loads them.
     *
     * @param isRetry If set to {@code true} a running sync is waited for before loading.
     */
    final void loadProducts(boolean isRetry) {
        // Only a load with isRetry true waits for a running sync. The initial load passes true;
        // reloads from sync events or the poller pass false and load at once.
        boolean isSyncing = isRetry && getActivity() != null && ManifestSyncService.isRunning(getActivity());
        if (isSyncing) { //there is currently a sync running
            // Polls every 100 ms after a 100 ms delay and stops after 50 attempts. For a sync that
            // never ends, the callback fires with true about 5.1 s in, and the products are loaded
            // here. If the sync ends first, the callback gets false and onProductSyncFinished does
            // the load instead.
            ConditionPoller conditionPoller = new ConditionPoller();
            conditionPoller.startPolling(new SyncStateChecker() {
                        @Override
                        public boolean isSyncing() {
                            return ManifestSyncService.isRunning(getActivity());
                        }
                    },
                    new ConditionPoller.PollCallback() {
                        @Override
                        public void onPollFinished(boolean loadProducts) {
                            if (loadProducts) {
                                ProductListFragment.this.loadProducts(false);
                            }
                        }
                    });
        } else { //everything is fine, just load products
            // A previous load is cancelled so that its result cannot overwrite a newer one.
            if (loadTask != null) {
                loadTask.cancel(true);
            }
            if (getContext() != null) {
                loadTask = new ProductLoadTask(this, getContext().getApplicationContext()).execute();
            }
        }
    }

    /**
     * Loading state: the list is hidden while the progress bar shows the message and the swipe
     * spinner turns.
     */
    private void showProgressMessage(int message) {
        updateProgressBar(true, getString(message));
        productRecycler.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(true);
    }

    /**
     * Counterpart of showProgressMessage: the list is shown again and both progress indicators
     * stop.
     */
    private void showContent() {
        updateProgressBar(false, "");
        productRecycler.setVisibility(View.VISIBLE);
        swipeRefresh.setRefreshing(false);
    }

    private String buildLastUpdatedText() {
        // Formats the last manifest sync as day.month.year followed by the 24-hour time, in the
        // default locale. When no activity is attached, it also falls back to the never-updated
        // text.
        if (getActivity() != null) {
            Calendar calendar = Calendar.getInstance();
            // No stored sync (-1) shows the "never updated" text.
            long originTime = ServerTime.toWallClock(ServerTime.getLastManifestSync(getActivity().getApplicationContext()));
            if (originTime >= 0) {
                calendar.setTimeInMillis(originTime);

                return getResources().getString(R.string.last_updated_at) +
                    String.format(Locale.getDefault(), " %td.%tm.%tY %tR", calendar, calendar, calendar, calendar);
            } else {
                return getResources().getString(R.string.never_updated);
            }
        } else {
            return getResources().getString(R.string.never_updated);
        }
    }


    /**
     * This implements the interface SwipeRefreshLayout.OnRefreshListener that inform the
     * listener that a the layout has been refreshed. This happens when the user swipes down.
     * <p>
     * This method will start a new product sync process. After the sync has finished
     * the data gets reloaded by the product sync listener.
     */
    @Override
    public void onRefresh() {
        // syncManifest returns whether a sync is running. Only then is the list cleared and the
        // sync status shown, and onProductSyncFinished reloads the list afterwards.
        boolean syncRunning = TickeosLibraryManager.syncManifest(getActivity(), false, true);
        if (syncRunning) {
            adapter.clearItems();
            updateSyncStatus(true);
        }
        setSlideFromLeft(false);
        // Fades the image, the panel and the headline over 200 ms. They are hidden as soon as the
        // fade starts and become visible again only when displayProducts or animateCategoryChange
        // next runs.
        final AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);
        alphaAnim.setDuration(200);
        alphaAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

                headlineText.setVisibility(View.GONE);
                categoryImage.setVisibility(View.GONE);
                productsPanel.setVisibility(View.GONE);

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                categoryImage.clearAnimation();
                productsPanel.clearAnimation();
                headlineText.clearAnimation();

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        categoryImage.startAnimation(alphaAnim);
        productsPanel.startAnimation(alphaAnim);
        headlineText.startAnimation(alphaAnim);
    }

    @Override
    public final void onCategorySelected(Category category, boolean isRoot) {
        setSlideFromLeft(false);

        // Only a fragment that started at the root arms rootPending, so that back can later return
        // to the root list.
        if (awaitingInitialCategory) {
            rootPending = true;
        }

        // Selecting the root removes this fragment as back listener, so the activity handles back
        // again. The stack and the list are left unchanged.
        if (isRoot) {
            mActivity.unsetLocalOnBackPressedListener(this);
        } else {

            showCategoryImage(category);
            categoryStack.push(category);

            displayProducts(this.products);
        }
    }

    @Override
    public final void onProductSelected(ProductNode product) {
        // The cast relies on the host activity being a TickeosActivity; nothing opens while the
        // fragment is detached.
        final TickeosActivity activity = (TickeosActivity) getActivity();
        if (activity != null) {
            ProductLauncher.openProduct(
                    product,
                    activity,
                    getString(R.string.tickeos_tracking_product_list_listitem_product));
        }
    }
}
