/*
 * Checks two things about carts. A Cart buy request takes its products from an attached PricedCart
 * unless it was deserialized with a products array of its own. PricedCart finds, removes, resets
 * and clears items by their ids. All carts are built from JSON through the shared Gson, so the
 * test strings use the wire field names.
 */
package de.rendavia.mticket.model.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.model.cart.PricedCart;
import de.rendavia.mticket.model.cart.VoucherItem;

/**
 * The buy request as the summary form builds it, and the priced cart it carries.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BuyCartTest {

    /**
     * Uses the app's shared Gson so the same field naming and adapters as in production apply.
     */
    private static PricedCart pricedCart(String json) {
        return GsonProvider.getGson().fromJson(json, PricedCart.class);
    }

    @Test
    public void productsComeFromTheCartUnlessOnlyTheFormCarriedThem() {
        // A cart parsed with its own products is flagged as changed and keeps exactly those
        // products.
        Cart fromForm = GsonProvider.getGson().fromJson("{\"products\":[{\"product_id\":\"g9\",\"quantity\":3}]}", Cart.class);
        assertTrue(fromForm.isProductsChanged());
        assertEquals("g9", fromForm.getProducts().get(0).getProductId());

        // A cart that only gets a priced cart reports no change and reads its products through
        // that cart; containsVoucher follows whichever priced cart was set last.
        Cart withCart = new Cart();
        withCart.setCart(pricedCart("{\"products\":[{\"product_id\":\"g1\"}]}"));
        assertFalse(withCart.isProductsChanged());
        assertEquals("g1", withCart.getProducts().get(0).getProductId());
        assertFalse(withCart.containsVoucher());
        withCart.setCart(pricedCart("{\"products\":[],\"vouchers\":[{\"voucher_code\":\"X1\"}]}"));
        assertTrue(withCart.containsVoucher());
    }

    @Test
    public void thePricedCartFindsRemovesAndResetsByItemId() {
        PricedCart cart = pricedCart("{\"products\":[{\"product_id\":\"g1\"},{\"product_id\":\"g2\"}],\"total_price\":5.0,"
                + "\"vouchers\":[{\"voucher_code\":\"X1\"}]}");
        assertEquals("g2", cart.findProduct("g2").getProductId());
        // Here hasChanges is true with one voucher present. After g1 and X1 are removed, it is
        // false, even with g2 and a total price still there.
        assertTrue(cart.hasChanges());

        cart.removeProduct("g1");
        assertNull(cart.findProduct("g1"));
        cart.removeVoucher("X1");
        assertFalse(cart.hasChanges());
        cart.getVoucherItems().add(new VoucherItem("X2"));
        // reset clears the total price and leaves hasChanges false, although X2 was just added,
        // and it keeps the one remaining product.
        cart.reset();
        assertNull(cart.getTotalPrice());
        assertFalse(cart.hasChanges());
        assertEquals(1, cart.getCartProducts().size());

        // clear, unlike reset, also empties the products.
        cart.clear();
        assertTrue(cart.isEmpty());
    }
}
