package de.rendavia.mticket.model;

import java.util.LinkedHashMap;

/**
 * What a form's fields say about the chosen product, for lists and favourites: the product's name
 * and each shown field's label with its value, in form order.
 */
public final class SummaryResult {
    private String productName;
    private final LinkedHashMap<String, String> values = new LinkedHashMap<>();

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public LinkedHashMap<String, String> getValues() {
        return values;
    }

    public void put(String label, String value) {
        values.put(label, value);
    }
}
