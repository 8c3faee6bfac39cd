package de.rendavia.mticket.model.product;

import com.google.gson.annotations.SerializedName;

import de.rendavia.mticket.common.GsonProvider;

import java.util.Objects;

/**
 * Names one product of a backend: the backend's prefix ("TICKeos" for the shop's own products),
 * its alias and the product's id. Stored and handed on in its JSON form (getIdentifier).
 */
public final class ProductIdentifier {
    /** The prefix of products that the shop's own backend sells. */
    public static final String PREFIX_TICKEOS = "TICKeos";

    private String prefix;
    private String alias;
    @SerializedName("product_id")
    private String productId;

    public ProductIdentifier(String productId) {
        this.productId = productId;
    }

    public ProductIdentifier(int productId) {
        this(String.valueOf(productId));
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getProductId() {
        return productId;
    }

    /** An external product: one a relation (another backend) sells, not the shop's own. */
    public boolean isExternal() {
        return prefix != null && !PREFIX_TICKEOS.equals(prefix);
    }

    /** The identifier's JSON form, the key under which products, favourites and arguments keep it. */
    public String getIdentifier() {
        return GsonProvider.getGson().toJson(this);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ProductIdentifier)) {
            return false;
        }
        ProductIdentifier other = (ProductIdentifier) o;
        return Objects.equals(productId, other.productId) && Objects.equals(prefix, other.prefix) && Objects.equals(alias, other.alias);
    }

    @Override
    public int hashCode() {
        return Objects.hash(prefix, alias, productId);
    }

    @Override
    public String toString() {
        return getIdentifier();
    }
}
