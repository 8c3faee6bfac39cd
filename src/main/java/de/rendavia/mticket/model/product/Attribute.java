package de.rendavia.mticket.model.product;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * One backend-defined form field: its name, group, label, type (which field factory builds it),
 * value, and the "content" object that configures the field view (input type, required flag,
 * format, limits, urls, validators, ...).
 */
public class Attribute {
    private String name;
    private String group;
    private String label;
    private String type;
    @SerializedName("sub_type")
    private String subType;
    private String category;
    private String value;
    /** The id of the cart item (product or voucher) this field stands for. */
    private String id;
    private String key;
    @SerializedName("product_id")
    private String productId;
    private JsonObject content;

    public String getName() {
        return name;
    }

    public String getGroup() {
        return group;
    }

    public String getLabel() {
        return label;
    }

    public String getType() {
        return type;
    }

    public String getSubType() {
        return subType;
    }

    public String getCategory() {
        return category;
    }

    public String getValue() {
        return value;
    }

    public String getFieldId() {
        return id;
    }

    /** The key under which a payment field's value is sent; the name when it has no own key. */
    public String getKey() {
        return key != null ? key : name;
    }

    public String getProductId() {
        return productId;
    }

    /** The field's configuration; an empty object when the backend sent none. */
    public JsonObject getContent() {
        if (content == null) {
            content = new JsonObject();
        }
        return content;
    }

    @Override
    public String toString() {
        return "Attribute{" + group + "/" + name + " type=" + type + " " + content + "}";
    }
}
