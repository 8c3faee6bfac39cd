/*
 * Loads the top-seller products off the main thread. It reads the stored category tree JSON from
 * the encrypted preferences and parses it with Gson. It then finds the category items matching
 * identifier "topseller" of type "tickeos" and collects their product identifiers. Each identifier
 * is looked up in the local product database, and the products found go to the callback on the
 * main thread.
 */
package de.rendavia.mticket.services.widget;

import android.content.Context;
import android.os.AsyncTask;

import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.product.Product;
import de.rendavia.mticket.model.product.ProductIdentifier;
import de.rendavia.mticket.model.category.CategoryTreeUtils;
import de.rendavia.mticket.model.category.core.CategoryIdentifier;
import de.rendavia.mticket.request.categories.CategoriesResponse;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.MobileShopPrefs;
import de.rendavia.mticket.product.TicketProductDao;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TopSellerAsyncTask extends AsyncTask<Void, Void, List<Product>>
{
	private static final String TOPSELLER_TYPE = "tickeos";
	private static final String TOPSELLER_ID = "topseller";
	private TopSellerCallback topSellerCallback;
	/**
	 * Held weakly so the running task does not keep the context alive.
	 */
	private WeakReference<Context> applicationContext;

	TopSellerAsyncTask( TopSellerCallback topSellerCallback, Context applicationContext )
	{
		this.topSellerCallback = topSellerCallback;
		this.applicationContext = new WeakReference<>( applicationContext );
	}

	@Override
	protected List<Product> doInBackground( Void... voids )
	{
		return getTopSellerProducts();
	}

	private List<Product> getTopSellerProducts()
	{
		// Empty when no category tree is stored or it parses to null, which then gives an empty
		// product list.
		List<ProductIdentifier> serverTopSellerProductIdentifier = getServerTopSellerProductIdentifier();
		List<Product> products = new ArrayList<>();
		TicketProductDao productDao = new TicketProductDao( applicationContext.get(), DatabaseProvider.getInstance(applicationContext.get() ) );
		// look up each identified product in the product database
		for( ProductIdentifier productIdentifier : serverTopSellerProductIdentifier )
		{
			// Identifiers with no matching database product are skipped, so the result can be
			// shorter than the identifier list.
			Product product = productDao.findProduct( productIdentifier );
			if( product != null )
			{
				products.add( product );
			}
		}
		return products;
	}

	private List<ProductIdentifier> getServerTopSellerProductIdentifier()
	{
		// When nothing is stored, the default is returned without decryption.
		String categoryResponse = MobileShopPrefs.getDecryptedString( applicationContext.get(), MobileShopPrefKey.CATEGORIES_TREE, "" );
		CategoriesResponse categoriesResponse = GsonProvider.getGson().fromJson( categoryResponse, CategoriesResponse.class );
		if( categoriesResponse == null )
		{
			return new ArrayList<>();
		}
		return CategoryTreeUtils.collectProductIdentifiers( CategoryTreeUtils.findCategoryItems( categoriesResponse.getCategories(), new CategoryIdentifier( TOPSELLER_ID, TOPSELLER_TYPE ) ) );
	}

	@Override
	protected void onPostExecute( List<Product> products )
	{
		super.onPostExecute( products );
		// onPostExecute runs on the main thread, so the callback receives the list there.
		topSellerCallback.onTopSellerLoaded( products );
	}
}
