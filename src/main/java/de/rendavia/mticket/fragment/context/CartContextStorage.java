/*
 * Keeps one app-wide CartContext that is stored in shared preferences as encrypted JSON. The first
 * getInstance call creates the singleton, keeps only a weak reference to the application context
 * and registers for session changes, so a logout clears both memory and the stored keys. The cart
 * is loaded on first access and written back only when saveCart is called.
 */
package de.rendavia.mticket.fragment.context;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.MobileShopPrefs;
import de.rendavia.mticket.sharedprefs.MobileShopSession;
import de.rendavia.mticket.sharedprefs.OnSessionChangedListener;

import java.lang.ref.WeakReference;

public final class CartContextStorage implements CartContextProvider, OnSessionChangedListener {

    private CartContext cartContext;
    private WeakReference<Context> contextRef;

    private static CartContextStorage instance;

    public static CartContextStorage getInstance(Context context) {
        if (instance == null) {
            instance = new CartContextStorage(context);
        }

        return instance;
    }

    private CartContextStorage(Context context) {
        // Holding the application context rather than the caller's context keeps this singleton
        // from retaining an Activity.
        contextRef = new WeakReference<>(context.getApplicationContext());
        getContext();
        MobileShopSession.addSessionListener(this);
    }

    @Override
    public final CartContext getCartContext() {
        if (cartContext == null) {
            cartContext = loadCart(getContext());
        }
        return cartContext;
    }

    @Override
    public final boolean isPersistent() {
        return true;
    }

    /**
     * Empties the existing object in place instead of discarding it, so anyone holding that
     * reference sees the empty cart. Later getCartContext calls return this cleared object rather
     * than reloading. Both the cart JSON and the last-change date are removed.
     */
    public final void clearCart() {
        // the cart may not have been loaded yet
        if (cartContext != null) {
            cartContext.clearData();
        }
        Context context = getContext();
        MobileShopPrefs.remove(context, MobileShopPrefKey.CART_CONTEXT);
        MobileShopPrefs.remove(context, MobileShopPrefKey.CART_LAST_CHANGE_DATE);
    }

    @Override
    public final void onUserLoggedIn() {

    }

    /**
     * Logging out wipes the stored cart so the next user does not inherit it.
     */
    @Override
    public final void onUserLoggedOut() {
        clearCart();
    }

    private Context getContext() {
        return contextRef.get();
    }

    public final void saveCart() {
        Context context = getContext();
        CartContext cartContextToSave = getCartContext();
        // Serializes whatever is currently in memory. A cart that was never loaded is loaded from
        // preferences first.
        String jsonString = new GsonBuilder().enableComplexMapKeySerialization().create().toJson(cartContextToSave);
        // Stored encrypted under CART_CONTEXT; loadCart reads the same key back with
        // getDecryptedString.
        MobileShopPrefs.putEncryptedString(context, MobileShopPrefKey.CART_CONTEXT, jsonString);
    }

    /**
     * Returns an empty cart when nothing is stored, and also when the stored JSON cannot be
     * parsed. In that second case the stored value stays in preferences until the next save or
     * clear.
     */
    private static CartContext loadCart(Context context) {
        if (MobileShopPrefs.contains(context, MobileShopPrefKey.CART_CONTEXT)) {
            // load CartContext from shared preferences
            CartContext cartContext;
            final String json = MobileShopPrefs.getDecryptedString(context, MobileShopPrefKey.CART_CONTEXT, null);
            try {
                Gson gson = GsonProvider.getGson();
                cartContext = gson.fromJson(json, CartContext.class);
            } catch (JsonSyntaxException e) {
                LogCat.e("CartContextStorage", "loadCartContextFromSharedPrefs: read CartContext from Prefs failed after update. "
                        + "Exception: " + e.toString());
                cartContext = new CartContext();
            }
            return cartContext;
        } else {
            // create a new CartContext
            return new CartContext();
        }
    }

}
