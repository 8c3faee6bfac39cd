package de.rendavia.mticket.model.product;

import java.util.List;

/**
 * One block of a backend-defined form (product form, cart summary, customer data, credentials,
 * payment parameters): its name, label (headline) and the attributes (fields) it holds.
 */
public class CustomerCredit {
    private String name;
    private String label;
    private List<Attribute> items;
    private int position;

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public List<Attribute> getItems() {
        return items;
    }

    /**
     * The block's place among the blocks of its form.
     */
    public int getPosition() {
        return position;
    }

    /**
     * The block's attribute with this name, or null.
     */
    public Attribute getAttribute(String name) {
        if (items != null) {
            for (Attribute attribute : items) {
                if (name.equals(attribute.getName())) {
                    return attribute;
                }
            }
        }
        return null;
    }
}
