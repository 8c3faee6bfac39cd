package de.rendavia.mticket.model.receipt;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a receipt request: delivery "download", or "email" to the address given, for the items.
 */
public class ReceiptRequest
{
    @SerializedName("delivery")
    private final String delivery;
    @SerializedName("email")
    private final String email;
    @SerializedName("items")
    private ReceiptItem[] items;

    public ReceiptRequest()
    {
        this.delivery = "download";
        this.email = null;
    }

    public ReceiptRequest(String email)
    {
        this.delivery = "email";
        this.email = email;
    }

    public void setItems(ReceiptItem[] items)
    {
        this.items = items;
    }
}
