package de.rendavia.mticket;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import de.rendavia.mticket.buyticket.product.ProductFragment;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.fragment.receipt.ReceiptFragment;
import de.rendavia.mticket.fragment.ticketlist.TicketListTabId;
import de.rendavia.mticket.model.cart.CartProduct;
import de.rendavia.mticket.model.category.core.Category;
import de.rendavia.mticket.model.product.ExternalProductIdentifier;
import de.rendavia.mticket.model.product.ProductIdentifier;

/**
 * Used to create an intent, which will start the {@link TickeosActivity} with an action
 * and the data added to this builder.
 */
public class TickeosIntentBuilder
{

    private static final String TAG = "TickeosIntentBuilder";

    private Bundle mData = null;
    /**
     * True after createData has handed out mData. The next write then copies the bundle first so
     * the returned bundle is not changed.
     */
    private boolean mSharedData = false;

    public TickeosIntentBuilder()
    {}

    /**
     * The given bundle is used as is, so builder writes change the caller's bundle. Null leaves
     * the builder empty.
     */
    public TickeosIntentBuilder( Bundle data )
    {
        if ( data != null )
        {
            mData = data;

        }
    }

    /**
     * Creates the bundle lazily. It copies it when it has already been handed out by createData.
     */
    private Bundle getData()
    {
        if ( mData == null )
        {
            mData = new Bundle();
        }
        else
        {
            if ( mSharedData )
            {
                mData = new Bundle(mData);
                mSharedData = false;
            }
        }
        return mData;
    }

    /**
     * Consider using {@link #justEnterTab()}.
     */
    public TickeosIntentBuilder action( TickeosLibrary.LibraryAction libraryAction )
    {
        // Null removes the action key, which is how justEnterTab clears it.
        if ( libraryAction != null )
        {
            getData().putSerializable("de.rendavia.mticket.TickeosLibrary.ACTION", libraryAction);
        }
        else
        {
            getData().remove("de.rendavia.mticket.TickeosLibrary.ACTION");
        }
        return this;
    }

    /**
     * Just enter a tab without a special instruction (default action)
     * Use {@link #rootAction(TickeosLibrary.LibraryAction)} to specify a special instruction
     */
    public TickeosIntentBuilder justEnterTab()
    {
        return action(null);
    }

    /**
     * Specifies the action, which should be executed when the user enters a tab.
     * Passing <code>null</code> removes a previously set action.
     *
     * @param data {@link TickeosLibrary.LibraryAction} to open a certain view of a tab.
     * @return the builders instance.
     */
    public TickeosIntentBuilder rootAction( TickeosLibrary.LibraryAction data )
    {
        if ( data != null )
        {
            getData().putSerializable("de.rendavia.mticket.TickeosLibrary.TAB_ENTER_ACTION", data);
        }
        else
        {
            getData().remove("de.rendavia.mticket.TickeosLibrary.TAB_ENTER_ACTION");
        }
        return this;
    }

    /**
     * Shows the ticket list. Consider using {@link #showTicketsTab(TicketListTabId)} instead.
     */
    public TickeosIntentBuilder showTicketList()
    {
        return action(TickeosLibrary.LibraryAction.SHOW_TICKET_LIST_SCREEN);
    }

    /**
     * Shows the product list. Consider adding a root action specifying the product list.
     */
    public TickeosIntentBuilder showProductList()
    {
        return action(TickeosLibrary.LibraryAction.SHOW_PRODCUT_LIST_SCREEN);
    }

    /**
     * Shows a certain product list.
     */
    public TickeosIntentBuilder showProductCategory( Category category )
    {
        // The category goes in first, then the product-list action.
        productCategory(category);
        return action(TickeosLibrary.LibraryAction.SHOW_PRODCUT_LIST_SCREEN);
    }

    /**
     * Shows a product.
     *
     * @param product
     */
    public TickeosIntentBuilder showProduct( TickeosLibraryProduct product )
    {
        product(product);
        // The public show methods mark the origin as "timetable". The privShow methods take the
        // origin from the caller.
        getData().putString("origin", "timetable");
        return action(TickeosLibrary.LibraryAction.SHOW_PRODUCT_SCREEN);
    }

