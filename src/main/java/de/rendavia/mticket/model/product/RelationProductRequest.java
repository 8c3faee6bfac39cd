package de.rendavia.mticket.model.product;

import com.google.gson.JsonObject;

/**
 * The body of a request for a relation's (external) product: the product's identifier and, when
 * the product was already filled in, the form's data.
 */
public class RelationProductRequest {
    private ExternalProductIdentifier identifier;
    private JsonObject data;

    public RelationProductRequest() {
    }

    public RelationProductRequest(ExternalProductIdentifier identifier) {
        this.identifier = identifier;
    }

    public ExternalProductIdentifier getIdentifier() {
        return identifier;
    }

    public void setIdentifier(ExternalProductIdentifier identifier) {
        this.identifier = identifier;
    }

    public void setData(JsonObject data) {
        this.data = data;
    }
}
