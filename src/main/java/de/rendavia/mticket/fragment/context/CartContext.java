/*
 * Holds the state of one checkout in progress: the price request body, the server's price
 * response, the chosen payment method, the auth type and whether login was accepted. Replacing the
 * price response or its payment list re-checks the chosen payment against the new list, so a
 * method the server no longer offers is dropped. Setting a response also records or clears the
 * cart's last-change time in shared preferences. The object travels between components as a
 * Parcelable, and copy() gives a detached duplicate.
 */
package de.rendavia.mticket.fragment.context;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import de.rendavia.mticket.common.ParcelUtil;
import de.rendavia.mticket.common.ServerTime;
import de.rendavia.mticket.model.cart.CartPriceRequestBody;
import de.rendavia.mticket.model.cart.CartPriceResponse;
import de.rendavia.mticket.model.payment.PaymentMethod;
import de.rendavia.mticket.sharedprefs.MobileShopAuthType;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.MobileShopPrefs;

import java.util.List;

public class CartContext implements Parcelable {

    private static final String TAG = "CartContext";

    private de.rendavia.mticket.model.cart.CartPriceRequestBody mCartPriceRequestBody;

    private de.rendavia.mticket.model.cart.CartPriceResponse mCartPriceResponse;

    private de.rendavia.mticket.model.payment.PaymentMethod mPayment;

    private MobileShopAuthType mAuthType;

    private boolean mAcceptedLogin;

    public CartContext() {
    }

    /**
     * Lazily creates an empty body, so this getter never returns null, even after clearData() or
     * setCartPriceRequestBody(null).
     */
    public de.rendavia.mticket.model.cart.CartPriceRequestBody getCartPriceRequestBody() {
        if (mCartPriceRequestBody == null) {
            mCartPriceRequestBody = new de.rendavia.mticket.model.cart.CartPriceRequestBody();
        }
        return mCartPriceRequestBody;
    }

    public void setCartPriceRequestBody(de.rendavia.mticket.model.cart.CartPriceRequestBody cartPriceRequestBody) {
        mCartPriceRequestBody = cartPriceRequestBody;
    }

    public de.rendavia.mticket.model.cart.CartPriceResponse getCartPriceResponse() {
        return mCartPriceResponse;
    }

    /**
     * Re-checks the chosen payment before anything else, so the selection matches the new
     * response's list. If the status is changeable or blocked, the current server time is stored
     * as the last-change date; any other status removes it. A null response or null status leaves
     * that preference untouched, but the selection is still cleared because no list is left to
     * match against.
     */
    public void setCartPriceResponse(de.rendavia.mticket.model.cart.CartPriceResponse cartPriceResponse, Context context) {
        mCartPriceResponse = cartPriceResponse;
        checkSelectedPayment();
        if (cartPriceResponse != null && cartPriceResponse.getStatus() != null) {
            if (cartPriceResponse.getStatus().isChangeable() || cartPriceResponse.getStatus().isBlocked()) {
                MobileShopPrefs.putLong(context, MobileShopPrefKey.CART_LAST_CHANGE_DATE, ServerTime.getServerTimeMillis(context));
            } else {
                MobileShopPrefs.remove(context, MobileShopPrefKey.CART_LAST_CHANGE_DATE);
            }
        }
    }

    /**
     * True only for a response that holds a non-empty list; a null response, a null list or an
     * empty list all give false.
     */
    public boolean hasPaymentMethods() {
        return mCartPriceResponse != null
                && mCartPriceResponse.getPaymentMethods() != null
                && mCartPriceResponse.getPaymentMethods().size() > 0;
    }

    /**
     * Does nothing while no response is set. Otherwise it replaces the list and re-validates the
     * chosen payment against it.
     */
    public void setPaymentMethods(List<de.rendavia.mticket.model.payment.PaymentMethod> paymentMethods) {
        if (mCartPriceResponse == null) {
            return;
        }
        mCartPriceResponse.setPaymentMethods(paymentMethods);
        checkSelectedPayment();
    }