    /**
     * Shows a webview product.
     *
     * @param product
     */
    public TickeosIntentBuilder showProductWebView( TickeosLibraryProduct product )
    {
        // Stores the same keys and action as showProduct(TickeosLibraryProduct).
        product(product);
        getData().putString("origin", "timetable");
        return action(TickeosLibrary.LibraryAction.SHOW_PRODUCT_SCREEN);
    }

    /**
     * Shows a product.
     *
     * @param product
     */
    public TickeosIntentBuilder showProduct( TickeosLibrarySimpleProduct product )
    {
        simpleProduct(product);
        getData().putString("origin", "timetable");
        return action(TickeosLibrary.LibraryAction.SHOW_PRODUCT_SCREEN);
    }

    /**
     * Shows a product.
     *
     * @param productIdentifier
     */
    public TickeosIntentBuilder showProduct( ExternalProductIdentifier productIdentifier )
    {
        externalProductIdentifier(productIdentifier);
        getData().putString("origin", "timetable");
        return action(TickeosLibrary.LibraryAction.SHOW_PRODUCT_SCREEN);
    }

    /**
     * Shows a product.
     *
     * @param product
     */
    public TickeosIntentBuilder showProduct( TICKeosMobileShopRelationProduct product )
    {
        relationProduct(product);
        getData().putString("origin", "timetable");
        return action(TickeosLibrary.LibraryAction.SHOW_PRODUCT_SCREEN);
    }

    /**
     * Sets a product to display.
     *
     * @param content The product to display.
     * @return The builders instance.
     */
    public TickeosIntentBuilder product( TickeosLibraryProduct content )
    {
        // Each product kind has its own key. Setting one does not remove the others, so a reused
        // builder can carry several.
        getData().putParcelable("de.rendavia.mticket.TickeosLibrary.PRODUCT", content);
        return this;
    }

    /**
     * Sets a simple product to display.
     *
     * @param simpleProduct The product to display.
     * @return The builders instance.
     */
    public TickeosIntentBuilder simpleProduct( TickeosLibrarySimpleProduct simpleProduct )
    {
        getData().putParcelable("de.rendavia.mticket.TickeosLibrary.SIMPLE_PRODUCT", simpleProduct);
        return this;
    }

    /**
     * Sets a product identifier to display.
     *
     * @param relationProductIdentifier The data to be resolved into a product to display.
     * @return The builders instance.
     */
    public TickeosIntentBuilder externalProductIdentifier( ExternalProductIdentifier relationProductIdentifier )
    {
        getData().putParcelable("de.rendavia.mticket.TickeosLibrary.RELATION_PRODUCT", relationProductIdentifier);
        return this;
    }

    /**
     * Sets a {@link TICKeosMobileShopRelationProduct} to display the corresponding product.
     *
     * @param relationProduct The product to be resolved into a product to display.
     * @return The builders instance.
     */
    public TickeosIntentBuilder relationProduct( TICKeosMobileShopRelationProduct relationProduct )
    {
        getData().putParcelable("de.rendavia.mticket.TickeosLibrary.RELATION_PRODUCT_PRODUCT", relationProduct);
        return this;
    }

    /**
     * Shows a certain ticket list tab
     *
     * @param tabId
     */
    public TickeosIntentBuilder showTicketsTab( TicketListTabId tabId )
    {
        ticketListTab(tabId);
        return action(TickeosLibrary.LibraryAction.SHOW_TICKET_LIST_SCREEN);
    }

    private TickeosIntentBuilder ticketListTab( TicketListTabId tabId )
    {
        // tabId must not be null. Only its int value is stored.
        getData().putInt("de.rendavia.mticket.TickeosLibrary.TICKETLIST_TAB", tabId.toInt());
        return this;
    }

