package de.rendavia.mticket.model.credit;

import de.rendavia.mticket.model.product.ProductIdentifier;

/**
 * A credit of the customer (a prepaid product to redeem), as stored in table credit: the product,
 * its name, description and credit text.
 */
public class CreditEntry
{
    private final long id;
    private final ProductIdentifier productIdentifier;
    private final String name;
    private final String description;
    private final String creditText;

    public CreditEntry(long id, ProductIdentifier productIdentifier, String name, String description, String creditText)
    {
        this.id = id;
        this.productIdentifier = productIdentifier;
        this.name = name;
        this.description = description;
        this.creditText = creditText;
    }

    public long getId() { return id; }
    public ProductIdentifier getProductIdentifier() { return productIdentifier; }
    public String getName() { return name; }
    public String getDescription() { return description; }
    public String getCreditText() { return creditText; }
}
