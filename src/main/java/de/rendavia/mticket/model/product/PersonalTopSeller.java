/*
 * Holds one frequently bought product of a customer: the backend key and customer code it belongs
 * to, a name and ticket text, the product identifier, the cart product it was bought with, a hash
 * of those parameters and a weight. It has only getters and setters and derives nothing, so any
 * link between its fields is kept by whoever fills it.
 */
package de.rendavia.mticket.model.product;

import de.rendavia.mticket.model.cart.CartProduct;

/**
 * A product the customer buys often, with the parameters they bought it with, as kept in the
 * personal_top_seller table. An id below 0 lets the database assign one.
 */
public class PersonalTopSeller {
    /**
     * setId is the only way this changes from its starting value.
     */
    private long id = -1;
    private String backendKey;
    private String customerCode;
    private String name;
    private String ticketDescription;
    private ProductIdentifier productIdentifier;
    /**
     * Setting new parameters does not touch parametersHash; a caller that changes one has to set
     * the other to match.
     */
    private CartProduct parameters;
    private String parametersHash;
    /**
     * Kept as a string; nothing in this class parses or orders it.
     */
    private String weight;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getBackendKey() {
        return backendKey;
    }

    public void setBackendKey(String backendKey) {
        this.backendKey = backendKey;
    }

    public String getCustomerCode() {
        return customerCode;
    }

    public void setCustomerCode(String customerCode) {
        this.customerCode = customerCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTicketDescription() {
        return ticketDescription;
    }

    public void setTicketDescription(String ticketDescription) {
        this.ticketDescription = ticketDescription;
    }

    public ProductIdentifier getProductIdentifier() {
        return productIdentifier;
    }

    public void setProductIdentifier(ProductIdentifier productIdentifier) {
        this.productIdentifier = productIdentifier;
    }

    public CartProduct getParameters() {
        return parameters;
    }

    public void setParameters(CartProduct parameters) {
        this.parameters = parameters;
    }

    public String getParametersHash() {
        return parametersHash;
    }

    public void setParametersHash(String parametersHash) {
        this.parametersHash = parametersHash;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }
}
