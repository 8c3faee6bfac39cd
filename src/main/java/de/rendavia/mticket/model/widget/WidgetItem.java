package de.rendavia.mticket.model.widget;

import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.model.cart.CartProduct;
import de.rendavia.mticket.model.product.ProductIdentifier;

/**
 * A row of the products widget and the overview list: a top seller (type 1), a favourite (type 2)
 * or a personal top seller (type 3). objectId is the favourite's or top seller's id (for type 1 the
 * product identifier's value); data is the product's cart JSON the row opens with.
 */
public class WidgetItem
{
    private long id;
    private final int position;
    private final int state;
    private final int type;
    private final String objectId;
    private final String price;
    private final String title;
    private final String description;
    private String objectIdentifier;
    private String data;

    public WidgetItem(long id, int position, int state, int type, String objectId, String price, String title,
            String description)
    {
        this.id = id;
        this.position = position;
        this.state = state;
        this.type = type;
        this.objectId = objectId;
        this.price = price;
        this.title = title;
        this.description = description;
    }

    public long getFavoriteId()
    {
        return Long.parseLong(objectId);
    }

    public long getTopSellerId()
    {
        return Long.parseLong(objectId);
    }

    /**
     * @return the identifier of the product in the row's cart data, or null without data.
     */
    public ProductIdentifier getProductIdentifier()
    {
        CartProduct product = data != null ? GsonProvider.getGson().fromJson(data, CartProduct.class) : null;
        return product != null ? product.getIdentifier() : null;
    }

    /**
     * @return the price shown as the row's status, or null.
     */
    public String getStatusText()
    {
        return price;
    }

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public int getPosition() { return position; }
    public int getState() { return state; }
    public int getType() { return type; }
    public String getObjectId() { return objectId; }
    public String getPrice() { return price; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public String getObjectIdentifier() { return objectIdentifier; }
    public void setObjectIdentifier(String objectIdentifier) { this.objectIdentifier = objectIdentifier; }
    public String getExtraData() { return data; }
    public void setData(String data) { this.data = data; }
}