    /**
     * Internal method used in case payment methods list have changed and
     * currently selected payment have been probably changed too.
     */
    private void checkSelectedPayment() {
        // 1. check the selected payment exists
        if (mPayment != null) {
            // 2. check if it still on the list
            setPayment(getPaymentById(mPayment.getId()));
        }
    }

    /**
     * Matches by id, not by reference. For example, if "A" was chosen and the new list holds a
     * fresh object with id "A", that new object becomes the selection. If no entry has id "A", the
     * result is null.
     */
    private de.rendavia.mticket.model.payment.PaymentMethod getPaymentById(final String paymentId) {
        if (mCartPriceResponse == null) {
            return null;
        }
        if (mCartPriceResponse.getPaymentMethods() == null) {
            return null;
        }
        for (de.rendavia.mticket.model.payment.PaymentMethod p : mCartPriceResponse.getPaymentMethods()) {
            if (p.getId().equals(paymentId)) {
                return p;
            }
        }
        return null;
    }

    public de.rendavia.mticket.model.payment.PaymentMethod getPayment() {
        return mPayment;
    }

    public void setPayment(de.rendavia.mticket.model.payment.PaymentMethod payment) {
        mPayment = payment;
    }

    public MobileShopAuthType getAuthType() {
        return mAuthType;
    }

    public void setAuthType(MobileShopAuthType authType) {
        mAuthType = authType;
    }

    public boolean isLoginAccepted() {
        return mAcceptedLogin;
    }

    public void setLoginAccepted(boolean loginAccepted) {
        mAcceptedLogin = loginAccepted;
    }

    /**
     * Resets every field to its constructor default. A later getCartPriceRequestBody() then yields
     * a new empty body.
     */
    public void clearData() {
        mCartPriceRequestBody = null;
        mCartPriceResponse = null;
        mPayment = null;
        mAuthType = null;
        mAcceptedLogin = false;
    }

    /**
     * Copies the three parcelable fields through ParcelUtil using one shared temporary Parcel,
     * which is recycled only after all three copies are done. The auth type reference and the
     * login flag are assigned directly.
     */
    public CartContext copy() {
        CartContext context = new CartContext();

        Parcel tempParcel = Parcel.obtain();
        context.mCartPriceRequestBody = ParcelUtil.copyViaParcel(tempParcel, mCartPriceRequestBody,
                CartPriceRequestBody.class.getClassLoader());
        context.mCartPriceResponse = ParcelUtil.copyViaParcel(tempParcel, mCartPriceResponse,
                CartPriceResponse.class.getClassLoader());
        context.mPayment = ParcelUtil.copyViaParcel(tempParcel, mPayment,
                PaymentMethod.class.getClassLoader());
        context.mAuthType = getAuthType();
        context.mAcceptedLogin = isLoginAccepted();
        tempParcel.recycle();

        return context;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one order without the
     * other shifts every later field.
     */
    public CartContext(Parcel source) {
        mCartPriceRequestBody = source.readParcelable(CartPriceRequestBody.class.getClassLoader());
        mCartPriceResponse = source.readParcelable(CartPriceResponse.class.getClassLoader());
        mPayment = source.readParcelable(PaymentMethod.class.getClassLoader());
        mAuthType = (MobileShopAuthType) source.readSerializable();
        mAcceptedLogin = source.readInt() == 1;
    }

    // region PARCELABLE
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(mCartPriceRequestBody, flags);
        parcel.writeParcelable(mCartPriceResponse, flags);
        parcel.writeParcelable(mPayment, flags);
        parcel.writeSerializable(mAuthType);
        // Parcel has no boolean writer here, so the flag is encoded as 1 or 0 and decoded with ==
        // 1.
        parcel.writeInt(mAcceptedLogin ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR field to unparcel CartContext instances.
     */
    public static final Creator<CartContext> CREATOR = new CartContextCreator();
    // endregion
}
