package de.rendavia.mticket.fragment.context;

/**
 * Gives a screen the cart it works on: the shared, stored cart (CartContextStorage) or one that
 * lives only in the screen's arguments (CartContextHolder, quick checkout).
 */
public interface CartContextProvider {
    CartContext getCartContext();

    /**
     * True for the shared cart that is stored across screens and app starts.
     */
    boolean isPersistent();
}
