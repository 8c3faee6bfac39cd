package de.rendavia.mticket.model.ticket;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the ticket transfer request: the purchase whose tickets move to the device
 * named.
 */
public class TicketMetaQuery
{
    @SerializedName("purchase_id")
    private String purchaseId;
    @SerializedName("device_identifier")
    private String deviceIdentifier;

    public String getPurchaseId() { return purchaseId; }
    public void setPurchaseId(String purchaseId) { this.purchaseId = purchaseId; }
    public void setDeviceIdentifier(String deviceIdentifier) { this.deviceIdentifier = deviceIdentifier; }
}