    /**
     * Shows the product screen for a {@link CartProduct}.
     *
     * @param product
     * @param origin
     * @return
     */
    public TickeosIntentBuilder privShowProduct( CartProduct product, String origin )
    {
        getData().putParcelable(ProductFragment.CART_PRODUCT_KEY, product);
        getData().putString("origin", origin);
        return action(TickeosLibrary.LibraryAction.SHOW_PRODUCT_SCREEN);
    }

    public TickeosIntentBuilder privShowProduct( ProductIdentifier productId, String guid, String origin )
    {
        // productId must not be null.
        getData().putString("product_identifier", productId.getIdentifier());
        getData().putString(ProductFragment.GUID_KEY, guid);
        getData().putString("origin", origin);
        return action(TickeosLibrary.LibraryAction.SHOW_PRODUCT_SCREEN);
    }

    public TickeosIntentBuilder privShowWidgetPersonalTopSeller( long id, String origin )
    {
        getData().putLong(ProductFragment.PERSONAL_TOPSELLER_ID_KEY, id);
        getData().putString(ProductFragment.CART_PRODUCT_KEY, origin);
        return action(TickeosLibrary.LibraryAction.SHOW_PRODUCT_SCREEN);
    }

    public TickeosIntentBuilder privShowWidgetFavorite( long id, String origin )
    {
        getData().putLong(ProductFragment.FAVOURITE_ID_KEY, id);
        getData().putString(ProductFragment.CART_PRODUCT_KEY, origin);
        return action(TickeosLibrary.LibraryAction.SHOW_PRODUCT_SCREEN);
    }

    /**
     * Shows a product.
     *
     * @param product product to show
     * @return builder
     */
    public TickeosIntentBuilder showProduct( TICKeosMobileShopProductData product )
    {
        return this.showProduct(new TickeosLibraryProduct(product));
    }

    /**
     * Shows the info screen
     *
     * @return TickeosIntentBuilder
     */
    public TickeosIntentBuilder showInfo()
    {
        return action(TickeosLibrary.LibraryAction.SHOW_INFO_SCREEN);
    }

    /**
     * Shows the personal data screen
     *
     * @return TickeosIntentBuilder
     */
    public TickeosIntentBuilder showPersonalData()
    {
        return action(TickeosLibrary.LibraryAction.SHOW_PERSONAL_DATA_SCREEN);
    }

    /**
     * Shows the change login credentials screen
     *
     * @return TickeosIntentBuilder
     */
    public TickeosIntentBuilder showChangeLoginCredentials()
    {
        return action(TickeosLibrary.LibraryAction.SHOW_CHANGE_LOGIN_CREDENTIALS_SCREEN);
    }

    public TickeosIntentBuilder showLogin()
    {
        return action(TickeosLibrary.LibraryAction.SHOW_LOGIN_SCREEN);
    }

    public TickeosIntentBuilder showDashboard()
    {
        return action(TickeosLibrary.LibraryAction.SHOW_DASHBOARD);
    }

    public TickeosIntentBuilder requestReceipt( String purchaseId )
    {
        getData().putString(ReceiptFragment.PURCHASE_ID, purchaseId);
        return action(TickeosLibrary.LibraryAction.SHOW_REQUEST_RECEIPT);
    }

    private TickeosIntentBuilder productCategory( Category category )
    {
        // The category is stored as a Gson JSON string, not as a Parcelable.
        getData().putString("de.rendavia.mticket.TickeosLibrary.PRODUCT_CATEGORY", GsonProvider.getGson().toJson(category));
        return this;
    }

    public Bundle createData()
    {
        // Returns null when nothing was set, and an empty builder stays unshared.
        mSharedData = mData != null;
        return mData;
    }

    public Intent create( Context context )
    {
        final Intent intent = new Intent(context, TickeosActivity.class);
        final Bundle data = createData();
        if ( data != null )
        {
            // All builder data is nested under one extra key instead of being flattened into the
            // intent extras.
            intent.putExtra("de.rendavia.mticket.TickeosLibrary.DATA", data);
        }
        return intent;
    }

    public void startActivity( Context context )
    {
        context.startActivity(create(context));
    }

}
