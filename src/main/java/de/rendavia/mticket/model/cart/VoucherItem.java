package de.rendavia.mticket.model.cart;

import java.util.List;

/**
 * A voucher code in the cart; the backend answers with the products it can be redeemed for.
 */
public class VoucherItem {
    private String voucher_code;
    private List<ProductItem> products;

    public VoucherItem(String voucherCode) {
        this.voucher_code = voucherCode;
    }

    public String getVoucherCode() {
        return voucher_code;
    }

    public List<ProductItem> getProducts() {
        return products;
    }
}
