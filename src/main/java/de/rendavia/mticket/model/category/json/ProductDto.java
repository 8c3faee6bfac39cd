/*
 * Entry holding only a ProductIdentifier, plus the type inherited from ApiEntity. Equality and
 * hashing look at the identifier alone, so two entries with different types but equal identifiers
 * are equal.
 */
package de.rendavia.mticket.model.category.json;

import de.rendavia.mticket.model.product.ProductIdentifier;

public class ProductDto extends ApiEntity {
    private ProductIdentifier product_identifier;

    public final ProductIdentifier getProductIdentifier() {
        return this.product_identifier;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        // Prints the identifier through its own toString, followed by the type.
        stringBuilder.append("product{product_Identifier=");
        stringBuilder.append(this.product_identifier);
        stringBuilder.append(", type='");
        stringBuilder.append(this.type);
        stringBuilder.append('\'');
        stringBuilder.append('}');
        return stringBuilder.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ProductDto)) {
            return false;
        }
        ProductDto productDto = (ProductDto) obj;
        if (this.product_identifier != null) {
            return this.product_identifier.equals(productDto.product_identifier);
        }
        return productDto.product_identifier == null;
    }

    @Override
    public int hashCode() {
        // Agrees with equals: a null identifier hashes to 0, otherwise the identifier's own hash
        // is used.
        return this.product_identifier != null ? this.product_identifier.hashCode() : 0;
    }
}
