/*
 * Tab kinds of the product screen, each paired with a fixed integer code shown in diagnostics.
 */
package de.rendavia.mticket.buyticket.productlist;

/**
 * Tabs shown by {@link TabPagerAdapter}.
 */
public enum Tab {
    PRODUCTS(0),
    FAVORITES(1);

    private final int code;

    Tab(final int code) {
        this.code = code;
    }

    public final int getCode() {
        return code;
    }

}
