package de.rendavia.mticket.model.receipt;

import com.google.gson.annotations.SerializedName;

/**
 * A purchase a receipt is asked for; the customer code proves it for anonymous purchases.
 */
public class ReceiptItem
{
    @SerializedName("purchase_id")
    private final String purchaseId;
    @SerializedName("customer_code")
    private final String customerCode;

    public ReceiptItem(String purchaseId, String customerCode)
    {
        this.purchaseId = purchaseId;
        this.customerCode = customerCode;
    }
}
